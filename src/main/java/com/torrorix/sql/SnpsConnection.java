package com.torrorix.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.sql.DataSource;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreSQLLogger;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.logging.OdiLevels;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * The JDBC connection of a DwgConnectConnection: opened from its data source on connect(), closed on
 * disconnect(). The connection handed out is a proxy whose handler holds the change notification handle
 * of the work done through it.
 */
public class SnpsConnection {

  /** Handler of the proxy around the JDBC connection; delegates every call. */
  public static class ConnectionProxyInvocationHandler implements InvocationHandler {
    private final Connection mTarget;
    /**
     * Taken when the handler is built, that is once per connect().
     */
    private final Object mChangeNotificationManagerHandle = OdiChangeNotificationManager.getHandleForTransaction();

    ConnectionProxyInvocationHandler(Connection pTarget) {
      mTarget = pTarget;
    }

    public Object getChangeNotificationManagerHandle() {
      return mChangeNotificationManagerHandle;
    }

    public Connection getTargetConnection() {
      return mTarget;
    }

    public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
      try {
        // Unwraps InvocationTargetException so callers see the SQLException the driver threw.
        return pMethod.invoke(mTarget, pArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
  }

  /**
   * An identity set, so two SnpsConnection objects are never merged by equals; iterate it only
   * while synchronized on it.
   */
  private static final Set<SnpsConnection> sOpenConnections =
    Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<SnpsConnection, Boolean>()));

  private static final int TYPE_OTHER = 0;
  private static final int TYPE_MASTER = 1;
  private static final int TYPE_WORK = 2;

  private final DataSource mDataSource;
  private boolean mAutoCommit;
  private Connection dBConnection;
  private ConnectionProxyInvocationHandler mProxyHandler;
  private IConnectionCustomizer mCustomizer;
  private int mConnectionType = TYPE_OTHER;
  private int mDefaultIsolationLevel = Connection.TRANSACTION_READ_COMMITTED;

  public SnpsConnection(DataSource pDataSource, boolean pAutoCommit) {
    mDataSource = pDataSource;
    mAutoCommit = pAutoCommit;
  }

  public DataSource getDataSource() {
    return mDataSource;
  }

  /** Opens the JDBC connection if it is not open. */
  public void connect() throws SQLException {
    // Calling connect() again on an open connection keeps the same proxy and handler.
    if (dBConnection != null && !dBConnection.isClosed())
      return;
    Connection conn = DataSourceUtils.doGetConnection(mDataSource);
    // A connection bound to a Spring transaction keeps the auto-commit mode set by the transaction
    // manager.
    if (!DataSourceUtils.isConnectionTransactional(conn, mDataSource))
      conn.setAutoCommit(mAutoCommit);
    // Kept so that changeIsolationLevel("D") can return to the level the driver gave.
    mDefaultIsolationLevel = conn.getTransactionIsolation();
    mProxyHandler = new ConnectionProxyInvocationHandler(conn);
    dBConnection = (Connection) Proxy.newProxyInstance(SnpsConnection.class.getClassLoader(),
                                                       new Class[] { Connection.class }, mProxyHandler);
    // A new proxy drops any customized wrapper, so the old customizer must not be used on it.
    mCustomizer = null;
    sOpenConnections.add(this);
  }

  /** Connects and returns the JDBC connection. */
  public Connection testConnection() throws SQLException {
    connect();
    return dBConnection;
  }

  /** Closes the JDBC connection; nothing happens if it is not open. A failure to close is unchecked. */
  public void disconnect() {
    sOpenConnections.remove(this);
    if (dBConnection == null)
      return;
    // The raw connection is released, not the proxy or a customized wrapper, so DataSourceUtils
    // gets back what doGetConnection returned.
    Connection conn = mProxyHandler.getTargetConnection();
    // Fields are cleared before the release, so a failing close still leaves this object
    // disconnected.
    dBConnection = null;
    mProxyHandler = null;
    mCustomizer = null;
    try {
      if (!conn.isClosed())
        DataSourceUtils.doReleaseConnection(conn, mDataSource);
    } catch (SQLException e) {
      throw new OdiRuntimeException(e);
    }
  }

  public Connection getdBConnection() {
    return dBConnection;
  }

  public ConnectionProxyInvocationHandler getConnectionProxyInvocationHandler() {
    return mProxyHandler;
  }

  public boolean getAutoCommit() {
    try {
      // Before connect() this returns the mode that connect() will apply.
      return dBConnection != null ? dBConnection.getAutoCommit() : mAutoCommit;
    } catch (SQLException e) {
      throw new OdiRuntimeException(e);
    }
  }

  public boolean isAutoCommit() throws SQLException {
    return getAutoCommit();
  }

  public void setAutoCommit(boolean pAutoCommit) throws SQLException {
    mAutoCommit = pAutoCommit;
    if (dBConnection != null)
      dBConnection.setAutoCommit(pAutoCommit);
  }

  public void changeIsolationLevel(int pIsolationLevel) throws SQLException {
    // Needs an open connection: dBConnection is null before connect() and after disconnect().
    dBConnection.setTransactionIsolation(pIsolationLevel);
  }

  /**
   * Changes the isolation level to a level stored in the repository: "1", "2", "4" or "8" (the JDBC
   * levels), or "D" (or none) for the level the connection had when opened.
   */
  public void changeIsolationLevel(String pIsolationLevel) throws SQLException {
    // Example: " 4 " sets TRANSACTION_REPEATABLE_READ; any other non-numeric text throws
    // NumberFormatException.
    if (pIsolationLevel == null || pIsolationLevel.trim().length() == 0 || "D".equals(pIsolationLevel.trim()))
      changeIsolationLevel(mDefaultIsolationLevel);
    else
      changeIsolationLevel(Integer.parseInt(pIsolationLevel.trim()));
  }

  public boolean supportsBatchUpdates() throws SQLException {
    return dBConnection.getMetaData().supportsBatchUpdates();
  }

  /** Replaces the JDBC connection by the one the customizer wraps around it. */
  public void customizeConnection(IConnectionCustomizer pCustomizer) {
    mCustomizer = pCustomizer;
    // Only the latest customizer is kept; customizing twice and uncustomizing once removes one
    // wrapper.
    dBConnection = pCustomizer.customize(dBConnection);
  }

  /** Gives back the connection that the last customizer wrapped. */
  public void uncustomizeConnection() throws SQLException {
    if (mCustomizer != null && dBConnection != null)
      dBConnection = mCustomizer.uncustomize(dBConnection);
    mCustomizer = null;
  }

  public void setConnectionTypeMaster() {
    mConnectionType = TYPE_MASTER;
  }

  public void setConnectionTypeWork() {
    mConnectionType = TYPE_WORK;
  }

  public boolean isMasterConnection() {
    return mConnectionType == TYPE_MASTER;
  }

  public boolean isWorkConnection() {
    return mConnectionType == TYPE_WORK;
  }

  /** The product name of Oracle is "Oracle"; other names that contain it (the file driver's) are not Oracle. */
  public boolean isOracle() {
    return productNameContains("oracle") && productNameContains(" ") == false;
  }

  public boolean isPostgresql() {
    return productNameContains("postgres");
  }

  private boolean productNameContains(String pName) {
    try {
      // Opens the connection if needed, so isOracle() or isPostgresql() alone leaves it open.
      connect();
      String product = dBConnection.getMetaData().getDatabaseProductName();
      // pName must be lower case, as only the product name is lowered.
      return product != null && product.toLowerCase().contains(pName);
    } catch (SQLException e) {
      throw new OdiRuntimeException(e);
    }
  }

  /** Logs the connections opened and not yet disconnected. */
  public static void checkForLeakedConnections() {
    // Iterating a synchronized set needs its lock held.
    synchronized (sOpenConnections) {
      for (SnpsConnection conn : sOpenConnections)
        CoreSQLLogger.LOGGER.log(OdiLevels.WARNING, "Connection not closed: {0}", conn);
    }
  }
}
