/*
 * Binds project entities to SnpProject, keyed by a numeric I_PROJECT parameter, and marks them as
 * work-repository objects. It does this by passing its entity class to the inherited constructor
 * and overriding three hooks.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiProject;

/**
 * IDwgObjectBridge implementation for the OdiProject Entity.
 */
public class OdiProjectDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiProjectDwgObjectBridge() {
        super(OdiProject.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Fixed mapping; none of the arguments affect it.
        return SnpProject.class;
    }

    /**
     * The id goes through Number.longValue, so Integer 4 and Long 4L both yield one NUMERIC
     * parameter, DbInt 4, named I_PROJECT. A null or non-numeric id fails with an unchecked
     * exception.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiProject identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_PROJECT")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True: projects are flagged as work-repository objects.
        return true;
    }
}
