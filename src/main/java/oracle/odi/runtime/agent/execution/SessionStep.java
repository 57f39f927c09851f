package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpRtBrp;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.dwg.dbobj.SnpsTooMuchErrorException;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionStep;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;

/**
 * A session step 'executor'.
 */
public class SessionStep implements IExecInfo, ISessionStepContext, IDebuggableSessionStep
{
    static private String WHERE_CLAUSE_GET_RESTARTED_STEP_TASKS =
        "SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN order by SCEN_TASK_NO";


    /** The step node in the session execution model of this step. */
    private IStepNode stepNode;

    /** The 'parent' session executor. */
    private SessionExecutor sessExecutor;

    /** The 'parent' serial train. */
    private SessionExecutor.SerialTrain serialTrain;

    /**
     * The core repository representation of the step.
     * Shared with other SessionSteps of the same session.
     */
    private SnpSessStep snpSessStep;
    private SnpSession CurrentSnpSession;
    private boolean isRestartedStep;
    private long restartedStepRunNbr;
    private boolean m_inCleanUpMode = false;

    /** If the step is restarted, This is a list of TasksLogs already executed **/
    protected Vector<SnpSessTaskLog> executedTaskLogLst;

    /** Current Execution Step Log */
    private SnpStepLog CurrentExecutionStepLog;

    /** Time stamp saved in timestart. */
    private long Timestart;

    /**
     *  flag indicating that the step log information has been inserted
     *  into the database.
     */
    private boolean isStepLogInserted;

    /** Step run count for same step in the session. */
    private DbInt NbRun = new DbInt();

    /** True when onEndStep should  be dispatched. */
    private boolean onBeginStepDispatched;

    /**
     * For a EvaluateVariable Step this field indicates the
     * result of the evaluation.
     */
    private boolean evaluateVariableResult;

    /** Failure cause. */
    private Exception failureException;

    /** Overriden value of Max Errors tolerated */
    private DbInt overriddenMaxErr;

    /** Overriden value of Max % Error Values */
    private String overriddenMaxErrPrct;
    private String overriddenindLogMethod;

    private ISessTaskLogWriter mSessTaskLogWriter;

    /**
     * Construct the logical runtime representation of a session step in the session.
     * @param serTrain Parent serial train.
     * @param stepNode Step definition in the session execution model.
     */
    public SessionStep(SessionExecutor.SerialTrain serTrain, IStepNode stepNode)
    {
        assert (serTrain != null);
        assert (stepNode != null);
        this.stepNode = stepNode;
        this.snpSessStep = stepNode.getSnpSessStep();
        this.serialTrain = serTrain;
        sessExecutor = serTrain.getSessionExecutor();
        CurrentSnpSession = sessExecutor.getSnpSession();
        snpSessStep.setCurrentSnpSession(CurrentSnpSession);
        this.CurrentExecutionStepLog = new SnpStepLog(getSecurityToken());
        this.CurrentExecutionStepLog.setStepStatus(Status.W.toString());
    }

    public SessionExecutor getSessExecutor()
    {
      return sessExecutor;
    }

    public ISessTaskLogWriter getSessTaskLogWriter()
    {
      return mSessTaskLogWriter;
    }

    // ------------------------------------------------------------------------------
    // IExecInfo Interface
    // ------------------------------------------------------------------------------
    @Override
    public String getId()
    {
        return String.valueOf(stepNode.getNno().getLongValue());
    }

    @Override
    public DbInt getSessNo()
    {
        return CurrentSnpSession.getSessNo();
    }

    @Override
    public DbInt getNno()
    {
        return stepNode.getNno();
    }

    @Override
    public String getStepName()
    {
        return stepNode.getStepName();
    }

    /**
     * Get step type code.
     */
    @Override
    public String getStepType()
    {
        return stepNode.getStepType();
    }

    /** Return the run number for this step. */
    @Override
    public DbInt getNbRun()
    {
        return NbRun;
    }

    /** Return next step on success. */
    @Override
    public DbInt getOkNextStep()
    {
        return stepNode.getOkNextStep();
    }

    /** Return next step on error. */
    @Override
    public DbInt getKoNextStep()
    {
        return stepNode.getKoNextStep();
    }

    @Override
    public String getOkExit()
    {
        return stepNode.getOkExit();
    }

    @Override
    public String getKoExit()
    {
        return stepNode.getKoExit();
    }

    @Override
    public String getOkExitCode()
    {
        return stepNode.getOkExitCode();
    }

    @Override
    public String getKoExitCode()
    {
        return stepNode.getKoExitCode();
    }

    @Override
    public DbInt getKoRetry()
    {
        return stepNode.getKoRetry();
    }

    @Override
    public DbInt getKoRetryInterv()
    {
        return stepNode.getKoRetryInterv();
    }

    /** Returns the maximum number of errors tolerated in the step. */
    @Override
    public DbInt getMaxErr()
    {
    	if (overriddenMaxErr == null || overriddenMaxErr.isIsNull())
    		return stepNode.getMaxErr();

    	return overriddenMaxErr;
    }

    /** Returns the maximum % of errors tolerated in the step. */
    @Override
    public String getMaxErrPrct()
    {
    	if (overriddenMaxErrPrct == null)
    		return stepNode.getMaxErrPrct();

    	return overriddenMaxErrPrct;
    }

    /** Returns the context for the step. */
    @Override
    public String getContextCode()
    {
        return sessExecutor.getContextCode();
    }

    /**
     * Return the SnpStepLog being constructed by the step execution.
     */
    @Override
    public SnpStepLog getCurrentExecutionStepLog()
    {
      return CurrentExecutionStepLog;
    }

    @Override
    public String getVarOp()
    {
        return stepNode.getVarOp();
    }

    @Override
    public String getVarName()
    {
        return stepNode.getVarName();
    }

    @Override
    public String getVarValue() {
        return stepNode.getVarValue();
    }

    @Override
    public DbInt getVarIncr() {
        return stepNode.getVarIncr();
    }

    @Override
    public ISessionContext getSessionContext() {
        return sessExecutor;
    }

    @Override
    public String getIndLogMethod()
    {
    	if (overriddenindLogMethod != null)
    	{
    		return overriddenindLogMethod;
    	}
        return stepNode.getIndLogMethod();
    }
    
    @Override
    public String getGlobalId()
    {
        return stepNode.getGlobalId();
    }

    /**
     * Get the SB_NO of the current step log.
     * @return SB_NO
     */
    @Override
    public DbInt getSbNo()
    {
      return CurrentExecutionStepLog.getSbNo();
    }

    /**
     * Get the breakpoint information linked to this step, if any
     * @return A breakpoint
     */
    @Override
    public SnpRtBrp getBreakpoint()
    {
      SnpRtBrp rtBrt = null;
      try
      {
        if (getBreakpointID() != (-1) )
        {
          rtBrt = (SnpRtBrp) snpSessStep.getSbStep().getLinkSbStepRtBrp().getInstance();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      return rtBrt;
    }

  /**
   * Get step breakpoint Id
   * @return BRP_ID, -1 if none
   */
  @Override
  public long getBreakpointID()
  {
    if(snpSessStep.getSbStep() != null && !snpSessStep.getSbStep().getBrpId().isIsNull())
    {
      return snpSessStep.getSbStep().getBrpId().getLongValue();
    }
    else
    {
      return (-1);
    }
  }

    /**
     * Return the status of the step.
     * @return The current status of the step.
     */
    @Override
    public Status getStatus()
    {
        return Status.valueOf(CurrentExecutionStepLog.getStepStatus());
    }


    @Override
    public String getReturnCode()
    {
      return CurrentExecutionStepLog.getStepRc();
    }

    @Override
    public String getErrorMessage()
    {
      return CurrentExecutionStepLog.getErrorMessage();
    }

    // ------------------------------------------------------------------------------
    // Executor owned Session Step
    // ------------------------------------------------------------------------------

    /**
     * Return the step node representing this step.
     */
    public IStepNode getStepNode()
    {
        return stepNode;
    }

    /**
     * Return the module code for the step.
     */
    public String getModCode()
    {
        return stepNode.getModCode();
    }

    public String getTargetTableName()
    {
        return stepNode.getTargetTableName() ;
    }

    /**
     * Returns the SnpSessStep entity modeling this step.
     */
    public SnpSessStep getSnpSessStep()
    {
        return snpSessStep;
    }

    /**
     * Set the status to be traced in the step log.
     * @param status Step status.
     */
    @Override
    public void setStatus(Status status)
    {
      CurrentExecutionStepLog.setStepStatus(status.toString());
    }

    /**
     * Set the status to be traced in the step log.
     * @param status Step status as a string.
     */
    public void setStatus(String status)
    {
      CurrentExecutionStepLog.setStepStatus(status);
    }

    /**
     * Set the return code to be traced in the step log.
     */
    @Override
    public void setReturnCode(String returnCode)
    {
      CurrentExecutionStepLog.setStepRc(returnCode);
    }

    /**
     * Set the error message to be traced in the step log.
     * @param errorMessage Error message.
     */
    @Override
    public void setErrorMessage(String errorMessage)
    {
      CurrentExecutionStepLog.setErrorMessage(errorMessage);
    }

    /**
     * Set the failure exception.
     * @param exception
     */
    public void setFailureException(Exception exception)
    {
      failureException = exception;
    }

    /**
     * Return the failure exception (if any)
     * @return The failure exception.
     */
    public Exception getFailureException()
    {
      return failureException;
    }

    /**
     * Set number of rows deleted
     */
    @Override
    public void setNbDel(long nbDel) {
      CurrentExecutionStepLog.setNbDel(new DbInt(nbDel, false));
    }

    /**
     * Get number of rows deleted
     */
    @Override
    public long getNbDel()
    {
      return CurrentExecutionStepLog.getNbDel().getLongValue();
    }

    /**
     * Set number of rows inserted
     */
    @Override
    public void setNbIns(long nbIns) {
      CurrentExecutionStepLog.setNbIns(new DbInt(nbIns, false));
    }

    /**
     * Get number of rows inserted
     */
    @Override
    public long getNbIns() {
      return CurrentExecutionStepLog.getNbIns().getLongValue();
    }

    /**
     * Set number of rows updated
     */
    @Override
    public void setNbUpd(long nbUpd) {
      CurrentExecutionStepLog.setNbUpd(new DbInt(nbUpd, false));
    }

    /**
     * Get number of rows updated
     */
    @Override
    public long getNbUpd() {
      return CurrentExecutionStepLog.getNbUpd().getLongValue();
    }

    /**
     * Set number of rows processed
     */
    @Override
    public void setNbRow(long nbRow) {
      CurrentExecutionStepLog.setNbRow(new DbInt(nbRow, false));
    }

    /**
     * Get number of rows processed
     */
    @Override
    public long getNbRow() {
      return CurrentExecutionStepLog.getNbRow().getLongValue();
    }

    /**
     * Set the ind log method.
     * @param pIndLogMethod
     */
    public void setIndLogMethod(String pIndLogMethod)
    {
    	overriddenindLogMethod = pIndLogMethod;
    }

    /**
     * Set number of rows errors
     */
    @Override
    public void setNbErr(long nbErr) {
      CurrentExecutionStepLog.setNbErr(new DbInt(nbErr, false));
    }

    /**
     * Set the run number of this step
     */
    public void setNbRun(DbInt nbRun) {
      NbRun = nbRun;
    }

    /**
     * Get number of rows errors
     */
    @Override
    public long getNbErr()
    {
      return CurrentExecutionStepLog.getNbErr().getLongValue();
    }

    /**
     * Execute the general treatment of the step.
     * <p><ul>
     * <li> Attach object to work repository
     * <li> Save fields being modified
     * </ul><p>
     * Return true if the treatment is successful, false otherwise.
     */
    public boolean execute() throws java.sql.SQLException {
        if(sessExecutor.isOozieExecution())
      {
       mSessTaskLogWriter = new OozieLogWriter(this);
      }
    else
    {
        mSessTaskLogWriter = new AgentSessTaskLogRepoWriter(this);
    }
    boolean status = true;
    SnpStepLog existantStepLog = null;
    boolean doUpdateTaskLogsToWaitStatus = false;

    AgentLogger.finer("SessionStep.execute " + getLogId());

    notifyStart();

    try
    {
        doInstrument(ISessionInstrumenter.SessionInstrumentType.INSTR_BEFORE_SESSION_STEP);

        // The options can override the step-log-level.
        String indLogMethod = sessExecutor.getLpParamStepIndLogMethod();
        if (indLogMethod != null) {
          setIndLogMethod(indLogMethod);
        }

        // If this execution is a restart then retrieve any edits made to this step pre-restart.
        if (sessExecutor.isLastExecutionRestarted()) {
          overwriteSnpSessStepEdits();
        }

        Timestart = sessExecutor.getCurrentWorkRepTime();

        sessExecutor.getSessionContext().setAttribute(ISessionStepContext.class, this);
        try {
            // Look up the log row of this same session, node and run number. Only a restarted step
            // still in running or waiting status, or an errored step being retried or restarted,
            // reuses that row; in every other case existantStepLog is set to null and a fresh log
            // row is built below.
            existantStepLog = (SnpStepLog)SnpStepLog.getObjectByIdent(
                new SnpsParam[] {
                    new SnpsParam(sessExecutor.getSessNo(), Types.NUMERIC, "SESS_NO"),
                    new SnpsParam(stepNode.getNno(), Types.NUMERIC, "NNO"),
                    new SnpsParam(getNbRun(), Types.NUMERIC, "NB_RUN") },
                getRepositoryConnection(), getSecurityConnection(), getSecurityToken());

            // A restarted step that was interrupted while running or waiting continues on its old
            // log row. isStepLogInserted is set so that saveStepLog updates that row instead of
            // inserting a duplicate key.
            if ( isRestartedStep &&
                 (existantStepLog.getStepStatus().equals(SnpSession.STATUS_RUNNING_CODE)||
                  existantStepLog.getStepStatus().equals(SnpSession.STATUS_WAITING_CODE) ) ) {
              CurrentExecutionStepLog = existantStepLog;
              isStepLogInserted = true;
            }
            else if ( existantStepLog.getStepStatus().equals(SnpSession.STATUS_ERROR_CODE) ) {
                 // An errored row is reused only on a retry (more than one try) or on a restart of
                 // a restarted step. On the first try with restart-all-tasks enabled, its task
                 // logs are reset to waiting once the step log has been saved.
                 if ( sessExecutor.getNbRetries()> 1 || (sessExecutor.isLastExecutionRestarted() && isRestartedStep) ) {
                     CurrentExecutionStepLog = existantStepLog;
                     isStepLogInserted = true;
                     if (sessExecutor.getNbRetries() == 1 && sessExecutor.isRestartAllTasksInFailedStep()) {
                         doUpdateTaskLogsToWaitStatus = true;
                     }
                 }
                 else
                     existantStepLog = null;
            }
            else
                existantStepLog = null;
        }
        catch(SnpsInexistantObjectException ex) {
            // No log row exists yet for this run number, so this is treated as a first execution.
            existantStepLog = null;
        }


        if (existantStepLog == null) {
            // In task execution mode the run number is always 1. Otherwise it is the session's
            // cached run count plus one, so a step already run twice gets NB_RUN 3.
            if (sessExecutor.isTaskExecMode()) {
                NbRun.setValue(1L);
            }
            else {
                NbRun.setValue(sessExecutor.getStepRunCount(getNno()).getLongValue() + 1L );
            }

            // The new run count goes back into the session cache so that the next run of the same
            // node computes the following number.
            sessExecutor.setStepRunCountInSessionCache(getNno() , getNbRun());

            //create new stepLog
            SnpStepLog actualStepLog = null;
            actualStepLog = new SnpStepLog(getSecurityToken());
            // The execution order is taken from a session-wide counter, so it records the order of
            // step runs across the whole session.
            actualStepLog.setExecutionOrder(new DbInt(sessExecutor.incrementStepExecutionOrder(),false));
            actualStepLog.setStepStatus(SnpSession.STATUS_RUNNING_CODE);
            CurrentExecutionStepLog = actualStepLog;
        }

        //reset value of logstep object for tracking
        CurrentExecutionStepLog.setRepositoryConnection(getRepositoryConnection());
        CurrentExecutionStepLog.setSecurityConnection(getSecurityConnection());
        CurrentExecutionStepLog.setSessNo(sessExecutor.getSessNo());
        CurrentExecutionStepLog.setNno(stepNode.getNno()) ;
        CurrentExecutionStepLog.setNbRun(getNbRun());
        CurrentExecutionStepLog.setSbNo(stepNode.getSbNo()) ;
        CurrentExecutionStepLog.setIndValueTrack(sessExecutor.isTrackingEnabled() ? "1" : "0");
        CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_RUNNING_CODE);
        // In cleanup mode the step already ran, so its counters, return code, message and begin
        // time are kept. Only the status is moved back to running.
        if(!CurrentSnpSession.inCleanUpMode())
      {
        CurrentExecutionStepLog.setStepRc("0");
        CurrentExecutionStepLog.setNbUpd(new DbInt(0L,false));
        CurrentExecutionStepLog.setNbIns(new DbInt(0L,false));
        CurrentExecutionStepLog.setNbDel(new DbInt(0L,false));
        CurrentExecutionStepLog.setNbErr(new DbInt(0L,false));
        CurrentExecutionStepLog.setNbRow(new DbInt(0L,false));
        CurrentExecutionStepLog.setErrorMessage(null);
        CurrentExecutionStepLog.setStepBeg(new Timestamp(Timestart)) ;
      }

        //save step log to database
        saveStepLog();

        // This must come after saveStepLog, so that the step log row is present before its task
        // logs are reset.
        if (doUpdateTaskLogsToWaitStatus)
          updateTaskLogsToWaitStatus();

        // The flag is set just before dispatching, so postProcess fires onEndStep only for steps
        // whose onBeginStep was reached.
        this.onBeginStepDispatched = true;               
        serialTrain.getStepEventDispatcher().onBeginStep(this);
        if (sessExecutor.isDebuggable() && sessExecutor.getSessionDebugObserver() != null)
          sessExecutor.getSessionDebugObserver().onSessionStepStart(this);
        }
      catch (SQLWorkReposException e)
      {
        // Every failure path marks the step errored and records the message through the treat
        // methods. The KO exit code replaces the error return code only when one is defined.
        status = false;
        CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
        treatException(e.createExecException(
            getRepositoryConnection().getDefaultConnectDefinition().getConName()));

        if (stepNode.getKoExitCode() != null)
          CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
      }
      catch (SQLMasterReposException e)
      {
        status = false;
        CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
        treatException(e.createExecException());

        if (stepNode.getKoExitCode() != null)
          CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
      }
      catch(SQLException pexcept)
      {
        status = false;
        CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
        treatSqlException(pexcept);

        if (stepNode.getKoExitCode() != null)
          CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
      }
      catch(Exception pexcept)
      {
        status = false;
        CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
        treatException(pexcept);

        if (stepNode.getKoExitCode() != null)
          CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
    }

    return(status);
    }


    /**
     * Execute the general treatment of the step.
     * <p><ul>
     * <li> Set the step status, error message
     * </ul><p>
     * Return true if the treatment is successful, false otherwise.
     * @exception SQLException
     */
    public boolean postProcess(Status status, String returnCode, String errorMessage, boolean pStepIsCleanedUp)
               throws SQLException, SnpsQueryException, SnpsInexistantObjectException, Exception
    {
        boolean postProcessingSuccessful = true;

        try
        {
            // The step log may have been detached during task execution, so it is reattached
            // before any status is changed or saved.
            attachObjectToRepository(CurrentExecutionStepLog);

            if (pStepIsCleanedUp) {
              CurrentExecutionStepLog.setIsCleanedUp("1");
              CurrentExecutionStepLog.setStepStatus(status.toString());
            }
            else {
              CurrentExecutionStepLog.setIsCleanedUp("0");
            }



            // Only a done status triggers the error-tolerance check. If too many rows are in
            // error, treatDataErrorTolerancePercentage throws, the step ends in error, and the OK
            // exit code and done status below are never set.
            if (status == Status.D) {
                treatDataErrorTolerancePercentage();

                CurrentExecutionStepLog.setStepRc(stepNode.getOkExitCode());
                CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_DONE_CODE);
                notifyComplete();
            }

        }
        catch(SQLException pexcept)
        {
          postProcessingSuccessful = false;
          CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
          treatSqlException(pexcept);

          if (stepNode.getKoExitCode() != null)
            CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
        }
        catch(Exception pexcept)
        {
          postProcessingSuccessful = false;
          CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
          treatException(pexcept);

          if (stepNode.getKoExitCode() != null)
            CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
        }
        finally
        {
          try {
          if (sessExecutor.isDebuggable() && sessExecutor.getSessionDebugObserver() != null)
            sessExecutor.getSessionDebugObserver().onSessionStepEnd(this);

           //set update or error information for step log if step was not run on clean up mode
           // in cleanup mode the step was run previously
           if(!CurrentSnpSession.inCleanUpMode())
           {
             long stepEndTime = sessExecutor.getCurrentWorkRepTime();
              CurrentExecutionStepLog.setStepEnd(new Timestamp(stepEndTime));
              // The duration is stored in whole seconds, because the integer division truncates
              // before the conversion to a float. For example, 2500 ms gives 2.0.
              CurrentExecutionStepLog.setStepDur(new DbFloat(
                      (stepEndTime - Timestart) / 1000L,
                      false));
              CurrentExecutionStepLog.reloadITxtStepMessIfChanged();
            }

            doInstrument(ISessionInstrumenter.SessionInstrumentType.INSTR_AFTER_SESSION_STEP);
            //update the tracking information for this step
            saveStepLog();

            // Session variables are persisted after the step log is saved, and even when the step
            // failed.
            getSessExecutor().persistSessionVariables();

            getSessTaskLogWriter().cleanupTaskLogCache(CurrentExecutionStepLog.getStepStatus(),
                     getRepositoryConnection(),getSecurityConnection(), getSecurityToken());

            // For a restarted step that succeeded, task logs above the log level are purged. A
            // restarted step that is not loggable had its row saved only because it was restarted,
            // so that row is deleted here.
            if (isRestartedStep()) {
                if ( isStepLoggable() ) {
                    if ( SnpSessStep.STATUS_DONE_CODE.equals(CurrentExecutionStepLog.getStepStatus())
                        || SnpSessStep.STATUS_WARNING_CODE.equals(CurrentExecutionStepLog.getStepStatus()) ) {
                        removeHighLoglevelTaskLogs(CurrentExecutionStepLog);
                    }
                }
                else {
                    CurrentExecutionStepLog.delete();
                }
            }

          }

          catch (SQLWorkReposException e) {
              postProcessingSuccessful = false;
              CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
              treatException(e.createExecException(
                  getRepositoryConnection().getDefaultConnectDefinition().getConName()));

              if (stepNode.getKoExitCode() != null)
                  CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
          }
          catch (SQLMasterReposException e) {
              postProcessingSuccessful = false;
              CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
              treatException(e.createExecException());

              if (stepNode.getKoExitCode() != null)
                  CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
          }
          catch (SQLException e) {
              postProcessingSuccessful = false;
              CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
              treatSqlException(e);

              if (stepNode.getKoExitCode() != null)
                  CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
          }
          catch(Exception pexcept) {
              postProcessingSuccessful = false;
              CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
              treatException(pexcept);

              if (stepNode.getKoExitCode() != null)
                  CurrentExecutionStepLog.setStepRc(stepNode.getKoExitCode());
          }
          finally {
              // onEndStep is always dispatched in a finally block, so listeners see the end of
              // every step that was begun, even when post-processing failed.
              if (this.onBeginStepDispatched) {
                  serialTrain.getStepEventDispatcher().onEndStep(this);
              }
          }
        }
        return(postProcessingSuccessful);
    }

    /**
     * Remove high log level task logs for completely successful step runs.
     * @param pSnpStepLog Executed step.
     */
    private void removeHighLoglevelTaskLogs(SnpStepLog pSnpStepLog)
            throws SQLException, SecurityAccessException, Exception {
        // Fetch every task log of this exact run. Those the writer does not consider loggable at
        // the current level are deleted.
        Vector<SnpSessTaskLog> taskLogLst = SnpSessTaskLog.getObjectLst(
                new SnpsParam[] {
                        new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"),
                        new SnpsParam(pSnpStepLog.getNno(), Types.NUMERIC, "NNO"),
                        new SnpsParam(pSnpStepLog.getNbRun(), Types.NUMERIC, "NB_RUN") },
                getRepositoryConnection(), getSecurityConnection(), getSecurityToken(),
                "SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN");
        for (SnpSessTaskLog taskLog : taskLogLst) {
            if (!getSessTaskLogWriter().isLoggable(taskLog)) {
                getSessTaskLogWriter().deleteTaskLog(taskLog);
            }
        }
    }

    /**
     * Defines if an OK path must be followed after the
     * execution of this step depending on its <b>success</b>.
     * <p>
     * By default OK path is followed only if the step is successful.<br>
     * For an evaluate variable step, the OK path also depends on the
     * result of the evaluation.
     *@param pSuccess Success state after the step execution.
     *@return True if an OK path can be followed, false otherwise.
     */
    public boolean followOkPath(boolean pSuccess) {
        // For an evaluate variable step, success alone is not enough: the evaluation must also be
        // true. A failed step never follows the OK path.
        return (stepNode.isEvaluateVariableStep() && pSuccess && isEvaluateVariableTrue())
                || (!stepNode.isEvaluateVariableStep() && pSuccess);
    } 

    /**
     * Return the result of the evaluate variable step.
     * @return True if the evaluation was true.
     */
    public boolean isEvaluateVariableTrue()
    {
        return evaluateVariableResult;
    }

    /**
     * Sets the result of the evaluation within the evaluate variable step.
     * @param result Result of the evaluation.
     */
    public void setEvaluateVariableResult(boolean result)
    {
    	evaluateVariableResult = result;
    }

    /**
     * Reinitializes all taskst if a step restarts from <b>beginning</b>.
     * In this case all last task logs will be marked <b>W</b>aiting.
     * @throws Exception 
     */
    public void reinitializeTaskLogs(String status) throws Exception 
    {
        // get task log lst
        Vector<SnpSessTaskLog> taskLogLst = getCurrentExecutionStepLog().getLinkStepLogSessTaskLog().getInstanceLst();
        SnpSessTaskLog currentTaskLog;

        int n = taskLogLst.size();

        for (int m = 0; m < n; m++) {
            currentTaskLog = taskLogLst.elementAt(m);

            currentTaskLog.setTaskStatus(SnpSessTaskLog.STATUS_WAITING_CODE);
            currentTaskLog.update();
        }
    }

    /**
     * Return if this step runs as a restarted step.
     * @return True if a restarted step, false otherwise.
     */
    @Override
    public boolean isRestartedStep() {
        return isRestartedStep;
    }

    /**
     * Sets that this step runs as a restarted step.
     * @param isRestarted True if a restarted step, false otherwise.
     */
    public void setRestartedStep(boolean isRestarted) {
        this.isRestartedStep = isRestarted;
    }

    /**
     * Sets the the run number of this restarted step. This value
     * is the NB_RUN count of the previosly executed step.
     * @param pRestartedStepRunNbr Run number of the restarted step.
     */
    public void setRestartedStepRunNumber(long pRestartedStepRunNbr) {
        restartedStepRunNbr = pRestartedStepRunNbr;
    }

    /**
     * Return the work repository connection
     * @return Work repository connection.
     */
    @Override
    public DwgConnectConnection getRepositoryConnection()
    {
        return sessExecutor.getRepositoryConnection();
    }

    /**
     * Return the master repository connection
     * @return Master repository connection.
     */
    @Override
    public DwgConnectConnection getSecurityConnection()
    {
        return sessExecutor.getSecurityConnection();
    }

    /**
     * Return the Security Manager
     * @return The Security Manager used in this Agent context.
     */
    @Override
    public DwgSecurityManager getSecurityToken()
    {
        return (sessExecutor.getSecurityToken());
    }



    public boolean isStepLoggable() {
        // At log level 0, a step is logged only when it errored, has no KO next step, and its log
        // method is null, Y or E.
        if (new DbInt(0L).equals(getSessExecutor().getLogLevel())) {
            return  SnpSessStep.STATUS_ERROR_CODE.equals(CurrentExecutionStepLog.getStepStatus())
                    && getKoNextStep().isIsNull()
                    && (
                        getIndLogMethod() == null   || 
                        getIndLogMethod().equals("Y") ||
                        getIndLogMethod().equals("E")   
                       );
                    
        }
        
        // At other levels, a step is logged when its method is null or Y, when it errored with
        // method E, or when tracking is on and the method is not N.
        return getIndLogMethod() == null || getIndLogMethod().equals("Y")
                || (CurrentExecutionStepLog.getStepStatus().equals(SnpSessStep.STATUS_ERROR_CODE) && getIndLogMethod().equals("E"))
                || (getSessExecutor().isTrackingEnabled() && !"N".equals(getIndLogMethod()));
    }

    SnpSessTaskLog getExecutedTaskLog(TaskNode pTaskNode) throws SecurityAccessException, SQLException, Exception {
        // The executed task logs are loaded once and cached. The run number is the current one on
        // a retry, the restarted run's number on a restart, and otherwise 1.
        if (executedTaskLogLst == null) {
            long runNo = 1;
            if (sessExecutor.getNbRetries() > 1)
                runNo = getNbRun().getLongValue();
            else if( isRestartedStep)
                runNo = restartedStepRunNbr;
            executedTaskLogLst = SnpSessTaskLog.getObjectLst(
                new SnpsParam[] {
                    new SnpsParam(sessExecutor.getSessNo(), Types.NUMERIC, "SESS_NO"),
                    new SnpsParam(snpSessStep.getNno(), Types.NUMERIC, "NNO"),
                    new SnpsParam(Long.valueOf(runNo), Types.NUMERIC, "NB_RUN") },
                    getRepositoryConnection(), getSecurityConnection(), getSecurityToken(),
                    WHERE_CLAUSE_GET_RESTARTED_STEP_TASKS);
        }

        // This is the default used when the task has no earlier log: a new task log for the
        // current run. If a log with a matching scenario task number exists, it is used instead.
        SnpSessTaskLog existingTaskLog = new SnpSessTaskLog(pTaskNode.getSnpSessTask(),getNbRun());
        Iterator<SnpSessTaskLog> iterator = executedTaskLogLst.iterator();
        while(iterator.hasNext()) {
            SnpSessTaskLog taskLog = iterator.next();
            if (taskLog.getScenTaskNo().getLongValue() == pTaskNode.getId()) {
                existingTaskLog = taskLog;
                break;
            }
        }
        attachObjectToRepository(existingTaskLog);

        return existingTaskLog;
    }

    /**
     * Checks if the task must be executed. It can be skipped when:
     * <UL>
     * <LI> The step is restarted, not in cleanup mode, and the task has finished in Done or Warning
     * <LI> The step is restarted, the current run is a cleanup run and the task is not marked cleanup
     * </UL>
     * @param pExecNode Task to execute.
     * @return True if the task must be run, false if it can be skipped.
     * @throws SQLException Database error.
     * @throws Exception Unspecified Exception
     */
    boolean needsToRun(IExecNode pExecNode) throws java.sql.SQLException, Exception {
        // If it's not a restarted step the task is valid for
        // execution.
        if (!isRestartedStep)
            return true;

        // If the cleanUp Mode is true and it was enabled on last restart
        // then run this step even if completed successful
        if (sessExecutor.isLastExecutionRestarted() && isRunCleanUpOnError())
           return true;

        // needsToRun relies on the restart checks above; this lookup runs only for restarted
        // steps.
        SnpSessTaskLog sessTaskLog = getExecutedTaskLog((TaskNode) pExecNode);

        if (CurrentSnpSession.inCleanUpMode()) {
            // In cleanup mode only cleanup tasks run, whatever their earlier status.
            return ((TaskNode) pExecNode).isCleanUp();
        }
        else {
          // A task that finished done or with a warning in the earlier run is skipped. Any other
          // status, including a new default log, makes the task run again.
          if( sessTaskLog.getTaskStatus().equals(SnpSessTaskLog.STATUS_DONE_CODE)
              || sessTaskLog.getTaskStatus().equals(SnpSessTaskLog.STATUS_WARNING_CODE) )
                   return false;
          else
                return true;
        }
   }

   /**
    * Filter completed tasks.
    * <p>
    * Tasks of steps restarted from failure are filtered out if they
    * are already in status Done or Warning while restarting in normal mode.
    * @exception SQLException
    */
   private void filterCompletedTasks(Vector<SnpSessTask> originalTaskList) throws java.sql.SQLException, Exception {
   // check restarted status
    if (!isRestartedStep && sessExecutor.getNbRetries()==1)
      return;

    if(executedTaskLogLst == null) {
        executedTaskLogLst = SnpSessTaskLog.getObjectLst(
            new SnpsParam[] {
                new SnpsParam(sessExecutor.getSessNo(), Types.NUMERIC, "SESS_NO"),
                new SnpsParam(snpSessStep.getNno(), Types.NUMERIC, "NNO"),
                new SnpsParam(Long.valueOf(restartedStepRunNbr), Types.NUMERIC, "NB_RUN") },
                getRepositoryConnection(), getSecurityConnection(), getSecurityToken(),
                WHERE_CLAUSE_GET_RESTARTED_STEP_TASKS);
    }

    SnpSessTaskLog filteredSessTaskLog;
    Iterator<SnpSessTaskLog> executedTaskLogIterator = executedTaskLogLst.iterator();
    while (executedTaskLogIterator.hasNext()) {
        filteredSessTaskLog = executedTaskLogIterator.next();
        // Each done or warning task log removes its matching task and is itself removed from the
        // cache. Every log is therefore consumed at most once, and later lookups no longer see the
        // tasks that were filtered out.
        if(filteredSessTaskLog.getTaskStatus().equals(SnpSessTaskLog.STATUS_DONE_CODE)
                  || filteredSessTaskLog.getTaskStatus().equals(SnpSessTaskLog.STATUS_WARNING_CODE)) {
            Iterator<SnpSessTask> iteratorTaskList = originalTaskList.iterator();
            while (iteratorTaskList.hasNext()) {
                SnpSessTask sessTask = iteratorTaskList.next();
                if (sessTask.getScenTaskNo().getLongValue() == filteredSessTaskLog.getScenTaskNo().getLongValue()) {
                    iteratorTaskList.remove();
                    executedTaskLogIterator.remove();
                    break;
                }
            } // task list iteration
        } // executed task log status is "done"
    } // executed task log list iteration
   }

    /**
     * Notify the tracker that step execution is starting
     */
    private void notifyStart() {
        try {
            AgentTracker.notify(new OdiSessionMessage(CurrentSnpSession,
                    AgentEventKey.AGENT_STARTED_STEP, CurrentSnpSession.getAgentName(),
                    stepNode.getStepName(), CurrentSnpSession.getSessNo().toString()));
        } catch (Exception e) {
            AgentLogger.log(Level.FINE, e.getMessage());
        }
    }

    /**
     * Notify the tracker that step execution has completed
     */
    private void notifyComplete() {
        try {
            if (CurrentExecutionStepLog.getStepRc().equals("0")) {
                AgentTracker.notify(new OdiSessionMessage(CurrentSnpSession, AgentEventKey.AGENT_COMPLETED_STEP,
                        CurrentSnpSession.getAgentName(), stepNode.getStepName(), CurrentSnpSession.getSessNo()
                                .toString()));
            }
        } catch (Exception e) {
            AgentLogger.log(Level.FINE, e.getMessage());
        }
    }

  /**
   * Save (insert or update) information related to this task through
   * the task log writer.
   * @see SnpSessTaskLog
   */
    void saveTaskLog(SnpSessTaskLog pTasklog) throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception
    {
      getSessTaskLogWriter().saveTaskLog(pTasklog);
    }

  /**
   * Save (insert or update) information related to this step in the work
   * repository.
   * <p>
   * Nothing is saved for an Oozie execution, or if the step is neither
   * loggable nor restarted.
   * @see SnpStepLog
   */
    void saveStepLog() throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception
    {
        // Oozie executions never write the step log to the repository.
        if(sessExecutor.isOozieExecution())
        {
            return;
        }
      if ((isStepLoggable()|| isRestartedStep()) )
        {
             // A log with no node or no session number cannot be keyed, so nothing is written for
             // it.
             if (!CurrentExecutionStepLog.getNno().isIsNull()
                 && !CurrentExecutionStepLog.getSessNo().isIsNull())
              {
                   // The first save inserts the row and every later save updates it. Reused log
                   // rows arrive here with isStepLogInserted already true.
                   if (!isStepLogInserted) {
                         CurrentExecutionStepLog.insert();
                         isStepLogInserted = true;
                    }
                   else {
                     CurrentExecutionStepLog.update();
                   }
              }
        }
    }

    /**
     * Update task logs to waiting status
     */
    private void updateTaskLogsToWaitStatus()
    {
        SnpsQuery qry_work = null;

        try
        {
            qry_work = new SnpsQuery();
            qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());

            //prepare sql text
            StringBuffer sqltxt = new StringBuffer()
            .append("update SNP_SESS_TASK_LOG")
            .append(" set TASK_STATUS = :TASK_STATUS")
            .append(", TASK_BEG = null, TASK_END = null, TASK_DUR = null, TASK_RC = null, TASK_MESS = null")
            .append(", NB_ROW = null, NB_INS = null, NB_UPD = null, NB_DEL = null, NB_ERR = null")
            .append(", I_TXT_TASK_MESS = null, IND_VALUE_TRACK = null, ERROR_MESSAGE = null")
            .append(" where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN");

            qry_work.setSqlTxt(sqltxt.toString());

            //prepare parameters
            qry_work.addParam(SnpSession.STATUS_WAITING_CODE,              Types.VARCHAR,   "TASK_STATUS");
            qry_work.addParam(sessExecutor.getSessNo(),             Types.NUMERIC,   "SESS_NO");
            qry_work.addParam(stepNode.getNno(),                 Types.NUMERIC,   "NNO");
            qry_work.addParam(getNbRun(),                          Types.NUMERIC,   "NB_RUN");

            //run query
            qry_work.executeUpdate();
        }
        //log exception and continue
        catch(SQLException sqlexc) {
          // Failures are only logged at FINE level and never stop the step; the task logs then
          // keep their earlier status.
          AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(sqlexc), sqlexc);}
        catch(SnpsQueryException snpsexc) {
          AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(snpsexc), snpsexc);}
        finally {
          if (qry_work != null) {
            try {qry_work.close();}
            catch (SQLException e) {
              AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);}
          }
        }
    }

    /**
     * Save information and format the error message returned by a SQLException.
     *
     * @param pexcept The SQL exception returned
     */
    public void treatSqlException(SQLException pexcept)
           throws SecurityAccessException
    {
        AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(pexcept), pexcept);

        String errorMessage = null;
        StringBuilder fullMsgBuilder = new StringBuilder();
        failureException = pexcept;
        // The return code becomes the vendor error code of the first exception. The message
        // concatenates the whole getNextException chain, followed by the stack trace.
        CurrentExecutionStepLog.setStepRc(new String("" + pexcept.getErrorCode()));

        SQLException ptexcept = pexcept;
        while(ptexcept != null) {
          fullMsgBuilder = fullMsgBuilder.append(ptexcept.getErrorCode())
                 .append(" : ").append(ptexcept.getSQLState()).append(" : ").append(ptexcept);
          ptexcept = ptexcept.getNextException();
        }

        StringWriter str = new StringWriter();
        pexcept.printStackTrace(new PrintWriter(str));
        errorMessage = fullMsgBuilder.toString() + "\n" + str.toString();
        CurrentExecutionStepLog.setErrorMessage(errorMessage);
    }


    /**
     * Save information and format the error message for an Exception.
     *
     * @param pexcept The exception raised
     */
    public void treatException(Exception pexcept) throws SecurityAccessException {
        AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(pexcept), pexcept);

        // When the session is being stopped, the cause is wrapped in a stop exception that names
        // the step and the user who stopped it.
        if (sessExecutor.isSessionStopped()) {
          failureException = getStepStopAgentException(pexcept);
        } else {
          failureException = pexcept;
        }

        // New RC for agent error
        CurrentExecutionStepLog.setStepRc(new String("7000"));
        // fullmsg is overwritten just below, so the stored error message is only a newline
        // followed by the stack trace of the original exception, not of the wrapper.
        String fullmsg = new String(failureException.toString());

        // Store the stack trace as the error message
        StringWriter str = new StringWriter();
        pexcept.printStackTrace(new PrintWriter(str));
        fullmsg = "\n" + str.toString();

        CurrentExecutionStepLog.setErrorMessage(fullmsg);
    }

    /**
     * Create an OdiAgentException specifying that the step was stopped.
     *
     * @param pCause  The cause for the failure. It (and any of it's
     *                causes) must implement neither IOdiErrorParameter or
     *                IOdiMessageParameter in order to show up in the
     *                message of the returned exception.
     * @return The stop exception for this step.
     */
    public OdiAgentException getStepStopAgentException(Throwable pCause) {
        SessionInformationBean.StopSessionInfo stopSessInfo =
          sessExecutor.getStopSessionInfo();
        StopType stopType = stopSessInfo.getStopType();
        String userName = stopSessInfo.getUserName();

        AgentExceptionKey agentExceptionKey = null;
        // Any stop type other than IMMEDIATE is reported as a normal stop.
        if (stopType.equals(StopType.IMMEDIATE)) {
          agentExceptionKey = AgentExceptionKey.STEP_STOP_IMMEDIATE_ERROR;
        } else {
          agentExceptionKey = AgentExceptionKey.STEP_STOP_NORMAL_ERROR;
        }

        // Create the exception to return
        OdiAgentException ex = null;
        if (pCause != null) {
          ex = new OdiAgentException(agentExceptionKey,
                                     pCause,
                                     getStepNode().getStepName(),
                                     userName);
        } else {
          ex = new OdiAgentException(agentExceptionKey,
                                     getStepNode().getStepName(),
                                     userName);
        }

      return ex;
    }

    /**
     * When data-error tolerance is defined as percentage,
     * this method calculates the fail status of the step
     */
    public void treatDataErrorTolerancePercentage()
            throws SnpsTooMuchErrorException,  java.sql.SQLException,
                   java.lang.ClassNotFoundException, Exception {
        boolean maxerrprct = false;
        // Check the error tolerance for this step
        if(getMaxErr().toString()!=null) {
            long maxErr = getMaxErr().getLongValue();
            long noOfErrors = CurrentExecutionStepLog.getNbErr().getLongValue();

            if (stepNode.isMaxErrPrctConfigured()) {
                maxerrprct = true;
            }

            // Without a percentage, the step fails when the error count exceeds maxErr. With a
            // percentage, the limit is maxErr percent of the inserted plus updated rows. For
            // example, maxErr 5 with 200 inserts and 100 updates allows up to 15 errors.
            if(((!maxerrprct) && (noOfErrors > maxErr))
                || (maxerrprct && noOfErrors > (maxErr * (CurrentExecutionStepLog.getNbIns().getLongValue()
                    + CurrentExecutionStepLog.getNbUpd().getLongValue())/100.0f))) {
                // A tolerance failure sets return code 1, marks the step errored and throws, so
                // postProcess takes its error path.
                CurrentExecutionStepLog.setStepRc(new Integer(1).toString());
                OdiAgentException except =
                        new OdiAgentException(
                                AgentExceptionKey.STEP_INTERFACE_MAX_PCT_ERROR,
                                stepNode.getStepName(),
                                maxErr+"",
                                stepNode.getTargetTableName());
                OdiAgentException stepExcept =
                        new OdiAgentException(AgentExceptionKey.STEP_FAIL_MESSAGE,
                        except,
                        stepNode.getStepName(),
                        Integer.toString(sessExecutor.getNbRetries()));
                CurrentExecutionStepLog.setErrorMessage(stepExcept.getFullMessageText());
                failureException = stepExcept;
                CurrentExecutionStepLog.setStepStatus(SnpSession.STATUS_ERROR_CODE);
                throw stepExcept;
            }

        }
    }

    public boolean isMaxErrPrctConfigured() {
        return stepNode.isMaxErrPrctConfigured();
    }

    private void overwriteSnpSessStepEdits() throws Exception {
      Vector<SnpSessStep> sessStepList = SnpSessStep.getObjectLst(
          new SnpsParam[] {
              new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"),
              new SnpsParam(stepNode.getNno(), Types.NUMERIC, "NNO"),},
              getRepositoryConnection(), getSecurityConnection(), getSecurityToken(),
              "SESS_NO=:SESS_NO and NNO=:NNO");
      // On a restart, the tolerance values currently stored in the repository replace those in the
      // execution model, through the overridden getters.
      if (sessStepList != null && sessStepList.size() > 0) {
        // Only the first matching row is used.
        SnpSessStep tempSessStep = sessStepList.elementAt(0);
        setMaxErr(tempSessStep.getMaxErr());
        setMaxErrPrct(tempSessStep.getMaxErrPrct());
      }
    }

    /**
     * Sets Overriden Value for MaxErr. This is used by a restarted
     * session.
     * @param pOverridenMaxErr
     */
	private void setMaxErr(DbInt pOverridenMaxErr) {
		overriddenMaxErr = pOverridenMaxErr;
	}

	/**
     * Sets Overriden Value for MaxErrPrct. This is used by a restarted
     * session.
     * @param pOverriddenMaxErrPrct
     */
	private void setMaxErrPrct(String pOverriddenMaxErrPrct) {
		overriddenMaxErrPrct = pOverriddenMaxErrPrct;
	}

	// -------------------------------------------------------------------------
	// ---- DEBUGGABLE SESSION STEP INTERFACE ----------------------------------
	// -------------------------------------------------------------------------
	
	/**
	 * Returns an identifier for this session step, built from the session
	 * number and the step number.
	 */
	@Override
	public String getIdentifier() {
		// The identifier has the form session-part "-" step-part. For example, session 12 and node
		// 3 give "O_D_I_DBG_SESSION.12-O_D_I_DBG_STEP.3".
		return "O_D_I_DBG_SESSION."
			+ sessExecutor.getSessNo().getLongValue()
			+ "-"
			+ "O_D_I_DBG_STEP." + getNno().getLongValue();
	}
	
	/**
	 * Returns the debuggable session object for this step.
	 */
	@Override
	public IDebuggableSession getDebuggableSession() {
		return sessExecutor;
	}
	
	/**
	 * Returns the fully qualified ID of the step execution node 
	 */
	@Override
	public String getExecNodeFQId() {
	  return stepNode.getFQId();
	}

    public boolean isRunCleanUpOnError() {
    	AgentLogger.finer("Sess="+CurrentSnpSession.getSessNo().getLongValue() + " class=" + this.getClass().getName());
        if (snpSessStep == null) {
        	return (false);
        }
        // Only the value "1" enables cleanup on error. A null step or any other value disables it.
        if ("1".equals(snpSessStep.getCleanupOnError())) {
        	return (true);
        } else {
        	return (false);
        }
    }

  public void setCleanUpMode(boolean pInCleanUpMode) {
    m_inCleanUpMode = pInCleanUpMode;
  }

  public boolean inCleanUpMode() {
    return (m_inCleanUpMode);
  }
  
  public void attachObjectToRepository(DwgObject pDwgObject) {
      getSessExecutor().attachObjectToRepositoryConnections(pDwgObject);
  }
  
  
  private String getLogId() {
      return "session=" + getSessNo().getLongValue() + " step=" + getStepName() + " node=" + stepNode.getFQId();
  }

    @Override
    public void doInstrument(ISessionInstrumenter.SessionInstrumentType pInstrType)
    {
      ISessionInstrumenter sessInstr = sessExecutor.getSessionInstrumenter();
      if (sessInstr != null && sessInstr.isInstrumentationEnabled())
      {
        // The instrumenter returns the keywords to use for the next call, and these are stored
        // back on the session executor.
        String keyWordsForInstrumentation = sessInstr.doInstrument
        (getRepositoryConnection().getConnectConnection().getdBConnection(),
            pInstrType.instrumentTypeString(getStepName()),
            sessExecutor.getKeywordsForInstrumentation());
            sessExecutor.setKeywordsForInstrumentation(keyWordsForInstrumentation);
      }


    }
}
