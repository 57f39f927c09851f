/*
 * Ties procedure entities to the SnpTrt class, keyed by a single numeric I_TRT parameter, and
 * flags them as work-repository objects. The RKM, SKM and user procedure bridges use the same
 * class and key. Those bridges differ only in the entity class given to the base constructor.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiProcedure;

/**
 * IDwgObjectBridge implementation for the OdiProcedure Entity.
 */
public class OdiProcedureDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiProcedureDwgObjectBridge() {
        super(OdiProcedure.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // All three arguments are ignored; the result is always SnpTrt.
        return SnpTrt.class;
    }

    /**
     * Example: id 1205L yields one parameter, DbInt 1205, typed NUMERIC and named I_TRT. The id
     * must be a non-null Number, or the cast or the longValue call throws.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiProcedure identifier is a Long
        return new SnpsParam[]
                    {new SnpsParam(
                          (new DbInt(((Number)pOdiEntityInternalId).longValue(), false)),
                          Types.NUMERIC,
                          "I_TRT")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True, so procedures carry the same flag as the other SnpTrt-based bridges.
        return true;
    }
}
