package oracle.odi.runtime.agent.execution;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.graphical.userparam.SnpsUserParam;
import com.torrorix.graphical.userparam.SnpsUserParamList;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringTools;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.datasource.dwgobject.support.OnConnectOnDisconnectCommand;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputVariables;
import oracle.odi.query.SubstitutionHelper;
import oracle.odi.query.VariableDwgBridgeImpl;
import oracle.odi.query.VariableValueGetter;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;

public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator
{
  // This is the session blue print.
  private SessionBluePrint            sb;
  // This is the agent's session information.
  private ISessionInformation         sessInfo;
  // This is the current job's session (if applicable).
  private IOdiJobSession              mJobSession;
  // This is the time when the session was created/started
  private long                        sessionCreationTime;
  // The security connection is thread specific
  private ThreadLocal<DwgConnectConnection> SecurityConnection = new ThreadLocal<DwgConnectConnection>();  
  // This set contains all threads that are currently executing this session.
  private Set<Thread>                 mSessionExecutionThreads = new HashSet<Thread>();
  // The sequences of the session.
  private Vector<SnpSeqSess>          seqLst;
  // The first failure of the session; null while the session has not failed.
  private FailureInfo               firstFailure;
  // The session instrumenter for registering with a DB Layer
  private ISessionInstrumenter        sessionInstrumenter;
  // The keywords we use for instrumentation. Initialized by a ISessionInstrumenter implementation.
  private String                      keywordsForInstrumentation;
  // Temporary objects will have unique names during use.
  private boolean mUseUniqueTemporaryObjectNames           = false;


  /**
   * Creates and inserts a task for an on-connect or on-disconnect command.
   */
  private SnpSessTask createConnectionPreparationTask(OnConnectOnDisconnectCommand conPreparationCmd) throws Exception
  {
    // Get a session step.
    SnpSessStep sessStep = createOrGetConnectionPreparationStep(conPreparationCmd);
    // Make a new task
    SnpSessTask conCmdSessTask = new SnpSessTask(getSecurityToken());
    // Copy critical session information.
    conCmdSessTask.setRepositoryConnection(getRepositoryConnection());
    // The task uses the same repository, security connection and session number as this session so
    // that its insert lands in this session.
    conCmdSessTask.setSecurityConnection(getSecurityConnection());
    conCmdSessTask.setSessNo(getSessNo());
    // Copy the step number
    conCmdSessTask.setNno(sessStep.getNno());
    // Task type is "O" for preparation phase 0, "D" otherwise.
    conCmdSessTask.setTaskType(conPreparationCmd.getPreparationPhase() == 0? "O": "D");

    // Create new scenTaskNo
    conCmdSessTask.setScenTaskNo(new DbInt(getNextConnectionPreparationTaskId(sessStep), false));

    // Copy other information from the command.
    conCmdSessTask.setDefTxt(conPreparationCmd.getCommandTxt(), null, null);
    conCmdSessTask.setTaskName1(conPreparationCmd.getConnectionName());
    // Without an originating session task the step and task names are empty strings, not null.
    conCmdSessTask.setTaskName2(conPreparationCmd.getSessTask() == null ? "" : conPreparationCmd.getSessTask().getSessStep().getStepName());
    conCmdSessTask.setTaskName3(conPreparationCmd.getSessTask() == null ? "" : conPreparationCmd.getSessTask().getTaskName3());
    conCmdSessTask.setDefConName(conPreparationCmd.getConnectionName());
    try
    {
      // Re-formatting the parsed int normalises the label, so "07" becomes "7"; a label that does
      // not parse, including one with spaces, leaves the connect id unset.
      conCmdSessTask.setDefConnectId("" + Integer.parseInt(conPreparationCmd.getApplicableTransactionLabel()));
    }
    catch(Exception e)
    {
      // ignored: the transaction label is not numeric.
    }
    
    // Commit, error handling etc.
    conCmdSessTask.setDefIndCommit(conPreparationCmd.isCommit()?"1":"0");
    conCmdSessTask.setIndErr(conPreparationCmd.isIgnoreError()?"1":"0");
    
    // This runs after the label parse, so a numeric transaction id replaces any connect id taken
    // from the transaction label.
    if (conPreparationCmd.getCurConnectionTransaction() != null)
    {
      String txnId = null;
      // When the label has no '-', indexOf gives -1 and substring(0) keeps the whole string; "T-3"
      // yields "3" and "12" stays "12".
      int index = conPreparationCmd.getCurConnectionTransaction().indexOf('-');
      txnId = conPreparationCmd.getCurConnectionTransaction().substring(index + 1).trim();
      
      // Filter non-numeric transactions
      try
      {
        // Only a value that parses as an int becomes the connect id; anything else leaves the
        // earlier connect id in place.
        Integer.parseInt(txnId);
        conCmdSessTask.setDefConnectId(txnId);
      }
      catch (NumberFormatException e) {}
    }
    
    // Insert the task in the repository.
    conCmdSessTask.insert();
    return conCmdSessTask;
  }

  /**
   * Returns the next task number for the given step, based on the number of tasks already in that step of the session.
   */
  private long getNextConnectionPreparationTaskId(SnpSessStep sessStep) throws SnpsQueryException, SQLException
  {
    SnpsQuery qry = new SnpsQuery();
    long taskCount = 0;
    
    try
    {
      qry.setDbConnection(getRepositoryConnection().getConnectConnection());
      // The count is taken before this task is inserted, so the new task is not counted; insert
      // must follow this call or two tasks could get the same number.
      qry.setSqlTxt("SELECT COUNT(*) FROM SNP_SESS_TASK WHERE SESS_NO=:SESS_NO AND NNO=:NNO");
      qry.addParam(getSessNo(), Types.NUMERIC, "SESS_NO");
      qry.addParam(sessStep.getNno(), Types.NUMERIC, "NNO");
      ResultSet rs = qry.executeQuery();
      if (rs.next())
      {
        taskCount = rs.getLong(1);
      }
    }
    finally
    {
      // The query is closed even when execution or reading fails.
      qry.close();
    }

    // Return count of tasks in this step + 1
    return taskCount + 1;
  }

  /**
   * This replaces all variables in the connection's strings by their value.
   */
  private void replaceVars(SnpConnect pSnpConnect, SnpsSortedVector<SnpVarSess> pVariables)
  {
    pSnpConnect.getJavaUrl();
    
    // We use a helper class which will do the substitution for us.
    SubstitutionHelper helper = new SubstitutionHelper();
    InputVariables inputVariables = new InputVariables();
    // With no variables the helper stays empty and the strings are written back unchanged.
    if(pVariables != null)
    {
      for (SnpVarSess snpVarSess:pVariables)
      {
        IVariableValue variable = new VariableDwgBridgeImpl(snpVarSess);
        inputVariables.addVariable(variable);
      }
    }
    
    // init the substitution helper with the current values, enclose the variable name into hash
    // because the helper will consider them as plain text unless decorated with "#" ...
    Iterator<String> strIterator = inputVariables.getVariableNames(). iterator();
    while (strIterator.hasNext())
    {
      String name = strIterator.next();
      IVariableValue var = inputVariables.getVariable(name);
      // Keys carry a leading "#" because only "#"-decorated names are substituted; a variable
      // named V replaces "#V".
      helper.put("#" + name, new VariableValueGetter(var));
    }
    
    // We set the connection editable because we set the incoming variables
    // This is temporary.
    boolean initValue = pSnpConnect.isEditable();
    try
    {
      pSnpConnect.setEditable(true);
      pSnpConnect.setJavaUrl(helper.getSubstitutedText(pSnpConnect.getJavaUrl()));
      pSnpConnect.setJavaDriver(helper.getSubstitutedText(pSnpConnect.getJavaDriver()));
      pSnpConnect.setJndiUrl(helper.getSubstitutedText(pSnpConnect.getJndiUrl()));
      pSnpConnect.setUserName(helper.getSubstitutedText(pSnpConnect.getUserName()));
      pSnpConnect.setPass(helper.getSubstitutedText(pSnpConnect.getPass()));
    }
    finally
    {
      pSnpConnect.setEditable(initValue);
    }
  }

  /**
   * See ISessionContext.acquireRepoConnections(). Both repositories are opened.
   */
  @Override
  public void acquireRepoConnections()
  {
    // Each connection is opened only when missing, so calling this again keeps existing
    // connections.
    if (getSecurityConnection()== null)
    {
      DwgConnectConnection masterRepoConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(getOdiInstance().getMasterRepository(), true);
      setSecurityConnection(masterRepoConn);
    }
      
    if (getRepositoryConnection() == null)
    {
      // The work repository connection is opened from the master connection held for the current
      // thread, so the master connection must be set first.
      DwgConnectConnection workRepoConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(SecurityConnection.get(), getOdiInstance().getWorkRepository(), true);
      setRepositoryConnection(workRepoConn);
    }
  }
  
  /**
   * See ISessionContext.releaseRepoConnections(). Both repositories are closed.
   */
  @Override
  public void releaseRepoConnections()
  {
    if (getSecurityConnection() != null)
    {
      getSecurityConnection().getConnectConnection().disconnect();
    }
    
    if (getRepositoryConnection() != null)
    {
      getRepositoryConnection().getConnectConnection().disconnect();
    }
    
    // The two repository connections will be cleared.
    clearRepositoryConnection();
    clearSecurityConnection();
  }
  
  /**
   * Loads the sequences of the session and sets the current context on each of them.
   */
  private void initSequences() throws Exception
  {
    // The list is replaced on each call, and every sequence is bound to the current context before
    // it is used.
    seqLst = sb.getSnpSb().getSeqSessList(this);
    for (SnpSeqSess seq: seqLst)
    {
      seq.setCurrentContext(getContextCode());
    }
  }
  
  /**
   * This class holds a task that has failed, together with its log and the error.
   */
  class ErroredTask
  {
    private SnpSessTask    m_Task;
    private SnpSessTaskLog m_TaskLog;
    private Throwable      m_Throw;

    public ErroredTask(SnpSessTask pTask, SnpSessTaskLog pTaskLog, Throwable pThrow)
    {
      m_Task = pTask;
      m_TaskLog = pTaskLog;
      m_Throw = pThrow;
    }

    @Override
    public String toString()
    {
      // The log must be non-null here, because its scenario task number is read without a check.
      return m_TaskLog.getScenTaskNo().getLongValue() + " : " + m_Throw;
    }

  }

  /**
   * Indicates that the session state allow other tasks to be started.
   * @return true if able to start other tasks (not in error state).
   */
  public boolean canStartNewTasks()
  {
    acquireLock();
    try
    {
      // A recorded failure stops new tasks from starting until it is reset.
      return firstFailure == null;
    }
    finally
    {
      releaseLock();
    }
  }

  private void setFirstFailure(FailureInfo pFailedTask)
  {
    acquireLock();
    try
    {
      // Only the first failure is kept; later failures are ignored until resetFirstFailure clears
      // it.
      if (this.firstFailure == null)
      {
        this.firstFailure = pFailedTask;
      }
    }
    finally
    {
      releaseLock();
    }
  }
  
  private void resetFirstFailure()
  {
    acquireLock();
    try
    {
      this.firstFailure = null;
    }
    finally
    {
      releaseLock();
    }
  }
  
  /**
   * Returns the first failed task node. Can be null.
   * @return first failed task node
   */
  public ITaskNode getFirstFailedTaskNode()
  {
    acquireLock();
    try
    {
      return this.firstFailure != null ? this.firstFailure.getFailedTaskNode() : null;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns the first clean-up task found depth-first under the given node (the node itself included), or null.
   */
  private TaskNode getNextCleanUpTask(TaskNode pRoot)
  {
    // A node that is itself clean-up is returned before its children are searched; children that
    // are not TaskNode are skipped along with their subtrees.
    if (pRoot.isCleanUp())
    {
      return pRoot;
    }
    if (pRoot.getChildren() != null)
    {
      for (IExecNode n : pRoot.getChildren())
      {
        if (n instanceof TaskNode)
        {
          TaskNode nextCandidate = getNextCleanUpTask((TaskNode) n);
          // The first match in child order wins, so earlier siblings take precedence over later
          // ones.
          if (nextCandidate != null)
          {
            return nextCandidate;
          }
        }
      }
    }
    return null;
  }

  /**
   * Reports the end of the session and its final status to the agent statistics.
   */
  private void updateAgentStatisticsMetrics(Status pSessStatus)
  {
    sessInfo.sessionEnded(getSessNo().getLongValue());
    // Every status reports the session end; only M, D and E also update the warning, success or
    // failure counters.
    if (pSessStatus == Status.M)
    {
      sessInfo.sessionExecutedWithWarning(sessionCreationTime);
    }
    else if (pSessStatus == Status.D)
    {
      sessInfo.sessionExecuted(sessionCreationTime);
    }
    else if (pSessStatus == Status.E)
    {
      sessInfo.sessionFailed();
    }
  }

  /**
   * Creates an authentication from the agent credential, running as the current user if the credential requires it.
   * Security checks are disabled on the returned authentication.
   */
  private Authentication createAuthentication()
  {
    Authentication auth = null;
    IAgentCredential cred = getCredentialProvider().getCredential();
    // The current user is read before the credential is used, so a run-as authentication acts on
    // behalf of whoever is running now.
    String currentUser = getOdiInstance().getSecurityManager().getCurrentAuthentication().getUserName();
    if (cred.isRunAsStrategy())
    {
      auth = getOdiInstance().getSecurityManager().createAuthentication(cred.getOdiUser(), cred.getOdiPassword(), currentUser);
    }
    else
    {
      auth = getOdiInstance().getSecurityManager().createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
    }
    ((InternalAuthentication) auth).setSecurityCheckDisabled(true);
    return auth;
  }

  /**
   * Instruments the repository connection for the given instrumentation type, if instrumentation is enabled.
   */
  private void doInstrument(ISessionInstrumenter.SessionInstrumentType pInstrType)
  {
    // The returned keywords are stored and passed to the next call, so each instrumentation type
    // builds on the previous one.
    if (null != sessionInstrumenter && sessionInstrumenter.isInstrumentationEnabled())
    {
      keywordsForInstrumentation = sessionInstrumenter.doInstrument(getRepositoryConnection().getConnectConnection().getdBConnection(),
                                                          pInstrType.instrumentTypeString(),
                                                          keywordsForInstrumentation);
    }
  }

  /**
   * Adds the executing thread in the session executions list.
   */
  public void addSessionExecutionThread()
  {
    // The set is locked because several threads executing this session add and remove themselves.
    synchronized (mSessionExecutionThreads)
    {
      mSessionExecutionThreads.add(Thread.currentThread());
    }
  }

  /**
   * Removes the executing thread from the session executions list.
   */
  public void removeSessionExecutionThread()
  {
    synchronized (mSessionExecutionThreads)
    {
      mSessionExecutionThreads.remove(Thread.currentThread());
    }
  }
  
  /**
   * Checks whether every task should be rolled back upon step failure.
   */
  private boolean isRollBackAllTransactionsOnStepFailure() throws SQLException, Exception
  {
    boolean rollbackAllTransOnStepFailure = false;  
    try
    {
      String sRollbackAllTransOnStepFailure = null;    
      // get value of ROLLBACK_TRANS_ON_STEP_FAILURE parameter, which defaults to false
      if (isInternalExecution())
      {
        // Internal executions read the user parameter; a missing parameter leaves the value null,
        // which resolves to false.
        SnpsUserParam userParam = SnpsUserParamList.getInstance().getUserParam("ROLLBACK_TRANS_ON_STEP_FAILURE");
        if (userParam != null)
          sRollbackAllTransOnStepFailure = userParam.getValue();
      }
      else
      {
        // Other executions read the agent property from the repository using the current
        // connections.
        sRollbackAllTransOnStepFailure = SnpAgent.getPropertyForAgent(getAgentName(),
                                                "ROLLBACK_TRANS_ON_STEP_FAILURE",
                                                getRepositoryConnection(), getSecurityConnection(),
                                                getSecurityToken());
      } 
        
      rollbackAllTransOnStepFailure = SnpsStringTools.getBoolean(sRollbackAllTransOnStepFailure, false);
    }
    catch (SnpsInexistantObjectException e)
    {
      // A missing agent property is only logged at FINE, and the step-failure rollback stays off.
      AgentLogger.log(Level.FINE, "Error getting value for ROLLBACK_TRANS_ON_STEP_FAILURE", e);
    }
    return rollbackAllTransOnStepFailure;
  }
  
  /** 
   * @return ODI Job Session identified as current session if available.
   */
  @Override
  public IOdiJobSession getOdiJobSession()
  {
    return mJobSession;
  }
  
  /**
   * Checks whether every temporary object should have a unique name to avoid conflicts between threads.
   */
  private boolean getUseUniqueTemporaryObectNames() throws SQLException, Exception
  {
    boolean useUniqueTemporaryObjectNames = false;  
    try
    {
      String sUseUniqueTemporaryObjectNames = null;    
      // get value of USE_UNIQUE_TEMPORARY_OBJECT_NAMES parameter
      if (isInternalExecution())
      {
        SnpsUserParam userParam = SnpsUserParamList.getInstance().getUserParam("USE_UNIQUE_TEMPORARY_OBJECT_NAMES");
        if (userParam != null)
          sUseUniqueTemporaryObjectNames = userParam.getValue();
      }
      else
      {
        sUseUniqueTemporaryObjectNames = SnpAgent.getPropertyForAgent(getAgentName(),
                                                                    "USE_UNIQUE_TEMPORARY_OBJECT_NAMES",
                                                                    getRepositoryConnection(), getSecurityConnection(),
                                                                    getSecurityToken());
      } 
        
      useUniqueTemporaryObjectNames = SnpsStringTools.booleanValue(sUseUniqueTemporaryObjectNames);
    }
    catch (SnpsInexistantObjectException e)
    {
      // A missing agent property is only logged at FINE, and unique names stay off.
      AgentLogger.log(Level.FINE, "Error getting value for USE_UNIQUE_TEMPORARY_OBJECT_NAMES", e);
    }
    return useUniqueTemporaryObjectNames;
  }

  /**
   * Returns whether temporary objects should have unique names to avoid any conflict between threads/instances executing this session.
   */
  protected boolean isUseUniqueTemporaryObjectNames()
  {
    return mUseUniqueTemporaryObjectNames;
  }
  
}
