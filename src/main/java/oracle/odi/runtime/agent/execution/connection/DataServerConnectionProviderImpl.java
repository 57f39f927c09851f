/*
 * Supplies DwgConnectConnection objects to a running session by delegating each get and return to
 * a SessionConnectionPool. Each call uses the serial train's current connection context. Connect
 * ids are qualified with the session number before they reach the pool, so the same connect id in
 * two sessions maps to different pool entries. The provider passes itself to the pool as the
 * creator, and it inherits its connection-building code from DwgConnectConnectionCreatorImpl.
 */
package oracle.odi.runtime.agent.execution.connection;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.SessionConnectionPool;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.interpreter.SessionScriptingManager;

public class DataServerConnectionProviderImpl extends DwgConnectConnectionCreatorImpl implements IDataServerConnectionProvider,
  IDataServerConnectionCreator
{
  /*========= Member =========*/
  private SessionConnectionPool           mSessConnPool;
  private SessionScriptingManager         mSessScriptingManager;
  private SessionExecutor.SerialTrain     mSerialTrain;

  /*========= Constructor =========*/
  public DataServerConnectionProviderImpl(OdiInstance pOdiInstance, ISessionContext pSessContext, SessionConnectionPool pSessConnPool, SessionExecutor.SerialTrain pTrain,
                                          SessionScriptingManager pSessScriptingManager)
  {
    // The third superclass argument is passed as null; the context and instance go to the
    // inherited creation code.
    super(pOdiInstance, pSessContext, null);
    mSessConnPool = pSessConnPool;
    mSessScriptingManager = pSessScriptingManager;
    mSerialTrain = pTrain;
  }

  /*========= Methods =========*/
  /*
   * Overriden Methods
   */
  public void returnDwgConnectConnection(DwgConnectConnection pConn, String pTransactionId, boolean pReturnedByScriptingCode)
  {
    // Qualifies the id the same way as the get methods, so a returned connection matches the key
    // it was obtained under.
    pTransactionId = getFQTransactionId(pTransactionId);
    mSessConnPool.returnDwgConnectConnection(mSerialTrain.getCurrentConnCtx(), pConn, pTransactionId, pReturnedByScriptingCode);
  }

  public DwgConnectConnection getSrcDwgConnectConnection(SnpConnect pSnpConnect, String pConnectId, boolean pScriptingConnection)
      throws SQLException, Exception
  {
    String transactionId = getFQTransactionId(pConnectId);
    // Passes itself as an IDataServerConnectionCreator, so the pool can build connections through
    // the inherited creation methods.
    return mSessConnPool.getDwgConnectConnection(this, mSerialTrain.getCurrentConnCtx(), pSnpConnect, transactionId, pScriptingConnection);
  }

  @Override
  public DwgConnectConnection getTgtDwgConnectConnection(SnpConnect pSnpConnect, String pConnectId, boolean pScriptingConnection)
      throws SQLException, Exception
  {
    // Same path as the source variant; the pool does not distinguish source from target here.
    String transactionId = getFQTransactionId(pConnectId);
    return mSessConnPool.getDwgConnectConnection(this, mSerialTrain.getCurrentConnCtx(), pSnpConnect, transactionId, pScriptingConnection);
  }

  private String getFQTransactionId(String pConnectId)
  {
    // For session 42 and connect id "T1" the key is "42 - T1"; an empty id is returned as is,
    // without the session prefix.
    return SnpsStringTools.isEmpty(pConnectId) ? pConnectId : mSession.getSessNo() + " - " + pConnectId;
  }
}
