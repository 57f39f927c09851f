/*
 * Wraps a JDBC connection in a dynamic proxy so that scripting code can use it like a normal
 * connection but cannot really close it. The proxy also carries the IScriptingConnection marker,
 * and every customize, uncustomize and isConnectionCustomized check relies on that marker. Each
 * call on the proxy goes to the wrapped connection, except close. Close uncustomizes the
 * associated DwgConnectConnection and hands it back to the provider under the transaction id
 * stored in this customizer. setDwgConnectConnection should run before close, because the handler
 * reads that field only when close is called.
 */
package oracle.odi.runtime.agent.execution.connection;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.sql.IConnectionCustomizer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import oracle.odi.core.classloading.ODIRuntimeClassLoaderUtil;

public class DataServerConnectionCustomizer implements IConnectionCustomizer, IDwgConnectConnectionAware
{
  /*========= Inner class =========*/
  public interface IScriptingConnection
  {}

  /**
   * Non-static inner class, so it reads the outer customizer's provider, transaction id and
   * DwgConnectConnection at call time, not when the proxy was built.
   */
  public class DataServerConnectionHandler implements InvocationHandler
  {
    private Connection mTargetConnection;

    public DataServerConnectionHandler(Connection pTargetConnection)
    {
      mTargetConnection = pTargetConnection;
    }

    public Connection getTargetConnection()
    {
      return mTargetConnection;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable
    {
      // Matches on the method name alone, so the wrapped connection is never closed through the
      // proxy; the pooled connection is released instead.
      if (method.getName().equals("close"))
      {
        // Uncustomizing happens before the return, so the pool gets the connection back in its
        // unwrapped state.
        if (mDwgConnectConnection != null)
          mDwgConnectConnection.getConnectConnection().uncustomizeConnection();

        // With the no-argument constructor the provider is null, and close then returns nothing to
        // any pool.
        if (mDataServerConnectionProvider != null)
            mDataServerConnectionProvider.returnDwgConnectConnection(mDwgConnectConnection, mTransactionId, true);
        return void.class;
      }
      try
      {
        return method.invoke(mTargetConnection, args);
      }
      catch (InvocationTargetException ex)
      {
        // Rethrows the real cause, such as an SQLException, so callers see the driver's exception
        // rather than the reflection wrapper.
        throw ex.getTargetException();
      }
    }
  }

  /*========= Member =========*/
  private String                      mTransactionId;
  private IDataServerConnectionProvider mDataServerConnectionProvider;
  private DwgConnectConnection        mDwgConnectConnection;

  /*========= Constructor =========*/
  public DataServerConnectionCustomizer()
  {}

  public DataServerConnectionCustomizer(IDataServerConnectionProvider pDataServerConnProvider, String pTransactionId)
  {
    mDataServerConnectionProvider = pDataServerConnProvider;
    mTransactionId = pTransactionId;
  }

  /*========= Methods =========*/
  public Connection customize(Connection pConnection)
  {
    Connection proxyConn = pConnection;
    // Already-proxied connections are returned unchanged, which prevents a proxy wrapping another
    // proxy.
    if (pConnection instanceof IScriptingConnection == false)
      proxyConn = (Connection) Proxy.newProxyInstance(
        ODIRuntimeClassLoaderUtil.getClassLoaderForDriverLoading(),
        new Class[]{Connection.class, IScriptingConnection.class}, new DataServerConnectionHandler(pConnection));

    return proxyConn;
  }

  public Connection uncustomize(Connection pConnection)
  {
    if (pConnection instanceof IScriptingConnection)
    {
      // A connection with the marker is expected to be a proxy from customize, so its handler
      // holds the raw connection to hand back.
      InvocationHandler handler = Proxy.getInvocationHandler(pConnection);
      return ((DataServerConnectionHandler) handler).getTargetConnection();
    }

    return pConnection;
  }

  public boolean isConnectionCustomized(Connection pConnection)
  {
    return (pConnection instanceof IScriptingConnection) ? true : false;
  }

  public void setDwgConnectConnection(DwgConnectConnection pDwgConnectConnection)
  {
    mDwgConnectConnection = pDwgConnectConnection;
  }

  public DwgConnectConnection getDwgConnectConnection()
  {
    return mDwgConnectConnection;
  }
}
