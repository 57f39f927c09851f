/*
 * Maps scenario folder entities to SnpScenFolder, with a one-column numeric key on I_SCEN_FOLDER
 * and a true work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScenFolder;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;

/**
 * IDwgObjectBridge implementation for OdiScenarioFolder.
 */
public class OdiScenarioFolderDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiScenarioFolderDwgObjectBridge() {
        super(OdiScenarioFolder.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Ignores both connections and the security token.
        return SnpScenFolder.class;
    }

    /**
     * Example: folder id 8 becomes DbInt 8, typed NUMERIC and named I_SCEN_FOLDER. A null id
     * throws NullPointerException and a non-numeric id throws ClassCastException.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // Scenario Folder identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_SCEN_FOLDER")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True, matching the scenario bridge.
        return true;
    }

}
