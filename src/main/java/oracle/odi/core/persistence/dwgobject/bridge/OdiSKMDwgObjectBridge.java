/*
 * Maps SKM entities to SnpTrt keyed by I_TRT, with a true work-repository flag. The procedure, RKM
 * and user procedure bridges share this class and key.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiSKM;

/**
 * DwgObjectBridge for OdiSKM.
 */
public class OdiSKMDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default Constructor.
     */
    public OdiSKMDwgObjectBridge() {
        super(OdiSKM.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Only the entity class in the constructor distinguishes this bridge from the other SnpTrt
        // ones.
        return SnpTrt.class;
    }

    /**
     * Example: id 7 becomes one parameter, DbInt 7, typed NUMERIC and named I_TRT. The id must be
     * a non-null Number, otherwise an unchecked exception is thrown.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiSKM identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_TRT")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        return true;
    }
}
