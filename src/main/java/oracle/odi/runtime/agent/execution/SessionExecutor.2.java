package oracle.odi.runtime.agent.execution;
import com.torrorix.dwg.dbobj.SnpSession;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.OdiRuntimeUtil;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.processor.task.AgentTask;

import org.springframework.util.Assert;

public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator
{
    private SnpSession session;						//Object representing current session row to be processed.
    private SessionBluePrint sb;					//Blueprint for the corresponding session.
    private IOdiJobSession mJobSession;
    private boolean mLastExecutionRestarted;
    private SessionStep curSessStep;

    private Set<Thread> mSessionExecutionThreads = new HashSet<Thread>();

    private ExecutionInfo mExecInfo = null;

    private AgentTask mAgentTask;

    //Identity of the user running the current ODI session instance.
    private volatile Authentication mSessAuthentication = null;

    private boolean mIsTaskExecMode = false;

    /**
     * Outcome of the root step, handed to closeSession when execution fails.
     */
    private static class RootStepStatus {
        Status status;
        String returnCode;
        String errorMessage;
        private SessionStep failedStep;
        private Exception failureException;

        RootStepStatus(Status status, String returnCode, String errorMessage)
        {
            this.status = status;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
            this.failedStep = failedStep;
        }

        RootStepStatus(Status status, String returnCode, String errorMessage,
                SessionStep failedStep)
        {
            this(status, returnCode, errorMessage);
            this.failedStep = failedStep;
        }

        RootStepStatus(Status status, String returnCode, String errorMessage,
                Exception failureException)
        {
            this(status, returnCode, errorMessage);
            this.failureException = failureException;
        }

        @Override
        public String toString()
        {
            return status.toString();
        }

        public Exception getFailureException()
        {
            // A failed step's own exception takes precedence over one passed to the constructor.
            // The passed one is used when there is no step, or the step holds none.
            return failedStep != null && failedStep.getFailureException() != null ?
                    failedStep.getFailureException() : failureException;
        }
    }

    @Override
    public boolean isOozieExecution()
    {
        return OdiRuntimeUtil.isRuntimeOozieExecution();
    }

    public boolean isTaskExecMode()
    {
        return mIsTaskExecMode;
    }

    public void executeSession()
    {
        //Used to setup the authentication for the current session.
        oracle.odi.core.security.SecurityManager sm = null;

        //---------------------------------------------------------------------
        // run the session
        //---------------------------------------------------------------------
        RootStepStatus rootStepStatus = null;
        // Records whether this run moved the job's session count from 0 to 1. Only then does the
        // finally block decrement it, so a count that was already non-zero is left alone.
        boolean countUpdated = false;
        SerialTrain serTrain = null;
        // Used to hold the original Authentication object, restored once the
        // session has finished.
        Authentication origAuth = null;

        try
        {
            // Mark this JobSession as running a session.
            countUpdated = mJobSession.getSessionJobCount()
                    .compareAndSet(0, 1);

            // Add this execution thread Set to the Session Information
            this.getSessionInformation()
                    .addSessionExecutionThreadSet(
                            this.getSessNo().getLongValue(),
                            this.mSessionExecutionThreads);

            // For this session we need to setup a proper Authentication object
            // that will be used by the various components within the session.
            // The Authentication object will represent the identity that this
            // session runs under.

            sm = getOdiInstance().getSecurityManager();
            // Kept in a volatile field so other threads reading the session identity see this
            // value once it is set.
            mSessAuthentication = createAuthentication();

            // setup authentication for the current thread, keeping any
            // existing one so it can be restored afterwards.
            if (sm.hasCurrentThreadAuthentication())
            {
                // Kept so the finally block can put the caller's identity back after the session
                // has run under its own.
                origAuth = sm.getCurrentAuthentication();
                sm.clearCurrentThreadAuthentication();
            }
            sm.setCurrentThreadAuthentication(mSessAuthentication);

            //execute the onPreExecuteAgentTask method.
            mAgentTask.getHelper().onPreExecuteAgentTask(session.getSecurityToken(),
                    session.getSecurityConnection(), session.getRepositoryConnection());

            //If the session is in clean-up mode, the clean-up steps become the startup steps.
            if (session.inCleanUpMode())
            {
                serTrain = new SerialTrain();
                this.curSessStep = getCleanUpSteps(serTrain);

                if (this.curSessStep == null)
                {
                    // The finally block still runs on this return, so the job count and thread
                    // authentication are restored even when no clean-up step is found.
                    return;
                }
            }
            else
            {
                if (mLastExecutionRestarted)
                {
                    serTrain = new SerialTrain();
                    this.curSessStep = getRestartPoint(serTrain);

                    // if the current session is a re-start of a previously failed run,
                    // update the list of completed tasks within the newly found restart point step.
                    if (!isRestartAllTasksInFailedStep())
                    {
                        // treat the completed tasks within the step being restarted.
                        List<ITaskNode> alreadyDoneTaskNodes = getAlreadyDoneChildren(this.curSessStep
                                .getStepNode());
                        // On restart, tasks already completed inside the restart-point step are
                        // registered as done. This is skipped when every task of the failed step
                        // is to run again.
                        for (final IExecNode execNode : alreadyDoneTaskNodes)
                        {
                            addExecNodeInfoAlreadyDone(execNode);
                        }
                    }
                }
                else
                {
                    IStepNode firstStep = sb.getFirstStep();
                    serTrain = new SerialTrain();
                    // A blueprint with no first step leaves curSessStep null, so no start node is
                    // set before runTasks.
                    if (firstStep != null)
                    {
                        this.curSessStep = new SessionStep(
                                serTrain, firstStep);
                    }
                    // Only a fresh run notifies start; clean-up and restart runs do not.
                    notifyStart();
                }
            }

            if (this.curSessStep != null)
            {
                serTrain.setStartNode(this.curSessStep.getStepNode());
            }
            // init session after all initializations have been performed.
            initSession();

            // A failed assertion throws, and the generic catch below closes the session with
            // status E.
            Assert.notNull(mSessAuthentication,
                    "The user has not been authenticated, the session cannot be executed");

            // Set the session repository connection
            this.setRepositoryConnection(this.session
                    .getRepositoryConnection());
            // Set the session security connection
            this.setSecurityConnection(this.session.getSecurityConnection());

            serTrain.runTasks();
        }
        catch (SQLException e)
        {
            handleSqlExceptionCheckRepoIsDown(e);

            rootStepStatus = new RootStepStatus(Status.E,
                    session.getSessRc(), session.getErrorMessage(), e);
            // serTrain is still null if the failure came before any branch created it, and
            // closeSession then gets no connection context.
            closeSession(serTrain == null? null : serTrain.getCurrentConnCtx(), rootStepStatus);
        }
        catch (Exception e) // All other exception types are treated here
        {
            treatException(e);

            rootStepStatus = new RootStepStatus(
                    Status.E, session.getSessRc(),
                    session.getErrorMessage(), e);
            closeSession(serTrain == null? null: serTrain.getCurrentConnCtx(), rootStepStatus);
        }
        finally
        {// restore authentication after executing all code blocks.
            // Runs on success and failure alike. Collected clean-up messages override the status
            // and return code and are appended to any existing status message, separated by a line
            // of asterisks.
            if (mExecInfo != null && getCleanUpExceptions().length() > 0)
            {
                mExecInfo.setSessionStatusInRepository("M");
                mExecInfo.setReturnCode(new Integer(7000));
                OdiAgentException cleanUpMessage = new OdiAgentException(
                        AgentExceptionKey.MESSAGES_DURING_CLEANUP,
                        getSessName(), getSessNo().toString(),
                        howManyCleanUpExceptions() + "",
                        "\n" + getCleanUpExceptions());
                if (mExecInfo.getStatusMessage() != null
                        && mExecInfo.getStatusMessage().length() != 0)
                {
                    mExecInfo.setStatusMessage(mExecInfo.getStatusMessage()
                            + "\n\n********************************\n"
                            + cleanUpMessage.toString());
                }
                else
                {
                    mExecInfo.setStatusMessage(cleanUpMessage.toString());
                }
            }
            //decrement the session count if it has been incremented
            if (countUpdated)
            {
                // Decremented only when this run made the 0-to-1 compareAndSet. Decrementing
                // without it would undercount the job's sessions.
                mJobSession.getSessionJobCount().decrementAndGet();
            }
            // sm is null when the failure came before the security manager was fetched. The thread
            // identity was then never changed, so nothing is restored.
            if (sm != null)
            {
                if (sm.hasCurrentThreadAuthentication())
                {
                    sm.clearCurrentThreadAuthentication();
                }
                // The session identity is always removed. The original is reinstated only if the
                // thread had one on entry; otherwise the thread is left with none.
                if (origAuth != null)
                {
                    sm.setCurrentThreadAuthentication(origAuth);
                }
            }
        }
    }
}
