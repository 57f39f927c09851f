/*
 * Wraps a repository data source so that each connection it hands out is a dynamic proxy that
 * opens its physical connection only when needed. Statements made through the proxy are tracked.
 * Once the last statement closes while auto-commit is on and the thread's just-in-time switch is
 * enabled, the physical connection is closed again. Other calls either borrow a short-lived
 * connection or pin one, depending on that switch. A system property, read once, tells callers
 * whether to use the adapter at all.
 */
package oracle.odi.runtime.agent.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

import javax.sql.DataSource;

import oracle.odi.core.classloading.ODIRuntimeClassLoaderUtil;
import oracle.odi.runtime.agent.utils.jit.JITObjectWrapper;

import org.springframework.jdbc.datasource.DelegatingDataSource;

public class AgentJITRepositoryDataSourceAdapter extends
                                                 DelegatingDataSource {

    /**
     * Cached result of the property check; it can change from true only during the first call of
     * isJitRepConnectionEnabled.
     */
    private static boolean mIsJITRepConnectionEnabled = true;
    private static boolean mIsPropertyInitialized = false;

    /**
     * Reads the property on the first call only, so later changes are not seen. The property
     * disables the feature: "true" or "yes" in any case turns it off, and absence or any other
     * value leaves it on.
     */
    public static boolean isJitRepConnectionEnabled() {

        if (!mIsPropertyInitialized) {
            String jitConnectionEnabled =
                System.getProperty("odi.agent.repository.connection.jit.disable");
            if (jitConnectionEnabled != null &&
                ("TRUE".equalsIgnoreCase(jitConnectionEnabled) ||
                 "YES".equalsIgnoreCase(jitConnectionEnabled))) {
                mIsJITRepConnectionEnabled = false;
            }
            mIsPropertyInitialized = true;
        }
        return mIsJITRepConnectionEnabled;
    }


    /**
     * One handler per proxied connection. It owns the lazily opened physical connection and the
     * statements made on it, and it uses mStmtSet as the lock for both.
     */
    private class AgentJITRepositoryConnectionHandler implements InvocationHandler {

        private Connection mTargetConnection = null;
        private DataSource mTargetDataStore;
        /**
         * Real statements still open on the physical connection; while this set is non-empty the
         * connection is never released.
         */
        private HashSet<Statement> mStmtSet = new HashSet<Statement>();
        private boolean mIsClosed = false;


        public AgentJITRepositoryConnectionHandler(DataSource pTargetDs) {
            mTargetDataStore = pTargetDs;
            mIsClosed = false;
        }

        @Override
        public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
            try {
                // Close marks the proxy closed and closes every tracked statement, ignoring their
                // failures. It then closes the physical connection and clears the reference even
                // if that close throws.
                if (pMethod.getName().equals("close")) {
                    synchronized (mStmtSet) {
                        mIsClosed = true;
                        for (Statement stmt : mStmtSet) {
                            try {
                                stmt.close();
                            } catch (Exception e) {
                                // ignore. There may be some instances where statement is closed but still available in stmset
                            }
                        }
                        mStmtSet.clear();
                        if (mTargetConnection != null) {
                            try {
                                mTargetConnection.close();
                            } finally {
                                mTargetConnection = null;
                            }
                        }
                    }
                    return void.class;
                } else if (pMethod.getName().equals("isClosed")) {
                    return mIsClosed;
                } else if (pMethod.getName().equals("isConnectionValid") && mTargetConnection == null) {
                    return !mIsClosed;
                }
                // Optimizing set auto commit by closing underlying target connection
                // on auto commit = 'true'
                else if (pMethod.getName().equals("setAutoCommit")) {
                    Object result = null;
                    boolean isAutoCommit = ((Boolean) pArgs[0]).booleanValue();
                    // Turning auto-commit on needs no connection when none is held, so the call
                    // returns null without opening one. When one is held, the call is forwarded
                    // and the connection is then released if no statements remain.
                    if (isAutoCommit) {
                        if (mTargetConnection != null) {
                            result = pMethod.invoke(mTargetConnection, pArgs);
                            closeTargetConnection();
                        }
                        return result;
                    } else {
                        // Turning auto-commit off opens and pins a connection if needed;
                        // closeTargetConnection keeps that connection while auto-commit stays off.
                        synchronized (mStmtSet) {
                            if (mTargetConnection == null) {
                                mTargetConnection = getNewConnection();
                            }
                        }
                        result = pMethod.invoke(mTargetConnection, pArgs);
                        return result;
                    }
                } else if (pMethod.getName().equals("createStatement")) {
                    return createProxyStatement(pMethod, pArgs, Statement.class);
                } else if (pMethod.getName().equals("prepareStatement")) {
                    return createProxyStatement(pMethod, pArgs, PreparedStatement.class);
                } else if (pMethod.getName().equals("prepareCall")) {
                    return createProxyStatement(pMethod, pArgs, CallableStatement.class);
                } else if (JITConnectionSwitchThreadLocal.isEnabled()) {
                    Connection tempConnection =
                        (mTargetConnection != null ? mTargetConnection : getNewConnection());
                    try {
                        Object obj = pMethod.invoke(tempConnection, pArgs);
                        return JITObjectWrapper.wrapObject(mTargetDataStore, pMethod, pArgs, obj);
                    } finally {
                        // Only a borrowed connection is closed here; a pinned one
                        // (mTargetConnection set) stays open.
                        if (tempConnection != null && mTargetConnection == null) {
                            tempConnection.close();
                        }
                    }
                } else {
                    // With the switch off, the proxy acts like an ordinary connection: it opens
                    // one physical connection and keeps it for all later calls.
                    synchronized (mStmtSet) {
                        if (mTargetConnection == null) {
                            mTargetConnection = getNewConnection();
                        }
                    }
                    return pMethod.invoke(mTargetConnection, pArgs);
                }
            } catch (InvocationTargetException ex) {
                // Rethrows the target's own exception, such as a SQLException, instead of the
                // reflection wrapper.
                throw ex.getTargetException();
            }

        }

        /**
         * The statement is created and recorded under the lock, so a concurrent release cannot
         * close the connection between opening it and tracking the statement. The returned proxy
         * exposes only the requested statement interface.
         */
        private Statement createProxyStatement(Method pMethod, Object[] pArgs,
                                               Class<?> stmtClass) throws Exception {
            Statement statement = null;
            synchronized (mStmtSet) {
                if (mTargetConnection == null) {
                    mTargetConnection = getNewConnection();
                }
                statement = (Statement) pMethod.invoke(mTargetConnection, pArgs);
                mStmtSet.add(statement);
            }

            return (Statement) Proxy.newProxyInstance(statement.getClass()
                                                               .getClassLoader(),
                                                      new Class<?>[] { stmtClass },
                                                      new AgentRepositoryStatementInvocationHandler(statement,
                                                                                                    this));
        }

        private Connection getNewConnection() throws SQLException {
            return mTargetDataStore.getConnection();
        }

        public void statementClosed(Statement stmt) throws SQLException {
            synchronized (mStmtSet) {
                mStmtSet.remove(stmt);
                closeTargetConnection();
            }
        }

        /**
         * Releases the connection only when all four conditions hold: a connection is held, this
         * thread's switch is on, no tracked statements remain, and auto-commit is on. For example,
         * with two statements open, closing one keeps the connection; closing the second releases
         * it if auto-commit is on.
         */
        private void closeTargetConnection() throws SQLException {
            synchronized (mStmtSet) {
                if (mTargetConnection != null &&
                    JITConnectionSwitchThreadLocal.isEnabled() &&
                    mStmtSet.isEmpty() && mTargetConnection.getAutoCommit()) {
                    try {
                        mTargetConnection.close();
                    } finally {
                        mTargetConnection = null;
                    }
                }
            }
        }

    }

    private class AgentRepositoryStatementInvocationHandler implements InvocationHandler {
        private Statement mTargetStmt;
        private AgentJITRepositoryConnectionHandler mParentConnectionInvocationHandler;
        private boolean mIsClosed = false;

        public AgentRepositoryStatementInvocationHandler(Statement pTarget,
                                                         AgentJITRepositoryConnectionHandler pConnectionHandler) {
            mTargetStmt = pTarget;
            mParentConnectionInvocationHandler = pConnectionHandler;
            mIsClosed = false;
        }

        @Override
        public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
            try {
                if (pMethod.getName().equals("close")) {
                    // Even if the real close throws, the statement is marked closed and removed
                    // from the parent's tracking.
                    try {
                        pMethod.invoke(mTargetStmt, pArgs);
                    } finally {
                        mIsClosed = true;
                        mParentConnectionInvocationHandler.statementClosed(mTargetStmt);
                    }
                    return void.class;
                } else if (pMethod.getName().equals("isClosed")) {
                    return mIsClosed;
                }
                return pMethod.invoke(mTargetStmt, pArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        }

    }

    public AgentJITRepositoryDataSourceAdapter(DataSource pTargetDataSource) {
        super(pTargetDataSource);
    }


    /**
     * @see javax.sql.DataSource#getConnection()
     */
    @Override
    public final Connection getConnection() throws SQLException {
        // Each call returns a fresh proxy that holds no physical connection yet. When the target
        // is a DataSourceRetryProxy, the proxy also implements ConnectionRetryProxy, so instanceof
        // checks on it succeed, and its methods reach the physical connection through the
        // forwarding branches.
        return (Connection) Proxy.newProxyInstance(ODIRuntimeClassLoaderUtil.getClassLoaderForDriverLoading(),
                                                   getTargetDataSource() instanceof AgentDataSourceCreatorConfig.DataSourceRetryProxy ?
                                                   new Class<?>[] { Connection.class,
                                                                    AgentDataSourceCreatorConfig.ConnectionRetryProxy.class } :
                                                   new Class<?>[] { Connection.class },
                                                   new AgentJITRepositoryConnectionHandler(getTargetDataSource()));
    }


    /**
     * @see javax.sql.DataSource#getConnection(String, String)
     */
    @Override
    public final Connection getConnection(String username, String password) throws SQLException {
        // Credentialed requests skip the proxy and return the target's connection directly.
        return getTargetDataSource().getConnection(username, password);
    }

}
