/*
 * Connects reference entities to the SnpJoin class, using a single numeric key on I_JOIN, and
 * flags them as work-repository objects.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpJoin;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.OdiReference;

/**
 * IDwgObjectBridge implementation for the OdiReference entity.
 */
public class OdiReferenceDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiReferenceDwgObjectBridge() {
        super(OdiReference.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // References map to SnpJoin whatever connections or token are passed.
        return SnpJoin.class;
    }

    /**
     * An id of 15, Integer or Long, becomes one NUMERIC parameter, DbInt 15, named I_JOIN. A null
     * or non-Number id throws before any parameter is built.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiReference identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_JOIN")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True, like the sub model bridge, the other model-package entity here.
        return true;
    }
}
