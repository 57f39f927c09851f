package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpScriptingInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpTaskNameCodeInterpretor;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.sql.DbInt;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import oracle.odi.agent.debugfwk.DebugSessionObserver;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.security.Authentication;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.dms.DMSSensorManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.utils.AgentExceptionUtils;

public class SessionExecutor implements ISessionContext, IDebuggableSession,
        ISessionNavigator {
  /**
   * Stored as the session message when a successful session has error-table records.
   */
  protected static final String SNPS_WARNING_ERROR_REPORTED_IN_ERROR_TABLE =
          SessionExecutor.resobject.getString("SnpSession.Error_reported_in_error_table");
  /** Repository timestamp */
  private String mrepoTimestamp;

  /** The task context, used to handle synchronous versus asynchronous mode. */
  private AgentTask mAgentTask;

  /**
   * Closed at the end of closeSession when set.
   */
  private volatile Authentication mSessAuthentication = null;

  /**
   * Reports the rc, the status, the error message and the initialization
   * exception of the session's root step.
   */
    private static class RootStepStatus {
        Status status;
        String returnCode;
        String errorMessage;
        private SessionStep failedStep;
        private Exception failureException;

        /** status (D,E,W) , with return code and error message */
        RootStepStatus(Status status, String returnCode, String errorMessage) {
            this.status = status;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
            this.failedStep = failedStep;
        }

        /** status (D,E,W) , with the failed step */
        RootStepStatus(Status status, String returnCode, String errorMessage, SessionStep failedStep) {
            this(status, returnCode, errorMessage);
            this.failedStep = failedStep;
        }

        /** status (D,E,W) , with the initialization failure exception */
        RootStepStatus(Status status, String returnCode, String errorMessage, Exception failureException) {
            this(status, returnCode, errorMessage);
            this.failureException = failureException;
        }

        @Override
        public String toString() {
            return status.toString();
        }

        /**
         * Returns the appropriate failure for this session. If a step failed then
         * its failure exception is returned.
         */
        public Exception getFailureException() {
            // A step's own failure takes precedence over an initialization failure.
            return failedStep != null && failedStep.getFailureException() != null ?
                failedStep.getFailureException() : failureException;
        }
    }

  private SnpSession session;

  private ISessionInformation sessInfo;
  private IAgentDebugService debugService;
  /**
   * Zero until execution timing starts; -1 once the execution timer has been stopped in
   * closeSession.
   */
  private long dmsExecStartTime = 0L;
  /** Execution start time */
  private long TimeStart;
  boolean sessionEnd;
  private ReentrantLock sessionCompletionLock = new ReentrantLock();
  private Condition sessionTerminated = sessionCompletionLock.newCondition();
  private DebugSessionObserver sessionDebugObserver;

  /**
   * Terminate the session: commit (or rollback if an error occurred) default
   * transaction, set session status to either : Done (no error ), Warning (some
   * errors but no exceptions), Error (an error occured during treatment ).
   */
  public void closeSession(SessionConnectionPool.ConnectionContext pConnectionContext, RootStepStatus rootStepStatus)  {
    // This is the fallback return code when no failed step or step log supplies one.
    String returnCode = "7000";
    AgentLogger.log(Level.FINE,
                    "*****************Session completed execution*************** SessNo=" +
                    session.getSessNo().getLongValue());

    // In cleanup mode the session is always marked as an error and committed. sessionEnd is set
    // even if the commit throws, and no lock, counters or connection cleanup are involved.
    if (session.inCleanUpMode()) {
      try {
        session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
        commitWork(pConnectionContext, true);
      } finally {
        sessionEnd = true;
      }
    } else {
      String sessAgentName = null;
      String newSessStatus = null;
      long dmsAgentPostExecTimer = 0L;

      // Held for the whole close so that a waiter on sessionTerminated sees the final state only.
      sessionCompletionLock.lock();
      try {
        // Only an Error root status rolls back; every other status commits.
        if (rootStepStatus.status == Status.E) {
            SessionStep currentStep = rootStepStatus.failedStep;

          // Rollback all transactions
          rollbackAllTransactions(pConnectionContext, true);

            Throwable cause = rootStepStatus.getFailureException();
            if (currentStep != null) {
              // Prefer the rc of the failed step's current log, otherwise keep 7000.
              returnCode = currentStep.getCurrentExecutionStepLog() != null ?
                        currentStep.getCurrentExecutionStepLog().getStepRc() : returnCode;
            }

          OdiAgentException ex = null;
          // A stopped session reports the stop type and user rather than a generic execution
          // error. No tracker notification is sent in this case.
          if (isSessionStopped()) {
            SessionInformationBean.StopSessionInfo stopSessInfo = sessInfo.getStopSessionInfo(this.getSessNo().getLongValue());
            ex = AgentExceptionUtils.getStopSessionAgentException(stopSessInfo.getStopType(),
                                                                  stopSessInfo.getUserName(),
                                                                  getSessName(),
                                                                  getSessNo().getLongValue(),
                                                                  cause);
          } else {
              AgentTracker.notify(new OdiSessionMessage(session,
                                                      AgentEventKey.ODI_AGENT_SESSION_ERROR,
                                                      getAgentName(),
                                                      cause != null?cause.getMessage():null));

            ex =
     new OdiAgentException(
         AgentExceptionKey.SESSION_EXECUTION_ERROR, cause, getSessName(),
         getSessNo().toString(), returnCode);
          }
          session.setErrorMessage(ex.getFullMessageText());
          session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
          session.setSessRc(returnCode);
          session.setFailureException(ex);
          AgentLogger.log(ex);
        } else {
          // Commit all transactions
          boolean closeFailed = commitWork(pConnectionContext, true);
          // commitWork reports a failure to close as true. The session then ends in error with rc
          // 7000.
          if (closeFailed) {
            session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
            session.setSessRc("7000");
          } else {
            // A clean commit with rows in the error tables downgrades the session to Warning but
            // keeps rc 0.
            if (getErrorRecordCountForAllSteps() > 0) {
              session.setErrorMessage(SNPS_WARNING_ERROR_REPORTED_IN_ERROR_TABLE);
              session.setSessStatus(SnpSession.STATUS_WARNING_CODE);
              session.setSessRc("0");
            } else {
              session.setSessStatus(SnpSession.STATUS_DONE_CODE);
              session.setSessRc("0");
            }
          }
        }
      } catch (SQLException e) {
        // A repository SQL failure here leaves the status as already set and goes straight to the
        // repository-down check.
        handleSqlExceptionCheckRepoIsDown(e);
      } catch (Exception e) {
          AgentTracker.notify(new OdiSessionMessage(session,
                                                  AgentEventKey.ODI_AGENT_SESSION_ERROR,
                                                  getAgentName(),
                                                  e.getMessage()));

        OdiAgentException ex = new OdiAgentException(
              AgentExceptionKey.SESSION_EXECUTION_ERROR, e,
              getSessName(), getSessNo().toString(), "7000");
        session.setErrorMessage(ex.getFullMessageText());
        session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
        session.setSessRc("7000");
        AgentLogger.log(ex);

      } finally {
        try {
          // The status is captured here, once the outcome above is recorded, and is used later to
          // pick the DMS counter. If reading it fails, it stays null and no session counter is
          // incremented.
          sessAgentName = session.getAgentName();
          newSessStatus = session.getSessStatus();
          if (isDebuggable() && getSessionDebugObserver() != null) {
            getSessionDebugObserver().onSessionEnd(this);

              String currSessId = session.getSessNo().toString();
              // A session without a parent is unregistered with an empty parent id.
              String pParentSessId =
                  session.getParentSessNo() == null ? "" : session.getParentSessNo().toString();
              debugService.unregisterSessionObserver(currSessId, pParentSessId);

              // Dropped so this observer is not notified again for the ended session.
              sessionDebugObserver = null;
          }
          removeBlockingCallsListener();
          sessInfo.removeSessionToStop(getSessNo().getLongValue());
          long endTime = getCurrentWorkRepTime();
          session.setSessEnd(new Timestamp(endTime));
          // Duration is stored in whole seconds and truncated, e.g. an end 125900 ms after
          // TimeStart gives 125.
          session.setSessDurDbInt(new DbInt((endTime -
                                             TimeStart) /1000L, false));
          DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
                                                     sessAgentName,
                                                     DMSSensorManager.AgentSensor.agentExecTimer,
                                                     dmsExecStartTime);
          // Setting -1 marks the execution timer as stopped, so the outer finally does not stop it
          // a second time.
          dmsExecStartTime = -1L;
          dmsAgentPostExecTimer =
                  DMSSensorManager.startAgentPhaseEventSensor(mrepoTimestamp,
                                                              sessAgentName,
                                                              DMSSensorManager.AgentSensor.agentPostExecTimer);
          doInstrument(ISessionInstrumenter.SessionInstrumentType.INSTR_BEFORE_SESSION_COMPLETE);
          updateSession(2);
          updateSessionStatistics();
        } catch (SQLException e) {
          AgentLogger.log(Level.WARNING,
                          "agent.treatsession.session.update.failed",
                          e);
          handleSqlExceptionCheckRepoIsDown(e);
        } catch (Exception e) {
          treatException(e);
        } finally {
          // This is reached with a value above -1 only when an exception skipped the normal stop
          // of the execution timer.
          if (dmsExecStartTime > -1)
            DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
                                                       sessAgentName,
                                                       DMSSensorManager.AgentSensor.agentExecTimer,
                                                       dmsExecStartTime); //in case of an exception

          // Only Done, Error and Warning are counted; any other status adds nothing.
          if (SnpSession.STATUS_DONE_CODE.equals(newSessStatus))
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp,
                                                    sessAgentName,
                                                    DMSSensorManager.AgentSensor.sessionSuccessCount,
                                                    1.0, true);
          else if (SnpSession.STATUS_ERROR_CODE.equals(newSessStatus))
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp,
                                                    sessAgentName,
                                                    DMSSensorManager.AgentSensor.sessionErrorCount,
                                                    1.0, true);
          else if (SnpSession.STATUS_WARNING_CODE.equals(newSessStatus))
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp,
                                                    sessAgentName,
                                                    DMSSensorManager.AgentSensor.sessionWarningCount,
                                                    1.0, true);

          // Interpreter instances are keyed by the hash code strings of the session number and of
          // the session object. The removal keys must match the creation keys or the instances
          // remain cached.
          SnpCodeInterpretor.removeInstance(String.valueOf(getSessNo().hashCode()));
          SnpCodeInterpretor.removeInstance(String.valueOf(session.hashCode()));
          // Cleanup Task Name specific interpreter
          SnpTaskNameCodeInterpretor.removeInstance(String.valueOf(session.hashCode())+"TASKNAME");
          SnpScriptingInterpretor.disposeInstanceFromSession(String.valueOf(getSessNo().hashCode())); //clean up all interpreters

          notifyComplete();

          updateAgentStatisticsMetrics(rootStepStatus.status);

          // Condition.signal requires this thread to hold sessionCompletionLock, taken above. A
          // woken waiter cannot return until the unlock at the end, so it always sees sessionEnd
          // set to true even though it is assigned after the signal.
          sessionTerminated.signal();
          sessionEnd = true;

          mAgentTask.getHelper().onPostExecuteAgentTask(true);

          DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
                                                     sessAgentName,
                                                     DMSSensorManager.AgentSensor.agentPostExecTimer,
                                                     dmsAgentPostExecTimer);

          // The log is purged only for sessions that did not end in error and that run at log
          // level 0. A purge failure is only logged.
          if (rootStepStatus.status != Status.E &&
              this.session.getLogLevel().getLongValue() == 0)
            try {
              session.purgeLog(getRepositoryConnection());
            } catch (Exception e) {
              AgentLogger.logStackTrace(Level.SEVERE,e);
            }
          if (this.session.getSecurityConnection() != null) {
            this.session.getSecurityConnection().getConnectConnection().
                                                disconnect();
          }
          if (this.session.getRepositoryConnection() != null) {
            this.session.getRepositoryConnection().getConnectConnection().
                                                   disconnect();
          }
          if (mSessAuthentication != null)
            mSessAuthentication.close();
          if( mAgentTask.isSynchronous() ) {
            AgentLogger.fine( "Ending synchronous task execution (session id = "+ getSessNo() + ")");
          }
          else {
            AgentLogger.fine( "Ending asynchronous task execution (session id = "+ getSessNo() + ")");
          }
          sessInfo.removeSessionExecutionThreadSet(getSessNo().getLongValue());
          sessInfo.decrementRunningAgentTask();
          // Unlocking is the last step, so a thread waiting on sessionTerminated resumes only
          // after connections, authentication and running-task bookkeeping are released.
          sessionCompletionLock.unlock();
        }
      }
    }
  }
}
