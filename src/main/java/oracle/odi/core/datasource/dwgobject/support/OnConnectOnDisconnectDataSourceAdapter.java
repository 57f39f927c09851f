package oracle.odi.core.datasource.dwgobject.support;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringTools;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.classloading.ODIRuntimeClassLoaderUtil;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.interpreter.SessionTaskCodeInterpreter;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * A decorator of {@link DataSource} that executes <i>On Connect</i> and <i>On Disconnect</i> command.
 * See following classes for implementation details:
 * <ul>
 *     <li>{@link OnConnectOnDisconnectCommand}</li>
 *     <li>{@link OnDisconnectCommandExecutionHandler}</li>
 *     <li>{@link #prepareConnection(Connection)}</li>
 * </ul>
 */
public class OnConnectOnDisconnectDataSourceAdapter extends DelegatingDataSource {
  /**
   * Either command is null when the connection defines no matching command text; every method
   * below checks for null before using it.
   */
  private OnConnectOnDisconnectCommand mOnConnectCommand;
  private OnConnectOnDisconnectCommand mOnDisconnectCommand;

  /**
   * Forwards the session to both commands so they run in the current session's context; a missing
   * command is skipped.
   */
  public void setSession(final ISessionContext pSession) {
      if (mOnConnectCommand!=null){
        mOnConnectCommand.setSession(pSession);
      }
      if (mOnDisconnectCommand!=null) {
        mOnDisconnectCommand.setSession(pSession);
      }
  }

  public void setSessionTask(final ISessionTaskContext pSessionTask) {
      if (mOnConnectCommand!=null){
        mOnConnectCommand.setSessTask(pSessionTask);
      }
      if (mOnDisconnectCommand!=null) {
        mOnDisconnectCommand.setSessTask(pSessionTask);
      }
  }

  public void setVariables(final SnpsSortedVector<SnpsStringPair> pVariables) {
      if (mOnConnectCommand!=null){
        mOnConnectCommand.setVariables(pVariables);
      }
      if (mOnDisconnectCommand!=null) {
        mOnDisconnectCommand.setVariables(pVariables);
      }
  }
  
  public void setCodeInterpretor(final SessionTaskCodeInterpreter pCodeInterpretor) {
      if (mOnConnectCommand!=null){
        mOnConnectCommand.setCodeInterpretor(pCodeInterpretor);
      }
      if (mOnDisconnectCommand!=null) {
        mOnDisconnectCommand.setCodeInterpretor(pCodeInterpretor);
      }
  }

  /**
   * Initialize a new instance of the class
   * 
   * @param pTargetDataSource    the delegate for the DataSource
   * @param pConnect             the SnpConnect instance
   * @param pOdiInstance         the OdiInstance instance
   */
  public OnConnectOnDisconnectDataSourceAdapter(final DataSource pTargetDataSource,
                                                final SnpConnect pConnect,
                                                final OdiInstance pOdiInstance) {
    super(pTargetDataSource);
    this.mOnConnectCommand = getOnConnectCmd(pConnect,pOdiInstance);
    this.mOnDisconnectCommand = getOnDisconnectCmd(pConnect,pOdiInstance);
  }

  /**
   * {@inheritDoc}
   * <p/>
   * Invokes delegation and make preparations on connection according to On Connect logic.
   *
   * @return a {@link Connection} - see class-level javadoc
   */
  @Override
  public final Connection getConnection() throws SQLException {
    // The delegate connection is obtained first; if the On Connect command then fails,
    // prepareConnection closes it before rethrowing.
    Connection conn = this.getTargetDataSource().getConnection();

    return prepareConnection(conn);
  }

  /**
   * {@inheritDoc}
   * <p/>
   * Invokes delegation and make preparations on connection according to On Connect logic.
   *
   * @return a {@link Connection} - see class-level javadoc
   */
  @Override
  public final Connection getConnection(String pUsername, String pPassword) throws SQLException {
    Connection conn = this.getTargetDataSource().getConnection(pUsername, pPassword);
    return prepareConnection(conn);
  }

  /**
   * Prepare a connection.
   *
   * @param pConnection pConnection
   *
   * @return the connection after preparation
   *
   * @throws SQLException on error during connection preparation
   */
  private Connection prepareConnection(Connection pConnection) throws SQLException {
    // On failure the raw connection is closed, with close errors ignored, so a half-prepared
    // connection is never handed out, and the cause is rethrown wrapped in SQLException.
    if (mOnConnectCommand != null) {
      try {
        mOnConnectCommand.executeConnectionPreparationCommand(pConnection);
      }
      catch(Exception pExc) {
        try { pConnection.close(); } catch (Exception pInnerExc) { }
        throw new SQLException(pExc);
      }
    }

    // Always wrap the connection in a proxy, even when there is no On Disconnect command
    InvocationHandler handler = new OnDisconnectCommandExecutionHandler(pConnection, mOnDisconnectCommand);
    // The proxy implements only Connection, so callers cannot cast the result to a driver-specific
    // connection class.
    return (Connection) Proxy.newProxyInstance(ODIRuntimeClassLoaderUtil.getClassLoaderForDriverLoading(),
                                               new Class[]{Connection.class},
                                               handler);
  }

  @Override
  public boolean equals(Object obj) {
    // Equality is by identity of the delegate and of both command objects, so two adapters built
    // separately over the same data source are not equal.
    if (obj!=null && obj instanceof OnConnectOnDisconnectDataSourceAdapter){
      OnConnectOnDisconnectDataSourceAdapter cpa = (OnConnectOnDisconnectDataSourceAdapter)obj;
      return getTargetDataSource() == cpa.getTargetDataSource() &&
           mOnConnectCommand==cpa.mOnConnectCommand && 
           mOnDisconnectCommand==cpa.mOnDisconnectCommand;
    }
    return false;
  }
  

  @Override
  public int hashCode() {
    // The hash is built by concatenating the decimal hash codes into a string and hashing that,
    // e.g. 12 and 345 give the hash of "12345"; null commands add nothing.
    String hashcodeStr = ""+getTargetDataSource().hashCode();
    if (mOnConnectCommand!=null){
      hashcodeStr = hashcodeStr+mOnConnectCommand.hashCode();
    }
    if (mOnDisconnectCommand!=null) {
      hashcodeStr = hashcodeStr+mOnDisconnectCommand.hashCode();
    }
    return hashcodeStr.hashCode();
  }

  /**
   * The transaction label is pushed into both commands and used when they run.
   */
  public void setCurrentTransaction(String currentTransaction) {
    if (mOnConnectCommand!=null){
      mOnConnectCommand.setCurConnectionTransaction(currentTransaction);
    }
    if (mOnDisconnectCommand!=null) {
      mOnDisconnectCommand.setCurConnectionTransaction(currentTransaction);
    }
  }

  private OnConnectOnDisconnectCommand getOnConnectCmd(final SnpConnect pConnect,
                                                       final OdiInstance pOdiInstance) {
    OnConnectOnDisconnectCommand onConnectCmd = null;
    // A command object exists only if the On Connect text is non-empty.
    if (!SnpsStringTools.isEmpty(pConnect.getOnConCmd())) {
      // 0 selects the On Connect command
      onConnectCmd =
          new OnConnectOnDisconnectCommand(0, pConnect, pOdiInstance);
    }

    return onConnectCmd;
  }

  private OnConnectOnDisconnectCommand getOnDisconnectCmd(final SnpConnect pConnect,
                                                          final OdiInstance pOdiInstance) {
    OnConnectOnDisconnectCommand onDisconnectCmd = null;
    if (!SnpsStringTools.isEmpty(pConnect.getOnDcnCmd())) {
      // 1 selects the On Disconnect command
      onDisconnectCmd =
          new OnConnectOnDisconnectCommand(1, pConnect, pOdiInstance);
    }

    return onDisconnectCmd;
  }

  /**
   * A {@link InvocationHandler} for the proxy created in the {@link #prepareConnection(Connection)} function.
   */
  private class OnDisconnectCommandExecutionHandler implements InvocationHandler {
    private Connection mTarget;
    private OnConnectOnDisconnectCommand mCmdOnDisconnect;

    public OnDisconnectCommandExecutionHandler(Connection pTarget,
                                               OnConnectOnDisconnectCommand pCmdOnDisconnect) {
      this.mTarget = pTarget;
      this.mCmdOnDisconnect = pCmdOnDisconnect;
    }

    @Override
    public Object invoke(final Object pProxy, final Method pMethod, final Object[] pArgs) throws Throwable {
      // Special case - equality is identity of the proxy
      if (pMethod.getName().equals("equals")) {
        // pArgs[0] is compared to the proxy, not the target, so the proxy never equals the raw
        // connection it wraps.
        return (pProxy == pArgs[0] ? Boolean.TRUE : Boolean.FALSE);
      }
      // Special case - when another object tries to get the hash code
      else if (pMethod.getName().equals("hashCode")) {
        // This is the handler's own hashCode, not the target connection's.
        return new Integer(hashCode());
      }
      else if (pMethod.getName().equals("commit")) {
        // in auto-commit mode there is nothing to commit, so the call is skipped
        if (mTarget.getAutoCommit()) return void.class;
      }
      else if (pMethod.getName().equals("rollback")) {
        // in auto-commit mode there is nothing to roll back, so the call is skipped
        if (mTarget.getAutoCommit()) return void.class;
      }
      else if (pMethod.getName().equals("close")) {
        // The On Disconnect command runs on the still-open target before it is closed; if it
        // fails, the target is still closed and the error then propagates.
        if (mCmdOnDisconnect !=null) {
          try {
            this.mCmdOnDisconnect.executeConnectionPreparationCommand(this.mTarget);
          } catch (RuntimeException pRtExc) {
              // close the connection anyway, then rethrow the exception
              pMethod.invoke(mTarget, pArgs);
              throw pRtExc;
          } catch (Exception pExc) {
            // close the connection anyway, then rethrow the exception
            pMethod.invoke(mTarget, pArgs);
            throw new SQLException(pExc);
          }
        }
      }

      try {
        // Unwrapping InvocationTargetException makes callers see the driver's own SQLException
        // rather than a reflection wrapper.
        return pMethod.invoke(mTarget, pArgs);
      }
      catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    }
  }
}
