/*
 * Maps scenario entities to SnpScen and marks them as work-repository objects. The key is a
 * numeric parameter named SCEN_NO, not an I_-prefixed column.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.runtime.scenario.OdiScenario;

/**
 * IDwgObjectBridge implementation for the OdiScenario Entity.
 */
public class OdiScenarioDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiScenarioDwgObjectBridge() {
        super(OdiScenario.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // The arguments are unused; the result is always SnpScen.
        return SnpScen.class;
    }

    /**
     * A scenario number of 3001L gives DbInt 3001, bound as NUMERIC to SCEN_NO. An Integer works
     * the same way through Number.longValue, while null or non-numeric input throws.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiScenario identifier is a Long, mapped to SCEN_NO
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "SCEN_NO")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        return true;
    }
}
