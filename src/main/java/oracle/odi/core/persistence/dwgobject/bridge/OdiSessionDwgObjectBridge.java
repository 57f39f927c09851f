/*
 * Maps session entities to SnpSession, keyed by a numeric SESS_NO parameter, and marks them as
 * work-repository objects.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.runtime.session.OdiSession;

/**
 * IDwgObjectBridge implementation for OdiSession.
 */
public class OdiSessionDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiSessionDwgObjectBridge() {
        super(OdiSession.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Returned unconditionally; the arguments play no part.
        return SnpSession.class;
    }

    /**
     * A session number such as 100234L is reduced to its long value and wrapped as DbInt 100234,
     * NUMERIC, named SESS_NO. A non-Number id throws ClassCastException.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiSession identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "SESS_NO")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True, the same flag as the scenario bridges.
        return true;
    }
}
