/*
 * Runs master or work repository callbacks, each in its own transaction, and repeats the whole
 * transaction after a failure caused by a downed repository connection or by the transaction
 * itself. Each attempt opens a transaction and wraps the callback so the connections it receives
 * are recorded and checked after SQL-caused failures. The attempt commits on success and rolls
 * back on runtime errors. A helper created per call holds the retry budget and delay from an agent
 * configuration; without one the budget is zero and failures are rethrown at once.
 */
package oracle.odi.runtime.agent.utils;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.TransactionException;

public class ConnRetryTxnDwgObjectTemplate extends DwgObjectTemplate {

    /**
     * Definition used to open the transaction of every attempt.
     */
    private ITransactionDefinition mDefaultTransactionDefinition;

    private OdiInstance mOdiInstance;

    public ConnRetryTxnDwgObjectTemplate(OdiInstance pOdiInstance, ITransactionDefinition pTxDefinition) {
        super(pOdiInstance);
        mOdiInstance = pOdiInstance;
        mDefaultTransactionDefinition = pTxDefinition;
    }

    @Override
    public Object execute(IMasterRepositoryDwgObjectCallback pAction) {

        return executeImpl(pAction);
    }

    @Override
    public Object execute(IWorkRepositoryDwgObjectCallback pAction) {
        return executeImpl(pAction);
    }

    private Object executeImpl(Object pAction) {

        // Created per call, so every execute starts with the full retry budget.
        ConnRetryHelper connRetryHelper = new ConnRetryHelper(mOdiInstance);

        Object result = null;

        do { // while on connection retry loop

            // Each attempt gets a fresh transaction, since a failed one has already been rolled
            // back.
            ITransactionStatus tx = mOdiInstance.getTransactionManager().getTransaction(mDefaultTransactionDefinition);
            boolean shouldRetry = false;
            Exception exception = null;
            try {
                try {

                    // IMPORTANT: Wrap the action
                    RepositoryDwgObjectCallbackWrapper callback =
                        new RepositoryDwgObjectCallbackWrapper(connRetryHelper, pAction);

                    if (callback.isMasterCallback()) {
                        result = super.execute(callback.asMasterCallback());
                    } else {
                        result = super.execute(callback.asWorkCallback());
                    }
                } catch (RuntimeException e) {
                    mOdiInstance.getTransactionManager().rollback(tx);
                    throw e;
                } catch (Error err) {
                    mOdiInstance.getTransactionManager().rollback(tx);
                    throw err;
                }
                // The commit sits inside the outer try, so a commit failure is caught below and
                // can lead to a retry just like a failed action.
                mOdiInstance.getTransactionManager().commit(tx);
            } catch (RuntimeException e) {
                AgentLogger.log(Level.FINER, "Error resulting from execution inside ConnRetryTxnDwgObjectTemplate", e);
                exception = e;
                // Retries only while budget remains and either the wrapper found a dead connection
                // or the failure is the core or Spring TransactionException. Other runtime
                // failures on healthy connections are rethrown.
                shouldRetry = connRetryHelper.retryRemains() && 
                              ( connRetryHelper.connectionWentDown() || 
                                (e instanceof TransactionException) || 
                                (e instanceof org.springframework.transaction.TransactionException)
                               );
            }

            // retryDelay runs only when a retry was chosen; it returns true after sleeping or
            // throws, so the loop ends either on success or on a rethrow.
            if (!shouldRetry || !connRetryHelper.retryDelay()) {
                if (exception != null) {
                    if (exception instanceof RuntimeException)
                        throw (RuntimeException) exception;
                    else
                        throw new RuntimeException(exception);
                }

                break;
            }

        } while (true);

        return result;
    }

    /**
     * Wraps the caller's callback so the repository connections are recorded and SQL-caused failures can
     * be checked against connection health.
     */
    private class RepositoryDwgObjectCallbackWrapper implements IMasterRepositoryDwgObjectCallback,
                                                                IWorkRepositoryDwgObjectCallback {

        /**
         * The helper of the current execute call, and the caller's original callback of either
         * kind.
         */
        private ConnRetryHelper mConnRetryHelper;
        private Object mActionCallback;

        public RepositoryDwgObjectCallbackWrapper(ConnRetryHelper pConnRetryHelper,
                                                  Object pActionCallback) {
            mConnRetryHelper = pConnRetryHelper;
            mActionCallback = pActionCallback;
        }

        /**
         * Decides both which base execute runs and which doAction the original callback receives.
         */
        public boolean isMasterCallback() {
            return mActionCallback instanceof IMasterRepositoryDwgObjectCallback;
        }

        public IMasterRepositoryDwgObjectCallback asMasterCallback() {
            return this;
        }

        public IWorkRepositoryDwgObjectCallback asWorkCallback() {
            return this;
        }

        /**
         * Master-only actions pass null for the work repository, which is recorded as an untracked
         * connection.
         */
        private Object doActionImpl(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                    DwgConnectConnection pWorkRepository) throws SQLMasterReposException,
                                                                                 SQLWorkReposException {

            // Track the master repository connection, and the work connection when one is given
            mConnRetryHelper.setConnections(pMasterRepository.getConnectConnection().getdBConnection(),
                                            pWorkRepository == null ? null :
                                            pWorkRepository.getConnectConnection().getdBConnection());

            try {

                if (isMasterCallback()) {
                    return ((IMasterRepositoryDwgObjectCallback) mActionCallback).doAction(pSecurityToken,
                                                                                           pMasterRepository);
                } else {
                    return ((IWorkRepositoryDwgObjectCallback) mActionCallback).doAction(pSecurityToken,
                                                                                         pMasterRepository,
                                                                                         pWorkRepository);

                }
            } catch (RuntimeException e) {
                // Only failures caused directly by a SQLException trigger the connection check;
                // its result feeds the retry decision in executeImpl.
                if (e.getCause() instanceof SQLException) {
                    mConnRetryHelper.detectConnectionDown();
                }
                throw e;
            }
        }

        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) throws SQLMasterReposException {
            try {
                return doActionImpl(pSecurityToken, pMasterRepository, null);
            } catch (SQLWorkReposException e) {
                // Should never happen
                return null;
            }
        }

        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                               DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                            SQLMasterReposException {
            return doActionImpl(pSecurityToken, pMasterRepository, pWorkRepository);
        }

    }

    private static class ConnRetryHelper {
        public ConnRetryHelper(OdiInstance pOdiInstance) {
            Object cfg = pOdiInstance.getConfig();
            if (cfg instanceof AgentDataSourceCreatorConfig) {
                AgentDataSourceCreatorConfig agentCfg = (AgentDataSourceCreatorConfig)cfg;
                mRetryCount = agentCfg.getRetryCount();
                mRetryDelay = agentCfg.getRetryDelay();
                mValidationQuery = agentCfg.getValidationQuery();
            }
        }

        /**
         * Records the connections of the current attempt and clears the went-down flag, so each
         * attempt is judged on its own failure.
         */
        public void setConnections(Connection pMstrConn, Connection pWorkConn) {
            mMstrConn = pMstrConn;
            mWorkConn = pWorkConn;
            // Disables connection-level retry on connections that are retry proxies; other
            // connections are left untouched.
            setConnectionRetryEnabled(mMstrConn, false);
            setConnectionRetryEnabled(mWorkConn, false);
            mConnWentDown = false;
        }
        
        private void setConnectionRetryEnabled(Connection conn, boolean enable) {
            if (conn instanceof AgentDataSourceCreatorConfig.ConnectionRetryProxy) {
                ((AgentDataSourceCreatorConfig.ConnectionRetryProxy)conn).setConnectionRetryEnabled(enable);
            }
        }
        
        private boolean isConnectionValid(Connection conn) {
            // An untracked (null) connection counts as valid, so only tracked connections
            // decide.
            if (conn == null) {
                return true;
            }
            return AgentDataSourceCreatorConfig.DataSourceInvocationHandler.isConnectionValid(conn, mValidationQuery);
        }

        /**
         * A connection counts as down when validation with the configured query fails for the
         * master connection or, if tracked, the work connection.
         */
        public boolean detectConnectionDown() {
            mConnWentDown = (!isConnectionValid(mMstrConn) || 
                             !isConnectionValid(mWorkConn));
            return mConnWentDown;
        }

        public boolean connectionWentDown() {
            return mConnWentDown;
        }


        public boolean retryRemains() {
            return mRetryCount > 0;
        }

        /**
         * Logs the remaining count, uses up one retry and sleeps. With count 3 and delay 500 ms,
         * the first retry logs 3, leaves 2 and waits 500 ms. After three retries the count is 0,
         * so the next failure is rethrown, which allows at most four attempts.
         */
        public boolean retryDelay() {
            
            AgentLogger.log(Level.FINE, 
                            "Retrying... retry count = {0}, retry delay = {1} ms", 
                            mRetryCount, 
                            mRetryDelay);
            
            
            mRetryCount--;
            try {
                Thread.sleep(mRetryDelay);
                return true;
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the retrying with an unchecked exception
                // wrapping it.
                throw new RuntimeException(e);
            }
        }

        /**
         * These stay zero or null when the configuration is not an agent configuration, so no
         * retry happens.
         */
        private int mRetryCount = 0;
        private int mRetryDelay = 0;
        private String mValidationQuery = null;

        private Connection mMstrConn = null;
        private Connection mWorkConn = null;

        /**
         * Set by detectConnectionDown and reset for each attempt by setConnections.
         */
        private boolean mConnWentDown = false;
    }

}
