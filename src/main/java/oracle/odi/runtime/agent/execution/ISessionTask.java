package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.snpreference.SnpReference;
import com.torrorix.security.DwgSecurityManager;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Task context for Interfaces in the agent This provides task context
 * information on which the agent task execution can hang there data
 */
public interface ISessionTask {

  /**
   * Gets if the "Default Commit" was checked. Used for Transaction Management.
   */
  String getDefIndCommit();

  /**
   * Returns the exe CHANNEL of the task. This is used to determine how the
   * command is to be sent.
   */
  String getExeChannel();

  /**
   * returns the logical schema of the source connection.
   */
  String getColLschemaName();

  /**
   * Returns the context of the source.
   */
  String getColContextCode();

  /**
   * returns the logical schema of the target connection. Used for interfaces,
   * procedures and olap targets
   */
  String getDefLschemaName();

  /**
   * returns the context code used for the target physical schema. Used for
   * interfaces, procedures and olap targets
   */
  String getDefContextCode();

  SnpSessTaskLog getCurrentSessTaskLog();

  /**
   * Returns the log counter indicator of the task.
   */
  String getIndLogNb();

  /**
   * This returns if the system should insert the final command that
   * invalidates the logs for a certain step.
   */
  String getIndLogFinalCmd();


  void setStatus(Status pStatus);

  void setErrorMessage(String pErrorMessage);

  void setReturnCode(String pReturnCode);

  DwgConnectConnection getTgtConnection();

  /**
   * pSynchronous chooses whether to wait for the command to finish.
   */
  void executeOdiCommand(String pCommand, boolean pSynchronous) throws Exception;

  DwgConnectConnection getRepositoryConnection();

  DwgConnectConnection getSecurityConnection();

  DwgSecurityManager getSecurityToken();


  /**
   * Evaluates pCode in the given language and returns the resulting text.
   */
  String codeInterpretation(String pCode, String pLanguage) throws Exception;

  SnpReference getSnpReference();

  void scripting(String pScriptLanguage, String pScript) throws Exception;

  void treatSourceSQLException(SQLException pException);

  void treatTargetSQLException(SQLException pException);
  
  void treatBadRowsFileCollect(SQLWarning pWarn, boolean pIsCollect, long pRowSkipped)
    throws SQLException, SecurityAccessException;

  String getMaxErrPrct();

  /**
   * Stores the summary text for this task's log.
   */
  void setExecutionSummary(String pSummary);

  public String getExecutionSummary();
  
}
