/*
 * Maps technology entities to SnpTechno, keyed by a numeric I_TECHNO parameter. Its
 * work-repository flag is false, as in the physical schema and user bridges.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiTechnology;

/**
 * IDwgObjectBridge implementation for OdiTechnology.
 */
public class OdiTechnologyDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiTechnologyDwgObjectBridge() {
        super(OdiTechnology.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Fixed class; the connections and token are not used.
        return SnpTechno.class;
    }

    /**
     * A technology id of 5 becomes DbInt 5, bound as NUMERIC to I_TECHNO. The id must be a
     * non-null Number.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiTechnology identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_TECHNO")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // False, as for the physical schema bridge, the other topology entity here.
        return false;
    }
}
