/*
 * Maps RKM line entities to SnpLineTrt keyed by I_LINE_TRT and marks them as work-repository
 * objects. Apart from the entity class, this is identical to the procedure line mapping.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiRKMLine;

/**
 * DwgObjectBridge for OdiRKMLine.
 */
public class OdiRKMLineDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Defalt constructor.
     */
    public OdiRKMLineDwgObjectBridge() {
        super(OdiRKMLine.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // The class is constant; the connection and security arguments are not consulted.
        return SnpLineTrt.class;
    }

    /**
     * Requires a non-null Number id. For example, 512L gives DbInt 512, bound as NUMERIC to
     * I_LINE_TRT; an Integer 512 gives the same result.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // RKM Line identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_LINE_TRT")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        return true;
    }
}
