/*
 * Declares how session code obtains source and target DwgConnectConnections by connect id and
 * returns them, noting whether scripting code did the return.
 */
package oracle.odi.runtime.agent.execution.connection;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;

import java.sql.SQLException;

public interface IDataServerConnectionProvider
{
  /**
   * The customizer's proxy close calls this with true for the scripting flag.
   */
  public void returnDwgConnectConnection(DwgConnectConnection pConn, String pTransactionId, boolean pReturnedByScriptingCode);

  public DwgConnectConnection getSrcDwgConnectConnection(SnpConnect pSnpConnect, String pConnectId, boolean pScriptingConnection) throws SQLException,
    Exception;

  public DwgConnectConnection getTgtDwgConnectConnection(SnpConnect pTgtConnectCode, String pConnectId, boolean pScriptingConnection)
    throws SQLException, Exception;
}
