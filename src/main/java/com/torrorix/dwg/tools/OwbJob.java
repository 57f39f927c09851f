package com.torrorix.dwg.tools;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.function.SnpsFunctionBaseRepositoryConnected;
import com.torrorix.security.DwgSecurityManager;

/**
 * Base of the tools that drive jobs of an OWB (Oracle Warehouse Builder) runtime. The OWB runtime
 * client is not part of this build: running or aborting an OWB job fails with
 * {@link #MSG_NO_OWB_RUNTIME}.
 */
public abstract class OwbJob extends SnpsFunctionBaseRepositoryConnected {

    /** Message of the failure of any call to the OWB runtime. */
    public static final String MSG_NO_OWB_RUNTIME = "The OWB runtime client is not available: OWB jobs can't be run or aborted.";

    /**
     * Aborts the OWB job that a session runs.
     * @throws UnsupportedOperationException always, see {@link #MSG_NO_OWB_RUNTIME}.
     */
    public static void abortOwbJobForSession(SnpSession pSession, DwgConnectConnection pMasterRepository,
            DwgConnectConnection pWorkRepository, DwgSecurityManager pSecurityToken) {
        // Every call fails here before any argument is read, so callers get this unchecked
        // exception and never a result.
        throw new UnsupportedOperationException(MSG_NO_OWB_RUNTIME);
    }
}
