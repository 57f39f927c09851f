package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsSortedVector;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import oracle.odi.agent.debugfwk.DebugSessionObserver;
import oracle.odi.agent.debugfwk.ISessionExecutionCallback;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.dms.DMSSensorManager;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.query.ISequence;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputSequences;
import oracle.odi.query.InputVariables;
import oracle.odi.query.SequenceDwgBridgeImpl;
import oracle.odi.query.VariableDwgBridgeImpl;
import oracle.odi.runtime.agent.AuthenticationUser;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.event.ExecutionEventDispatcher;
import oracle.odi.runtime.agent.execution.event.IStepEventCallback;
import oracle.odi.runtime.agent.execution.event.SequenceTracker;
import oracle.odi.runtime.agent.execution.event.VariableTracker;
import oracle.odi.runtime.agent.execution.interpreter.SessionScriptingManager;
import oracle.odi.runtime.agent.execution.interpreter.SessionTaskCodeInterpreter;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator
{

  /**
   *  Message used when a variable passed as parameter is unknown.
   */
  protected final static String MSG_UNKN_VARPARAM = ErrorMessageUtils.buildErrorMessage(
      "oracle/odi/domain/resources/messages", Locale.getDefault(),
      "La_variable_sp00e9cifi00e9e_en_p");

  /**
   * The session which is executed
   */
  private SnpSession session;
  /**
   * The blue print of the session to execute
   */
  private SessionBluePrint sb;

  /**
   * The information of the current sessions running on this agent
   */
  private ISessionInformation sessInfo;

  private boolean mLastExecutionRestarted;

  private IAgentDebugService debugService;

  /**
   * Stays 0 when the session runs in clean-up mode, since the sensor is never started then.
   */
  private long dmsExecStartTime = 0;

  boolean sessionEnd;

  /**
   * Session execution lock
   */
  private ReentrantLock execLock = new ReentrantLock();

  private DebugSessionObserver sessionDebugObserver;

    private long TimeStart;

    private int nbRetry;

    /**
   * Current session variables configuration information
   */
  private SnpsSortedVector<SnpVarSess> VarLst;
  /**
   * Each entry is a pair {variable name, value}; null when no values were passed.
   */
  private Vector<String[]> varValuesPassedOnRequest;


  private ExecutionEventDispatcher mStepExecEventDispatcher;

  /**
   * Current state values
   */
  private long stepExecutionOrder = 0;
  /**
   * Null when the master repository timestamp could not be read.
   */
  private String mrepoTimestamp;

  /**
   * Last executed Step
   */
  private SessionStep lastStep;

  /**
   *  The current authenticated user
   */
  private AuthenticationUser currentAuthenticationUser;

  /**
   * Tab of the cleanedUp Steps for this sessions
   */
  private Stack<SessionStep> m_CleanUpSteps = null;

  /**
   * Intepretor to use to execute a task code
   */
  private SessionTaskCodeInterpreter sessTaskCodeInterpretor;

  private SessionScriptingManager sessScriptingManager;

  /**
   * Sequence Values
   */
  private Vector<SnpSeqSess> seqLst;

  /**
	* The instrumenter bound to this session
	*/
  private ISessionInstrumenter sessionInstrumenter;

	/**
	* Contain the instrumentation keywords
	*
	*/
	private String keywordsForInstrumentation;

  /**
 	* Set the number of saved containers for this session
 	*
 	*@param nbChild number of saved containers for this session
 	*
 	*/
 	
  @Override
  public void setNbChildRun(DbInt nbChild)
  {
      session.setNbChildRun(nbChild);
  }

  /**
   * Returns the code interpretor executing the task
   *
   * @return the code interpretor executing the task
   */
  public SessionTaskCodeInterpreter getCodeInterpretor()
  {
     return sessTaskCodeInterpretor;
  }
  /**
   * Returns the ScriptingManager executing the task
   *
   * @return the ScriptManager executing the task
   */
  public SessionScriptingManager getScriptingManager()
  {
     return sessScriptingManager;
  }

  /**
   * Change the isolation level.
   *
   * @param pDwgConnectConnection the connection to which to change the isolation level,
   *                       connecting it first
   * @param isolationLevel the new level
   * @exception SQLException The SQLException
   */
  @Override
  public void changeIsolationLevel(
      DwgConnectConnection pDwgConnectConnection, String isolationLevel)
    throws SQLException
  {
    SnpsConnection snpsConn = pDwgConnectConnection.getConnectConnection();
    // The connection is connected first so the isolation change has an open connection to act on.
    snpsConn.connect();
    snpsConn.changeIsolationLevel(isolationLevel);
  }

  /**
   * Records the last executed step.
	 */
  private void setLastStep(SessionStep sessStep)
  {
    lastStep = sessStep;
  }

  /**
   * @return the StepEventDispatcher used for this session
   */
  private IStepEventCallback getStepEventDispatcher()
  {
    return mStepExecEventDispatcher;
  }

  /**
   * @return An object the represent the current user
   */
  @Override
  public AuthenticationUser getCurrentAuthenticationUser()
  {
    return currentAuthenticationUser;
  }

  @Override
  public String getUserName()
  {
    return session.getUserName();
  }

  ISessionExecutionCallback getSessionDebugObserver()
  {
    return sessionDebugObserver;
  }

  /**
   * Return true if the session is stopped
   */
  public boolean isSessionStopped()
  {
    // Stop state is looked up in the shared session information by this session's number.
    return sessInfo.checkSessionToStop(getSessNo().getLongValue());
  }

  /**
   * Return a session stopping information bean informing what kind of stop was triggered.
   * may return null
   */
  public SessionInformationBean.StopSessionInfo getStopSessionInfo()
  {
    return sessInfo.getStopSessionInfo(getSessNo().getLongValue());
  }

  /**
   * Gets the blocking call listener for the current running session.
   *
   * @return  The blocking call listener or null if none set.
   */
  @Override
  public IBlockingCallsListener getBlockingCallsListener()
  {
    return sessInfo.getBlockingCallsListener(getSessNo().getLongValue());
  }

  /**
   * Return true if the session has Tracking Enabled,
   * i.e. if the session log level is 6 or higher.
   */
  @Override
  public boolean isTrackingEnabled()
  {
    // Log level 6 or above enables tracking; lower levels return false.
    return session.getLogLevel().getLongValue() >= 6;
  }

  /**
   * The lock is reentrant, so the owning thread may acquire it again; every acquireLock needs a
   * matching releaseLock on the same thread.
   */
  public void acquireLock()
  {
    execLock.lock();
  }

  public void releaseLock()
  {
    execLock.unlock();
  }
	
	/**
	* Set the bounded instrumenter
	*
	*@param instrumeter ISessionInstrumenter, instrumenter or null if no instrumentation can be bound
	*
	*/
	public void setSessionInstrumenter(final ISessionInstrumenter instrumeter)
	{
		sessionInstrumenter = instrumeter;
	}
	
	/**
	* Return the instrumenter bounded to this session
	*
	*@return ISessionInstrumenter instrumenter or null if no instrumenter bound
	*
	*/
	public ISessionInstrumenter getSessionInstrumenter()
	{
		return sessionInstrumenter;
	}
	
	/**
	* Set the instrumentation keywords
	*
	*@param pKeywordsForInstrumentation the keywords for instrumentation
	*
	*/
	public void setKeywordsForInstrumentation(final String pKeywordsForInstrumentation)
	{
		keywordsForInstrumentation = pKeywordsForInstrumentation;
	}
	
	/**
	* Return the instrumentation keywords
	*
	*@return String the keyword for instrumentation
	*
	*/
	public String getKeywordsForInstrumentation()
	{
		return keywordsForInstrumentation;
	}
	
  /**
   * Initialises the session ready for execution. It sets this session's
   * variables, tracker results flags.
   *
   * @exception SnpsQueryException The SnpsQueryException
   * @exception SQLException The SQLException
   * @exception Exception The Exception
   */
  private  void initSession()
      throws SnpsQueryException, SQLException, Exception
  {
    // Create the event tracking objects for this run
    mStepExecEventDispatcher = new ExecutionEventDispatcher(this);
    // Trackers are registered before the clean-up return so clean-up runs also get them.
    mStepExecEventDispatcher.addStepCallbackHandler(new VariableTracker(mStepExecEventDispatcher));
    mStepExecEventDispatcher.addStepCallbackHandler(new SequenceTracker.SequenceTrackerInitializer(mStepExecEventDispatcher));

    // Clean-up sessions need no further initialization
    if (session.inCleanUpMode())
    {
      return;
    }

    String agentName = session.getAgentName();

    // get master repository timestamp
    try
    {
      // A failure here is only logged; mrepoTimestamp stays null and the DMS sensor still starts
      // with it.
      mrepoTimestamp =
          getOdiInstance().getMasterRepository().getRepositoryTimestamp();
    } catch (Throwable t)
    {
      mrepoTimestamp = null;
      AgentLogger.log(Level.FINE,
                      "An error occurred while getting master repository timestamp", t);
    }

    session.getScenName();
    Long.toString(session.getSessNo().getLongValue());

    // start session execution metric sensor
    dmsExecStartTime = DMSSensorManager.startAgentPhaseEventSensor(
        mrepoTimestamp,
        agentName,
        DMSSensorManager.AgentSensor.agentExecTimer);

    // Init sequences
    initSequences();

    initSessVariables();

    // Initialise the debug functionalities
    if (isDebuggable() && debugService != null &&
        debugService.isEnabled())
    {
      AgentTask t = sessInfo.getRunningTask(session.getSessNo().getLongValue());
      String currSessId = session.getSessNo().toString();
      String pParentSessId =
        session.getParentSessNo().isIsNull() ? null :session.getParentSessNo().toString();
      // The frontal agent takes precedence over the execution agent; when neither is set the name
      // is empty and the URL is null.
      String pAgentName =
        t.getExecutionAgent() == null &&
        t.getFrontalAgent() == null ? "" :
            t.getFrontalAgent() == null ?
              t.getExecutionAgent().getAgentName() : t.getFrontalAgent().getAgentName();
      String agentURL =
          t.getExecutionAgent() == null &&
          t.getFrontalAgent() == null ? null :
              t.getFrontalAgent() == null ?
                t.getExecutionAgent().getAgentUrl() : t.getFrontalAgent().getAgentUrl();
      sessionDebugObserver =
          new DebugSessionObserver(currSessId, pParentSessId,
                                   debugService.getType(), isSuspendFirstStep(),
                                   isBreakOnError());
      debugService.registerSessionObserver(session.getSessNo().toString(),
                                           pParentSessId,
                                           pAgentName, agentURL,
                                           sessionDebugObserver);
      getSessionDebugObserver().onSessionStart(this);

      AgentLogger.log(Level.INFO, "Session in debug mode");
    }

    // Save the session start time (workin repository time) and initialise the
    // session errors counter
    TimeStart = getCurrentWorkRepTime();
    sessionEnd = false;
    // The session errors counter starts at 1 for every execution.
    nbRetry = 1;

    AgentLogger.finer("SnpSession.treatSessionPreTrt");
    session.
      setSessStatus(SnpSession.STATUS_RUNNING_CODE);

    // Clears the return code and error message left by any previous run before the session is
    // saved as running.
    session.setSessRc("0");
    session.setErrorMessage(null);

    // Initialize the session's context.
    session.initContextSnpSession();

    // A session begin time already recorded is kept, so a restart does not reset it.
    if (session.getSessBeg() == null)
    {
      session.setSessBeg(new Timestamp(TimeStart));
    }
    // On restart, step execution numbering continues from the highest id already recorded instead
    // of starting again at 0.
    if (mLastExecutionRestarted)
    {
      stepExecutionOrder = getMaxStepExecutionId();
    }

    currentAuthenticationUser =
        new AuthenticationUser(
            getOdiInstance().getSecurityManager().getCurrentAuthentication());
    updateSession(1);
	
	// Replaces any keywords given through setKeywordsForInstrumentation before this point.
	keywordsForInstrumentation = session.getSessKeywords();
  }

  /**
   * This method build a list of variable to provide them context when resolving expression as expected by internal
   * call of expression evaluator
   *
   * @return the input variables
   * @throws SecurityAccessException
   *
   * @throws Exception
   */
  private InputVariables getInputVariables() throws SecurityAccessException, Exception
  {
    // A null variable list yields an empty InputVariables.
    List<SnpVarSess> lstvar = getVarLst();
    InputVariables inputVariables = new InputVariables();
    if (lstvar != null)
    {
      for (SnpVarSess snpVarSess : lstvar)
      {
        IVariableValue variable = new VariableDwgBridgeImpl(snpVarSess);
        inputVariables.addVariable(variable);
      }
    }

    return inputVariables;
  }

  /**
   * Builds the list of session sequences resolved in the given context.
   * @param pContext the context which must used to resolve sequence object.
   * @return the input sequences
   * @throws SecurityAccessException
   * @throws Exception
   */
  private InputSequences getInputSequences(SessionContext pContext) throws SecurityAccessException, Exception
  {
    // A null sequence list yields an empty InputSequences; each sequence is resolved in pContext.
    List<SnpSeqSess> lstseq = getSeqLst();
    InputSequences inputSequences = new InputSequences();
    if (lstseq != null)
    {
      for (SnpSeqSess snpSeqSess : lstseq)
      {
        ISequence sequence = new SequenceDwgBridgeImpl(snpSeqSess, pContext, this);
        inputSequences.addSequence(sequence);
      }
    }

    return inputSequences;
  }

  /**
   * Returns the session sequences.
   * @return the session sequences
   * @throws SecurityAccessException 
   * @throws Exception 
   */
  @Override
  public Vector<SnpSeqSess> getSeqLst() throws SecurityAccessException, Exception
  {
    return seqLst;
  }

  private SessionStep getCleanUpSteps(SerialTrain pSerialTrain)
                                 throws SQLException, Exception
  {
    IStepNode  cleanUpStep = null;
    SessionStep  cleanUpSessStep = null;
    SnpStepLog currentStepLog = null;
    // Only steps that ended in error and are not yet marked as cleaned up are selected; they are
    // added to the stack in query order.
    String     stepLogRequest = "SESS_NO=:SESS_NO and STEP_STATUS = 'E' "+
                                "and (IS_CLEANED_UP IS NULL OR IS_CLEANED_UP='0') "+
                                "order by  NB_RUN , SESS_NO , NNO";
    int        n              = 0;

    Vector<SnpStepLog> stepLogLst = SnpStepLog.getObjectLst(
        new SnpsParam[] { new SnpsParam(session.getSessNo(), 2,
                                        "SESS_NO") },
        getRepositoryConnection(), getSecurityConnection(),
        getSecurityToken(), stepLogRequest);
 
    m_CleanUpSteps = new Stack<SessionStep>();
  
    n = stepLogLst.size();
    for(int i=0;i<n;i++)
    {
      currentStepLog = (SnpStepLog) stepLogLst.elementAt(i);
      // get the associated step
      cleanUpStep = sb.getStep(currentStepLog.getNno().getLongValue());
        // A logged NNO with no matching step in the blueprint is skipped.
        if(cleanUpStep != null)
        {
            cleanUpSessStep = new SessionStep(pSerialTrain,cleanUpStep);
            cleanUpSessStep.setCleanUpMode(true);
            //to identify session step as restarted
            cleanUpSessStep.setRestartedStep(true); 
            cleanUpSessStep.setRestartedStepRunNumber(currentStepLog.getNbRun().getLongValue());
            // set run number used for actual clean up step execution
            cleanUpSessStep.setNbRun(currentStepLog.getNbRun());
            AgentLogger.log(Level.FINE,
                            "Have found Step to be CleanUp " +
                            currentStepLog.getNno().getLongValue() + " sess=" +
                            currentStepLog.getSessNo().getLongValue());
            m_CleanUpSteps.add(cleanUpSessStep);
        }
    }
    return getNextCleanUpStep();
  }

  private SessionStep getRestartPoint(SerialTrain pSerialTrain)
                               throws SQLException, Exception
  {
    IStepNode  restartStep = null;
    IStepNode tempStep = null;
    SessionStep  restartSessStep = null;
    SnpStepLog currentStepLog = null;
    String     stepLogRequest = "SESS_NO=:SESS_NO and (STEP_STATUS = 'W' or STEP_STATUS='R' or STEP_STATUS = 'E') "+
                                "order by  NB_RUN , SESS_NO , NNO";
    int        n              = 0;

    Vector<SnpStepLog> stepLogLst = SnpStepLog.getObjectLst(
        new SnpsParam[] { new SnpsParam(session.getSessNo(), 2,
                                        "SESS_NO") },
        getRepositoryConnection(), getSecurityConnection(),
        getSecurityToken(), stepLogRequest);

    // Any W, R or E step log means the session ran before, so the start notification is sent only
    // for restarts.
    if(stepLogLst.size() > 0)
    {
        notifyRestart();
    }

    n = stepLogLst.size();
    // Rows come ordered by NB_RUN, SESS_NO, NNO, so the first row matching one of the rules below
    // becomes the restart point and later rows are never examined.
    for (int i = 0; i < n; i++)
    {
      currentStepLog = (SnpStepLog)stepLogLst.elementAt(i);
      //What is the first occurred step not in error
      //--------------------------------------------
      if(!currentStepLog.getStepStatus().equals(SnpSession.STATUS_ERROR_CODE))
      {
        restartStep = sb.getStep(currentStepLog.getNno().getLongValue());
        break;
      }
      else if(isSessionFailedByStopRequest(currentStepLog.getStepRc()))
      {
        restartStep = sb.getStep(currentStepLog.getNno().getLongValue());
        break;
      }
      else
      {
        // an error step without a successor on error is restarted
        tempStep = sb.getStep(currentStepLog.getNno().getLongValue());
        // An error step with an error successor is skipped here, since its error branch has a
        // continuation; one without such a successor must run again.
        if(tempStep != null && tempStep.successor(Status.E) == null)
        {
          restartStep = tempStep;
          break;
        }
      }
    }
    // currentStepLog is still the row that ended the loop, so the restarted step reuses that row's
    // run number.
    if(restartStep != null)
    {
        restartSessStep = new SessionStep(pSerialTrain,restartStep);
        restartSessStep.setRestartedStep(true);
        restartSessStep.setRestartedStepRunNumber(currentStepLog.getNbRun().getLongValue());
        restartSessStep.setNbRun(currentStepLog.getNbRun());
  	}
  	else
  	{
        // With no log rows, or no row giving a step found in the blueprint, execution starts from
        // the first step and is not flagged as restarted.
        restartStep = sb.getFirstStep();
        restartSessStep = new SessionStep(pSerialTrain,restartStep);
    }
    return restartSessStep;
  }

  private void notifyRestart()
  {
    try
    {
      AgentTracker.notify(new OdiSessionMessage(session,
                                                AgentEventKey.
                                                AGENT_RECVD_START_SESS,
                                                getAgentName(),
                                                "" +
                                                session.getSessNo().
                                                getLongValue(),
                                                getRepositoryConnection().
                                                getDefaultConnectDefinition().
                                                getConName(), getContextCode()));
    }
    catch (Exception e)
    {
      AgentLogger.log(Level.FINE, e.getMessage());
    }
  }

/**
 * before session execution, performs the necessary initialization of session variables :
 * --initialize the data structure
 * --manage values passed on session start request
 * @throws java.sql.SQLException
 * @throws Exception
 */
  private void initSessVariables() throws SQLException, Exception
  {
    // Order matters: the list is loaded and initialized, request values are applied on top, and
    // only then is the list attached to the session.
    VarLst = sb.getSnpSb().getSortVarSessList(this);
    initializeVarLst();

    treatSessVariables();

    session.setVarLst(VarLst);
  }

  /**
   * update variables with session variable values
   *
   * @throws Exception
   */
  private void treatSessVariables() throws Exception
  {
    // update with the value passed in the request
    updateVarWithSessVar(varValuesPassedOnRequest);
  }


  /**
   * Used to update session variable values with the values passed as parameters
   * @param pvar array of couples (<Variable Name Full Path>,<Variable value>)
   * @throws Exception
   */
  private void updateVarWithSessVar(Vector<String[]> pvar) throws Exception
  {
    if (AgentLogger.isLoggable(Level.FINER))
    {
      AgentLogger.log(Level.FINER,
                      "SnpSession.updateVarWithSessVar: variables:\n" +
                      pvar);
    }

    // A null request list means no values were passed and leaves every variable as initialized.
    if (pvar != null)
    {
      for (int i = 0; i < pvar.size(); i++)
      {
        int j = 0;
        boolean vfind = false;
        String vname = pvar.elementAt(i)[0];
        String vvalue = (String) pvar.elementAt(i)[1];

        // Names are matched case-insensitively and the first match in VarLst wins, so a later pair
        // for the same name overwrites the value set by an earlier pair.
        while ((!vfind) && (j < VarLst.size()))
        {
          if (vname.toUpperCase().
              equals(VarLst.elementAt(j).getVarName().
                     toUpperCase()))
          {
            // A value the variable's datatype rejects is reported with the value, the name and the
            // datatype, wrapping the original exception.
            try 
            {
              VarLst.elementAt(j).setValue(vvalue);
              vfind = true;
            }
            catch (Exception e)
            {
              String errorMsg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.snpvariable.typeincompatibility", 
                  vvalue, vname, (VarLst.elementAt(j).getVarDatatype())); 

              throw new OdiRuntimeException(errorMsg, e);
            }
          }
          else
          {
            j++;
          }
        }

        // Reached only when the scan ran past the end without a match; an unknown name aborts
        // initialization instead of being ignored.
        if (j >= VarLst.size()&& !vfind)
        {
          throw new Exception(MSG_UNKN_VARPARAM + " : " + vname);
        }
      }
    }
  }
}
