package oracle.odi.core.datasource.support;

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
 * Wraps data sources, connections and statements in proxies that switch the current
 * thread's context classloader to a runtime classloader during JDBC calls.
 */
public abstract class RuntimeClassLoaderDataSourceCreator {

  /**
   * Callback invoked with each newly obtained connection before it is proxied.
   */
  public static interface ConnectedHandler {
    /**
     * Receives the real, unproxied connection while the runtime loader is still the context
     * classloader. An exception thrown here propagates to the getConnection caller, and no proxy
     * is returned.
     */
    public void connected(Connection pConnection) throws Exception;
  }
  
  /**
   * Handler behind the DataSource proxy. Only getConnection runs under the runtime classloader and
   * has its result wrapped. Every other DataSource method is delegated under the caller's own
   * context classloader.
   */
  private static class DataSourceInvocationHandler implements InvocationHandler {
    private ClassLoader mRuntimeClassLoader;
    private DataSource mActualDataSource;
    private ConnectedHandler mConnHandler;
    
    public DataSourceInvocationHandler(DataSource pDataSource, ClassLoader pRuntimeClassLoader) {
      mRuntimeClassLoader = pRuntimeClassLoader;
      mActualDataSource = pDataSource;
    }
    
    @Override
    public Object invoke(Object proxy, Method pMethod, Object[] pArgs) throws Throwable {
      try {
        // Matching by name covers both getConnection() and getConnection(user, password).
        if (pMethod.getName().equals("getConnection")) {
          // The caller's loader is saved so the finally block restores it even when the driver or
          // the connected handler throws. Without this, the thread would keep the runtime loader.
          ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
          try {
            Thread.currentThread().setContextClassLoader(mRuntimeClassLoader);
            
            Connection c = (Connection) pMethod.invoke(mActualDataSource, pArgs);
            
            // connHandler allows clients to initialize the connection first and then get a proxy returned.
            if (mConnHandler != null && c != null) {
              // Runs before wrapping, so initialization calls on the connection do not go through
              // the proxy.
              mConnHandler.connected(c);
            }
            // The proxy implements only Connection, so a cast to a driver-specific connection
            // interface fails. The proxy class is defined in the connection class's own loader.
            Connection proxiedConnection = (Connection) Proxy.newProxyInstance(c.getClass().getClassLoader(), new Class[] { Connection.class },
               new ConnectionInvocationHandler(mActualDataSource, c, mRuntimeClassLoader));
            return proxiedConnection;
          } finally {
            Thread.currentThread().setContextClassLoader(previousContextClassLoader);
          }
        } else {
          return pMethod.invoke(mActualDataSource, pArgs);
        }
      } catch (InvocationTargetException ex) {
        // The cause is rethrown so callers see the driver's own exception, such as SQLException. A
        // checked InvocationTargetException escaping a proxy would reach them as
        // UndeclaredThrowableException.
        throw ex.getTargetException();
      }
    }

    public DataSource getActualDataSource() {
      return mActualDataSource;
    }
  }

  /**
   * Handler behind each Connection proxy. Every call runs under the runtime classloader, and the
   * three statement factories return proxies so statement calls switch loaders too.
   */
  private static class ConnectionInvocationHandler implements InvocationHandler {
    private ClassLoader mRuntimeClassLoader;
    private DataSource mDataSource;
    private Connection mConnection;
    
    public ConnectionInvocationHandler(DataSource pDataSource, Connection pConnection, ClassLoader pRuntimeClassLoader) {
      mDataSource = pDataSource;
      mConnection = pConnection;
      mRuntimeClassLoader = pRuntimeClassLoader;
    }
    
    @Override
    public Object invoke(Object proxy, Method pMethod, Object[] pArgs) throws Throwable {
      try {
        ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
          Thread.currentThread().setContextClassLoader(mRuntimeClassLoader);
          // Name matching covers all overloads of each factory method.
          if (pMethod.getName().equals("createStatement")) {
            Statement statement = (Statement) pMethod.invoke(mConnection, pArgs);
            Statement proxiedStatement = (Statement) Proxy.newProxyInstance(statement.getClass().getClassLoader(), new Class[] { Statement.class },
               new StatementInvocationHandler(mDataSource, mConnection, statement, mRuntimeClassLoader));
            return proxiedStatement;
          } else if (pMethod.getName().equals("prepareStatement")) {
            PreparedStatement statement = (PreparedStatement) pMethod.invoke(mConnection, pArgs);
            PreparedStatement proxiedStatement = (PreparedStatement) Proxy.newProxyInstance(statement.getClass().getClassLoader(),
                                                          new Class[] { PreparedStatement.class },
               new StatementInvocationHandler(mDataSource, mConnection, statement, mRuntimeClassLoader));
            return proxiedStatement;
          } else if (pMethod.getName().equals("prepareCall")) {
            CallableStatement statement = (CallableStatement) pMethod.invoke(mConnection, pArgs);
            CallableStatement proxiedStatement = (CallableStatement) Proxy.newProxyInstance(statement.getClass().getClassLoader(), 
                                                         new Class[] { CallableStatement.class },
               new StatementInvocationHandler(mDataSource, mConnection, statement, mRuntimeClassLoader));
            return proxiedStatement;
          } else {
            // Other calls, including close and commit, run under the runtime loader. Objects they
            // return, such as DatabaseMetaData, are returned unwrapped.
            return pMethod.invoke(mConnection, pArgs);
          }
        } finally {
          Thread.currentThread().setContextClassLoader(previousContextClassLoader);
        }
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    }    
  }
  
  /**
   * Handler behind each statement proxy. It switches the loader for every call, but ResultSets and
   * other returned objects are not wrapped.
   */
  private static class StatementInvocationHandler implements InvocationHandler {
    private ClassLoader mRuntimeClassLoader;
    private Statement mStatement;
    private DataSource mDataSource;
    private Connection mConnection;
    
    public StatementInvocationHandler(DataSource pDataSource, Connection pConnection, Statement pStatement, ClassLoader pRuntimeClassLoader) {
      mDataSource = pDataSource;
      mConnection = pConnection;
      mStatement = pStatement;
      mRuntimeClassLoader = pRuntimeClassLoader;
    }
    
    @Override
    public Object invoke(Object proxy, Method pMethod, Object[] pArgs) throws Throwable {
      try {
        ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
          Thread.currentThread().setContextClassLoader(mRuntimeClassLoader);
          return pMethod.invoke(mStatement, pArgs);
        } finally {
          Thread.currentThread().setContextClassLoader(previousContextClassLoader);
        }
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    }    
  }

  /**
   * Create a dynamic proxy around the specified dataSource which will set the current
   * thread's context classloader to the specified runtimeClassLoader when performing JDBC operations.
   * 
   * <p><strong>USAGE NOTES</strong>
   * This method should be used to wrap an existing data source with another data source 
   * which has a different (more specific) classloader configured.
   * 
   * @param pDataSource The original dataSource
   * @param pRuntimeClassLoader A classloader with jar files containing JDBC drivers
   * @return A dataSource 
   */
  public static DataSource createSwitchCurrentContextClassLoaderProxy(DataSource pDataSource,
                                                                      ClassLoader pRuntimeClassLoader) {
    // The returned proxy implements only DataSource. Each connection obtained from it is wrapped
    // in turn.
    return (DataSource)Proxy.newProxyInstance(pDataSource.getClass().getClassLoader(), new Class[] {DataSource.class},
        new DataSourceInvocationHandler(pDataSource, pRuntimeClassLoader));
  }
  
  /**
   * Return the actual data source wrapped by a data source that was returned from
   * {@link #createSwitchCurrentContextClassLoaderProxy(DataSource, ClassLoader)}.
   * @param pProxiedDataSource
   * @return the actual data source.
   */
  public static DataSource getActualDataSource(DataSource pProxiedDataSource) {
    // Precondition: the argument must come from createSwitchCurrentContextClassLoaderProxy. A
    // non-proxy makes Proxy.getInvocationHandler throw IllegalArgumentException, and a proxy with
    // another handler fails the cast with ClassCastException.
    DataSourceInvocationHandler handler = (DataSourceInvocationHandler) Proxy.getInvocationHandler(pProxiedDataSource);
    return handler.getActualDataSource();
  }
  
  /**
   * Helper method to determine if the specified datasource was returned from a RuntimeClassLoaderDataSourceCreator.
   * @param pProxiedDataSource A possible proxied datasource
   * @return true if this data source was return from a RuntimeClassLoaderDataSourceCreator.
   */
  public static boolean isRuntimeClassLoaderDataSource(DataSource pProxiedDataSource) {
    // isProxyClass is checked first because getInvocationHandler throws on non-proxy objects. A
    // null argument throws NullPointerException.
    if (Proxy.isProxyClass(pProxiedDataSource.getClass())) {
      return Proxy.getInvocationHandler(pProxiedDataSource) instanceof DataSourceInvocationHandler;
    } else {
      return false;
    }
  }
}
