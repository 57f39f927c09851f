/*
 * Maps RKM entities onto SnpTrt with a numeric I_TRT key and flags them as work-repository
 * objects. The procedure, SKM and user procedure bridges use the same class and column.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiRKM;

/**
 * DwgObjectBridge for OdiRKM.
 */
public class OdiRKMDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiRKMDwgObjectBridge() {
        super(OdiRKM.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Shared with the other SnpTrt bridges; only the entity class passed to the constructor
        // differs.
        return SnpTrt.class;
    }

    /**
     * Builds a single parameter: an id of 90 becomes DbInt 90, typed NUMERIC and named I_TRT. A
     * null or non-Number id throws.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiRKM identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_TRT")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        return true;
    }
}
