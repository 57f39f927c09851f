/*
 * Maps user procedure entities onto SnpTrt keyed by I_TRT, with a true work-repository flag. This
 * is the same mapping as the procedure, RKM and SKM bridges.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiUserProcedure;

/**
 * IDwgObjectBridge implementation for OdiUserProcedure.
 */
public class OdiUserProcedureDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiUserProcedureDwgObjectBridge() {
        super(OdiUserProcedure.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Shared SnpTrt mapping; only the constructor's entity class sets this bridge apart.
        return SnpTrt.class;
    }

    /**
     * Example: id 300L becomes one parameter, DbInt 300, typed NUMERIC and named I_TRT. A null or
     * non-Number id throws.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiUserProcedure identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_TRT")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True, as in the other SnpTrt-based bridges.
        return true;
    }
}
