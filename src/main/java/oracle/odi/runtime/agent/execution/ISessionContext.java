package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsSortedVector;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.OnConnectOnDisconnectCommand;
import oracle.odi.runtime.agent.AuthenticationUser;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.event.SequenceTracker;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

/**
 * Interface for Base Behavior of an ISessionContext implementation.
 */
public interface ISessionContext {


  SessionBluePrint getSessionBluePrint();

  /**
   * Get the session number of this session context
   *
   * @return The session number of this session.
   */
  DbInt getSessNo();

  /**
   * Get the offset between the calculated session number
   * and the session number of the session
   *
   * @return The offset between the calculated session number
   * and the session number of the session
   */
  DbInt getSbNo();

  /**
   * Get the session name of this session context
   *
   * @return The session name
   */
  String getSessName();

  /**
   * Get the scenario name associated with this session context
   *
   * @return The scenario name
   */
  String getScenName();

  /**
   * Get the scenario version associated with this session context
   *
   * @return The scenario version
   */
  String getScenVersion();

  /**
   * Get the context code associated with this session context
   *
   * @return The context code
   */
  String getContextCode();

  /**
   * Get the agent name associated with this session context
   *
   * @return The agent name
   */
  String getAgentName();

  /**
   * Get the session start time associated with this session context
   *
   * @return The session start time
   */
  Timestamp getSessBeg();

  /**
   * Get the string containing the current variable values of this session context
   *
   * @return Get the string containing the current variable values of this session context
   */
  String getCurrentVariableValuesString();

  /** Get the user name
   *
   * @return Get the user name
   */
  String getUserName();

  /**
   * Get the global id
   *
   * @return the global id
   */
  String getGlobalId();

  /**
   * @return LogLevel for the session
   */
  DbInt getLogLevel();

  /**
   * May throw while building the context.
   */
  AbstractContext getSessionContext() throws Exception;

  SnpConnect getSnpConnect(String pContextCode, String pLschemaName, String pSchemaName,
                           boolean pIsADataServer) throws Exception;

  /**
   * Connect to the physical schema referenced by pLschema in context pContext
   *
   * @param pLschema  Logical Schema to be used.
   * @param pContext  Context to be used.
   * @return Connect information
   */
  SnpConnect getSnpConnect(String pLschema, String pContext) throws Exception;


  void addExternalConnection(Connection pConnection);

  /**
   * @return The variable list
   */
  SnpsSortedVector<SnpVarSess> getVarLst();

  /**
   * @return The last Step information ( if available )
   */
  ISessionStepContext getLastStep();

  ISessionStepContext getCurrentStep();

  IDwgConnectConnectionCreator getDwgConnectConnectionCreator();

  /**
   *  Change the isolation level of a connection
   *
   * @param pConnection
   * @param pIsolationLevel
   * @throws SQLException
   */
  void changeIsolationLevel(DwgConnectConnection pConnection,
                            String pIsolationLevel) throws SQLException;


  /**
   * @return Get the generic session information associated with the session context
   */
  ISessionInformation getSessionInformation();

  /**
   * Set the NbChildRun field of the session.
   */
  void setNbChildRun(DbInt pNbChildRun);

  /**
   * Set the NbChildOK field of the session.
   */
  void setNbChildOk(DbInt pNbChildOk);

  /**
   * Set the NbChildKO field of the session.
   */
  void setNbChildKo(DbInt pNbChildKo);

  /**
   * Returns the NbChildRun field of the session.
   */
  DbInt getNbChildRun();

  /**
   * Returns the NbChildOK field of the session.
   */
  DbInt getNbChildOk();

  /**
   * Returns the NbChildKO field of the session.
   */
  DbInt getNbChildKo();

  /**
   * Returns the runtime agent
   *
   * @return Returns the runtime agent
   */
  RuntimeAgent getRuntimeAgent();

  /**
   * Gets the agent credential provider
   *
   * @return
   */
  IAgentCredentialProvider getCredentialProvider();

  /**
   * Returns the name of the work repository attached to the session
   *
   * @return The work repository name
   */
  String getWorkRepositoryName();

  /**
   * Tests if this session is a restart of a previous one
   *
   * @return True if the latest execution attempt for this session was a restart
   */
  boolean isLastExecutionRestarted();

  /**
   * Tests if the all tasks should be restarted in the step in error
   *
   * @return True if all tasks of the failed step should be restarted
   */
  boolean isRestartAllTasksInFailedStep();

  /**
   * Tracking is enabled for this repository
   *
   * @return true if the repository allows tracking of session
   */
  boolean isTrackingEnabled();

  boolean isOozieExecution();

  /**
   * Gets the list of master sequences for this session
   */
  Collection<SnpSeqSess> getSeqLst() throws Exception;

  /**
   * Get access to the current sequence tracker for the session.
   *
   * @return
   */
  SequenceTracker getSequenceTracker();

  /**
   * Get the Odi instance
   */
  OdiInstance getOdiInstance();


  /**
   * Get the current authentication user associated with this session
   */
  public AuthenticationUser getCurrentAuthenticationUser();

  long getCurrentWorkRepTime() throws SnpsQueryException,
                                      SQLException, Exception;

  void createConnectionPreparationTaskLog(OnConnectOnDisconnectCommand pCommand) throws Exception;

  SnpSession getSnpSession();

  IBlockingCallsListener getBlockingCallsListener();

  DwgConnectConnection getRepositoryConnection();

  DwgConnectConnection getSecurityConnection();

  DwgSecurityManager getSecurityToken();


  /**
   * Pairs with acquireRepoConnections; worker threads acquire on start and release on exit.
   */
  void releaseRepoConnections();


  /**
   * Called on each worker thread before it uses repository connections.
   */
  void acquireRepoConnections();


  IOdiJobSession getOdiJobSession();
}
