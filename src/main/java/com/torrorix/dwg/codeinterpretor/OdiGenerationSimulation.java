package com.torrorix.dwg.codeinterpretor;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.runtime.session.OdiSession;

/**
 * The generation simulation of the sessions of the entity API: the agent phase runs over the
 * repository rows of the session, then the session entity is read again so it shows the result.
 */
public class OdiGenerationSimulation extends SnpGenerationSimulation {

    public OdiGenerationSimulation(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                   DwgSecurityManager pSecurityToken) {
        super(pRepositoryConnection, pSecurityConnection, pSecurityToken);
    }

    /** Runs the agent phase over the session, then refreshes its entity. */
    public void doPhaseAgent(OdiInstance pOdiInstance, OdiSession pOdiSession, SnpSession pSession) throws Exception {
        // The agent phase updates the repository rows directly, so the entity read earlier goes
        // stale. Refreshing reloads it.
        doPhaseAgent(pSession);
        // With no entity, only the rows are updated.
        if (pOdiSession != null) {
            pOdiInstance.getTransactionalEntityManager().refresh(pOdiSession);
        }
    }
}
