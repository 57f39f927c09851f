/*
 * Lifecycle manager that refuses every request: each start, stop and stop-listening call ends in
 * the same ExecutionException. An agent given this manager cannot be started, stopped or killed
 * through this interface.
 */
package oracle.odi.runtime.agent.support;

import java.util.HashMap;

import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentLifecycleManager;

public class UnmanagedAgentLifecyleImpl implements IAgentLifecycleManager {

    /**
     * Shared by all operations; it always throws, so none of them returns normally.
     */
    private void throwException() {
        throw new ExecutionException("OdiKillAgent", 99999,
                                     "this agent doesn't support to be killed by this request");

    }

    @Override
    public void startAgent(boolean pScheduled, int pPort, String pListenAddress,
                           String pPath, String pName, String pOdiUser,
                           String pOdiPassword, int pJMXPort,
                           int pConnectionRetryCount,
                           int pConnectionRetryDelay, boolean pSSL,
                           HashMap<String, String> sslConfig,
                           String pExcludedCiphers) {
        throwException();
    }

    @Override
    public void startAgent(boolean pScheduled, int pPort, String pPath,
                           String pName, String pOdiUser, String pOdiPassword,
                           int pJMXPort, int pConnectionRetryCount,
                           int pConnectionRetryDelay) {
        // Delegates to the full overload with no listen address, SSL off, no SSL settings and an
        // empty cipher exclusion list; that overload throws as well.
        startAgent(pScheduled, pPort, null, pPath, pName, pOdiUser, pOdiPassword, pJMXPort,
                   pConnectionRetryCount, pConnectionRetryDelay, false, null,
                   "");

    }

    @Override
    public void stopAgent() {
        throwException();

    }

    @Override
    public void stopRequestListening() {
        throwException();
    }

}
