package oracle.odi.core.datasource.monitoring;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Utility class that provides methods to create proxied DataSources
 * which will report Connection and Statement creation and close.
 * @see IJdbcResourceMonitor
 */
public abstract class MonitoringProxyCreator {
    
    /**
     * DataSource Invocation handler which intercepts the getConnection call
     * and delegates to the IJdbcResourceMonitor to report the connection
     * creation.
     */
    private static class DataSourceInvocationHandler implements InvocationHandler {
        private IJdbcResourceMonitor mListener;
        private DataSource mActualDataSource;

        public DataSourceInvocationHandler(DataSource pDataSource,
                                           IJdbcResourceMonitor pListener) {
            mListener = pListener;
            mActualDataSource = pDataSource;
        }

        @Override
        public Object invoke(Object pProxy, Method pMethod,
                             Object[] pArgs) throws Throwable {
            // Method.invoke wraps exceptions from the target. Unwrapping them in the catch lets
            // callers receive the original SQLException instead of an
            // UndeclaredThrowableException.
            try { // Wrap around the call to handle InvocationTargetExceptions       
                // Handle "equals" locally by proxy identity
                if (pMethod.getName().equals("equals")) {
                    // Equality is identity of the proxy, so the proxy is never equal to the raw
                    // DataSource it wraps.
                    return (pProxy == pArgs[0] ? Boolean.TRUE : Boolean.FALSE);
                }
                // Handle "hashCode" locally with the handler's hash code
                if (pMethod.getName().equals("hashCode")) {
                    // The hash comes from the handler, not the proxy, which would recurse. Equal
                    // proxies share one handler, so equals and hashCode stay consistent.
                    return new Integer(hashCode());
                }
                // getConnection intercept
                if (pMethod.getName().equals("getConnection")) {
                    // Get the interesting object
                    Connection c =
                        (Connection)pMethod.invoke(mActualDataSource, pArgs);
                    // Create the proxy for the ConnectionInvocationHandler
                    Connection proxiedConnection =
                        (Connection)Proxy.newProxyInstance(c.getClass().getClassLoader(),
                                                           new Class[] { Connection.class },
                                                           new ConnectionInvocationHandler(mActualDataSource,
                                    c,
                                    mListener));
                    // Report the connection creation
                    mListener.connectionCreated(mActualDataSource, c);
                    // Return the proxy
                    return proxiedConnection;

                }

                // Delegate any other call to the target
                return pMethod.invoke(mActualDataSource, pArgs);
            } catch (InvocationTargetException ex) {
                // The target's checked exceptions are rethrown as they are. This is allowed
                // because invoke declares Throwable.
                throw ex.getTargetException();
            }
        }

        /**
         * Returns the proxied DataSource (E.G. real DataSource
         * that is performing the Connection creation.
         * @return the actual delegate DataSource
         */
        public DataSource getActualDataSource() {
            // This is what getActualDataSource below uses to unwrap a proxy created by
            // newDebugProxyInstance.
            return mActualDataSource;
        }
    }

    
    /**
     * Connection Invocation handler which intercepts the createStatement calls 
     * and the close calls for reporting to the IJdbcResourceMonitor.
     */
    private static class ConnectionInvocationHandler implements InvocationHandler {
        private IJdbcResourceMonitor mListener;
        private DataSource mDataSource;
        private Connection mConnection;

        public ConnectionInvocationHandler(DataSource pDataSource,
                                           Connection pConnection,
                                           IJdbcResourceMonitor pListener) {
            mDataSource = pDataSource;
            mConnection = pConnection;
            mListener = pListener;
        }

        @Override
        public Object invoke(Object pProxy, Method pMethod,
                             Object[] pArgs) throws Throwable {
            try { // Wrap around the call to handle InvocationTargetExceptions       

                // Handle "equals" locally by proxy identity
                if (pMethod.getName().equals("equals")) {
                    // As in the DataSource handler: identity equality and a handler-based hash
                    // avoid recursing through the proxy.
                    return (pProxy == pArgs[0] ? Boolean.TRUE : Boolean.FALSE);
                }
                // Handle "hashCode" locally with the handler's hash code
                if (pMethod.getName().equals("hashCode")) {
                    return new Integer(hashCode());
                }

                // close intercept
                if (pMethod.getName().equals("close")) {
                    mListener.aboutToCloseConnection(mDataSource, mConnection);
                    pMethod.invoke(mConnection, pArgs);
                    // return void        
                    return null;
                }

                /* *********************************************
                 * Statement creation intercepts
                 * *********************************************/

                // createStatement intercept
                if (pMethod.getName().equals("createStatement")) {
                    // Get the interesting object
                    Statement statement =
                        (Statement)pMethod.invoke(mConnection, pArgs);
                    // Create the proxy for the StatementInvocationHandler
                    Statement proxiedStatement =
                        (Statement)Proxy.newProxyInstance(statement.getClass().getClassLoader(),
                                                          new Class[] { Statement.class },
                                                          new StatementInvocationHandler(mDataSource,
                                    mConnection,
                                    statement,
                                    mListener));
                    // Report its creation
                    mListener.statementCreated(mDataSource, mConnection,
                                               statement);
                    // Return the proxy
                    return proxiedStatement;
                }

                // prepareStatement intercept
                if (pMethod.getName().equals("prepareStatement")) {
                    // Get the interesting object
                    PreparedStatement statement =
                        (PreparedStatement)pMethod.invoke(mConnection, pArgs);
                    // Create the proxy for the StatementInvocationHandler
                    PreparedStatement proxiedStatement =
                        (PreparedStatement)Proxy.newProxyInstance(statement.getClass().getClassLoader(),
                                                                  new Class[] { PreparedStatement.class },
                                                                  new StatementInvocationHandler(mDataSource,
                                    mConnection,
                                    statement,
                                    mListener));
                    // Report its creation
                    mListener.statementCreated(mDataSource, mConnection,
                                               statement);
                    // Return the proxy
                    return proxiedStatement;
                }
                // prepareCall intercept
                if (pMethod.getName().equals("prepareCall")) {
                    // Get the interesting object
                    CallableStatement statement =
                        (CallableStatement)pMethod.invoke(mConnection, pArgs);
                    // Create the proxy for the StatementInvocationHandler
                    CallableStatement proxiedStatement =
                        (CallableStatement)Proxy.newProxyInstance(statement.getClass().getClassLoader(),
                                                                  new Class[] { CallableStatement.class },
                                                                  new StatementInvocationHandler(mDataSource,
                                    mConnection,
                                    statement,
                                    mListener));
                    // Report its creation
                    mListener.statementCreated(mDataSource, mConnection,
                                               statement);
                    // Return the proxy
                    return proxiedStatement;
                }
                // Every other Connection method, including commit and rollback, goes straight to
                // the real connection with no reporting.
                return pMethod.invoke(mConnection, pArgs);

            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        }
    }

   
    /**
     * Statement Invocation handler which intercepts the close calls 
     * for reporting to the IJdbcResourceMonitor.
     */
    private static class StatementInvocationHandler implements InvocationHandler { 
        private IJdbcResourceMonitor mListener;
        private Statement mStatement;
        private DataSource mDataSource;
        private Connection mConnection;

        public StatementInvocationHandler(DataSource pDataSource,
                                          Connection pConnection,
                                          Statement pStatement,
                                          IJdbcResourceMonitor pListener) {
            mDataSource = pDataSource;
            mConnection = pConnection;
            mStatement = pStatement;
            mListener = pListener;
        }

        @Override
        public Object invoke(Object pProxy, Method pMethod,
                             Object[] pArgs) throws Throwable {
            try { // Wrap around the call to handle InvocationTargetExceptions    

                // Handle "equals" locally by proxy identity
                if (pMethod.getName().equals("equals")) {
                    return (pProxy == pArgs[0] ? Boolean.TRUE : Boolean.FALSE);
                }
                // Handle "hashCode" locally with the handler's hash code
                if (pMethod.getName().equals("hashCode")) { 
                    return new Integer(hashCode());
                }

                // close intercept
                if (pMethod.getName().equals("close")) {
                    mListener.aboutToCloseStatement(mDataSource, mConnection,
                                                    mStatement);
                    pMethod.invoke(mStatement, pArgs);
                    return null; // return void        
                }
                // Delegate any other call to the target
                return pMethod.invoke(mStatement, pArgs);
             
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        }
    }
    
    /**
     * Creates a new proxied instance of a DataSource.
     * @param pDataSource - DataSource to proxy
     * @param pListener - handler that is notified of events concerning the
     * DataSource.
     * @return a proxy class implementing the DataSource interface
     * @throws NullPointerException if the DataSource is null
     * @see IJdbcResourceMonitor
     */
    public static DataSource newDebugProxyInstance(DataSource pDataSource,
                                                   IJdbcResourceMonitor pListener) {
        // The proxy uses the target's class loader and exposes only DataSource. Callers cannot
        // cast it back to the concrete pool class; use getActualDataSource for that.
        return (DataSource)Proxy.newProxyInstance(pDataSource.getClass().getClassLoader(),
                                                  new Class[] { DataSource.class },
                                                  new DataSourceInvocationHandler(pDataSource,
                                                                                  pListener));
    }

    /**
     * Returns the not proxied data source.
     * @param pProxiedDataSource - the proxied DataSource
     * @return the delegate DataSource
     * @see #newDebugProxyInstance(javax.sql.DataSource,
     * oracle.odi.core.datasource.monitoring.IJdbcResourceMonitor) 
     */
    public static DataSource getActualDataSource(DataSource pProxiedDataSource) {
        // This is only valid for proxies made by newDebugProxyInstance. Any other DataSource
        // causes an IllegalArgumentException or a ClassCastException.
        DataSourceInvocationHandler handler =
            (DataSourceInvocationHandler)Proxy.getInvocationHandler(pProxiedDataSource);
        return handler.getActualDataSource();
    }

}
