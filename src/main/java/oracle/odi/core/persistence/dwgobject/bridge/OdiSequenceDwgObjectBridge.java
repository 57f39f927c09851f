/*
 * Maps sequence entities to SnpSequence, keyed on a numeric SEQ_ID parameter, and flags them as
 * work-repository objects.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSequence;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiSequence;

/**
 * IDwgObjectBridge implementation for OdiSequence.
 */
public class OdiSequenceDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiSequenceDwgObjectBridge() {
        super(OdiSequence.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Fixed result, independent of the connections and token.
        return SnpSequence.class;
    }

    /**
     * The key name here is SEQ_ID, not an I_ name. For example, 21L becomes DbInt 21 typed
     * NUMERIC. A null or non-Number id throws.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiSequence identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "SEQ_ID")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True, so sequences share the work-repository flag of the project-side bridges.
        return true;
    }
}
