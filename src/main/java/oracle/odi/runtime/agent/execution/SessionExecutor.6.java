package oracle.odi.runtime.agent.execution;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.tools.core.SnpsStringTools;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.security.Authentication;
import oracle.odi.dms.DMSSensorManager;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.SessionConnectionPool.ConnectionContext;
import oracle.odi.runtime.agent.execution.connection.DataServerConnectionProviderImpl;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.event.ExecutionEventDispatcher;
import oracle.odi.runtime.agent.execution.event.IStepEventCallback;
import oracle.odi.runtime.agent.execution.event.ITaskEventCallback;
import oracle.odi.runtime.agent.execution.event.SequenceTracker;
import oracle.odi.runtime.agent.execution.interpreter.SessionScriptingManager;
import oracle.odi.runtime.agent.execution.job.IOdiJobEntry;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.execution.job.OdiJob;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.utils.JITConnectionSwitchThreadLocal;

/**
 * Drives the execution of one session. Each path of serial execution runs in its own SerialTrain,
 * and the trains share the fields below.
 */
public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator {
    private SessionRun sessRun;
    private SnpSession session;

    private ISessionInformation sessInfo;
    private IOdiJobSession mJobSession;
    private SessionStep curSessStep;

    private String mrepoTimestamp;
    /**
     * The size of this set is reported to DMS as the agent's active thread count whenever a train
     * starts or stops.
     */
    private Set<Thread> mSessionExecutionThreads = new HashSet<Thread>();

    private FailureInfo firstFailure;
    private SessionConnectionPool sessConnPool;
    private SessionScriptingManager sessScriptingManager;

    private AgentTask mAgentTask;

    /**
     * Written once for the session and read by every train thread in run(); volatile makes the
     * write visible to those threads.
     */
    private volatile Authentication mSessAuthentication = null;
    private String mEntityId;
    private ISessionInstrumenter sessionInstrumenter;

    /**
     * Wrapper object around the error state of the root step.
     *
     */
    private static class RootStepStatus {
        /**
         * Status, return code and message used by closeSession to finish the root step.
         */
        Status status;
        String returnCode;
        String errorMessage;
        private SessionStep failedStep;
        private Exception failureException;

        RootStepStatus(Status status, String returnCode, String errorMessage) {
            this.status = status;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
            this.failedStep = failedStep;
        }

        RootStepStatus(Status status, String returnCode, String errorMessage, SessionStep failedStep) {
            this(status, returnCode, errorMessage);
            this.failedStep = failedStep;
        }

        /**
         * Records the exception itself; failedStep stays unset, so getFailureException returns
         * this exception.
         */
        RootStepStatus(Status status, String pReturnCode, String pErrorMessage, Exception ex) {
            this(status, pReturnCode, pErrorMessage);
            failureException = ex;
        }


        public String toString() {
            return status.toString();
        }

        public Exception getFailureException() {
            // A failed step's own exception wins over the stored one, but only if that step
            // recorded one.
            return ((failedStep != null) && (failedStep.getFailureException() != null)) ? failedStep.getFailureException() : failureException;
        }
    }

    /**
     * Notifies the start of the session.
     */
    private void notifyStart() {
        // A notification failure is only logged at FINE, so it never stops the session from
        // starting.
        try {
            // A null scenario name selects the plain session message; otherwise the scenario name
            // is added to it.
            if (getScenName() == null) {
                AgentTracker.notify(new OdiSessionMessage(session, AgentEventKey.AGENT_STARTED_SESSION,
                        getAgentName(), getSessName(), "" + getSessNo(),
                        getRepositoryConnection().getDefaultConnectDefinition().getConName(),
                        getContextCode()));
            } else {
                AgentTracker.notify(new OdiSessionMessage(session, AgentEventKey.AGENT_STARTED_SESSION_FROM_SCENARIO,
                        getAgentName(), getSessName(), "" + getSessNo(), getScenName(),
                        getRepositoryConnection().getDefaultConnectDefinition().getConName(),
                        getContextCode()));
            }
        } catch (Exception e) {
            AgentLogger.log(Level.FINE, e.getMessage());
        }
    }

    private void removeBlockingCallsListener() {
        sessInfo.removeBlockingCallsListener(getSessNo().getLongValue());
    }

    public SequenceTracker getSequenceTracker() {
        // Works only on a thread whose TaskContext has a SerialTrain attribute, which runTasks and
        // runOozieTask set up. The tracker is null until runTasks builds it.
        return TaskContext.getThreadTaskContext().getAttribute(SerialTrain.class).getSequenceTracker();
    }

    /*-****************************************************
     *
     *  A class holding runtime information              *
     *  related to one path of execution (serial order)  *
     *                                                   *
     *-****************************************************/
    public final class SerialTrain implements Runnable {
        private IExecNode startNode;
        private ConnectionContext parentConnCtx;
        private ConnectionContext currentConnCtx;

        private IDataServerConnectionProvider dataServerConnsProvider;
        private ExecutionEventDispatcher mTaskExecEventDispatcher;
        private SequenceTracker mSequenceTracker;

        private String wrappedExecutionCtx;
        private TaskContext mTaskContext = null;

        public SerialTrain(IExecNode pNode, ConnectionContext pParentConnCtx) {
            this();
            startNode = pNode;
            parentConnCtx = pParentConnCtx;
        }

        public SerialTrain() {
            // The wrapped execution context is captured on the creating thread, so run() can
            // activate it later on the job or plain thread that executes the train.
            wrappedExecutionCtx = ExecutionContextManager.getWrappedChildContext();
        }

        public void setStartNode(IExecNode pStartNode) {
            startNode = pStartNode;
        }

        public SequenceTracker getSequenceTracker() {
            return mSequenceTracker;
        }

        public ITaskEventCallback getTaskEventDispatcher() {
            return mTaskExecEventDispatcher;
        }

        public IStepEventCallback getStepEventDispatcher() {
            return SessionExecutor.this.getStepEventDispatcher();
        }

        public ConnectionContext getCurrentConnCtx() {
            return currentConnCtx;
        }

        private void setCurrentConnCtx(ConnectionContext pContext) {
            currentConnCtx = pContext;
        }

        public SessionExecutor getSessionExecutor() {
            return SessionExecutor.this;
        }

        public IDataServerConnectionProvider getDataServerConnProvider() {
            return dataServerConnsProvider;
        }

        public TaskContext getTaskContext() {
            return mTaskContext;
        }

        /**
         * Must be paired with trainStopping on the same thread. The module tag and the JIT switch
         * flag are per thread, and the thread set drives the active thread sensor.
         */
        private void trainStarting() {
            String wrepoShrtId = Integer.toString(getOdiInstance().getWorkRepository().getShortId());
            DMSSensorManager.setModuleTag(mrepoTimestamp, wrepoShrtId, mEntityId);

            addSessionExecutionThread();

            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp, session.getAgentName(),
                    DMSSensorManager.AgentSensor.agentActiveThreads,
                    mSessionExecutionThreads.size(), false);

            // The JIT switch flag is thread-local, so trainStopping re-enables it on this same
            // thread.
            if ((sessionInstrumenter != null) && sessionInstrumenter.isInstrumentationEnabled()) {
                // Disable JIT connection switch while instrumentation is enabled
                JITConnectionSwitchThreadLocal.disable();
            }
        }

        private void trainStopping() {
            DMSSensorManager.resetModuleTag();
            removeSessionExecutionThread();
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp, session.getAgentName(),
                    DMSSensorManager.AgentSensor.agentActiveThreads,
                    mSessionExecutionThreads.size(), false);

            if ((sessionInstrumenter != null) && sessionInstrumenter.isInstrumentationEnabled()) {
                // Enable JIT connection switch again
                JITConnectionSwitchThreadLocal.enable();
            }
        }

        /**
         * Entry point for job and thread execution. The thread's own authentication is saved,
         * replaced by the session's for the run, and restored in finally, so a reused thread keeps
         * its earlier identity.
         */
        public void run() {
            ExecutionContextManager.activateContextFromWrappedEcStr(wrappedExecutionCtx, true);

            oracle.odi.core.security.SecurityManager sm = getOdiInstance().getSecurityManager();
            Authentication origAuth = null;

            if (sm.hasCurrentThreadAuthentication()) {
                origAuth = sm.getCurrentAuthentication();
                // Cleared first so the session authentication replaces it instead of joining it.
                sm.clearCurrentThreadAuthentication();
            }

            try {
                sm.setCurrentThreadAuthentication(mSessAuthentication);
                runTasks();
            } catch (Exception e) {
                //Serial train can terminate with an exception, e.g. if the repository is not available
            } finally {
                if (sm.hasCurrentThreadAuthentication()) {
                    sm.clearCurrentThreadAuthentication();
                }

                if (origAuth != null) {
                    sm.setCurrentThreadAuthentication(origAuth);
                }

                // Deactivates the context activated at the start of run().
                ExecutionContextManager.deactivateContext();
            }

        }

        /**
         * Execute this train
         *
         * @throws Exception
         */
        public void runTasks()
                throws Exception {
            ExecutionContextManager.activateContextFromWrappedEcStr(wrappedExecutionCtx, true);
            OdiDmsUtil.setLogAttributes(mAgentTask);

            if ((curSessStep == null) || (startNode == null)) {
                //If either the current step is null or we don't have a start node,
                // then nothing to execute
                closeSession(null, new RootStepStatus(Status.D, session.getSessRc(), session.getErrorMessage()));
                return;
            }

            IExecNode curNode = startNode;

            // Created only after the empty check, so the finally block below always has a
            // TaskContext to unregister.
            mTaskContext = new TaskContext(getSessionContext());
            // Keyed by SerialTrain.class so code on this thread, such as getSequenceTracker, can
            // find this train.
            mTaskContext.setAttribute(SerialTrain.class, this);
            mTaskContext.registerTaskThread();

            try {
                trainStarting();

                // Each train has its own dispatcher and sequence tracker. The tracker receives
                // this train's task events.
                mTaskExecEventDispatcher = new ExecutionEventDispatcher(SessionExecutor.this);
                mSequenceTracker = new SequenceTracker(mTaskExecEventDispatcher);
                mTaskExecEventDispatcher.addTaskCallbackHandler(mSequenceTracker);
                mTaskExecEventDispatcher.setCurrentStep(curSessStep);

                // acquire the needed repo connection
                acquireRepoConnections();

                // set the connection to begin with to be the same as the parent train connection
                setCurrentConnCtx(sessConnPool.pushConnectionContext(parentConnCtx));

                // create the connection providers
                dataServerConnsProvider = new DataServerConnectionProviderImpl(getOdiInstance(),
                        SessionExecutor.this, sessConnPool,
                        this, sessScriptingManager);

                // The loop ends when no dependent node is left for this train.
                while (curNode != null) {
                    OdiDmsUtil.setLogAttributes(curNode);

                    AgentLogger.finer("SerialTrain.runTasks curNode=" + curNode + " type=" + curNode.getFQId() + " train=" + this + " currentContext=" + currentConnCtx);

                    /*--------------------------------------------------------------
                     *
                     *  If it's a task node, execute it.
                     *  Otherwise, if it's step node, update the current step info.
                     *
                     *  If it's a Parallel Container (step or task), each child
                     *  is run by its own serial train.
                     *
                     *  Else it's a Serial Container. This train goes on with
                     *  its first runnable child.
                     *
                     *-----------------------------------------------------------------*/
                    if (!curNode.isContainer()) {
                        //  TASK EXECUTION

                        //  Register the execution info
                        AbstractSessionTask sessTask = getSessionTask(curNode, curSessStep);
                        // Recorded as running before execution, so the node shows as R while the
                        // task runs.
                        addExecNodeInfoStarted(curNode, sessTask, Status.R);

                        //  Execute the task
                        final boolean status = sessTask.execute();

                        //  If not successful in execution
                        //. find next node by skipping all successors and marking them as failed.

                        if (!status) {
                            // Recorded so that other trains can see a failure. The branch below
                            // uses firstFailure's code and message when canStartNewTasks is false.
                            setFirstFailure(new FailureInfo(sessTask));
                            //We need to get the next starting task node considering the current status of the task.
                            curNode = computeFirstDependentNodeInOptimizedWay(curNode, Status.E, sessTask.getReturnCode(), sessTask.getErrorMessage());
                        }
                        //  Else, if another task failed, then
                        //. stop processing for all new tasks
                        else if (!canStartNewTasks()) {
                            // This task succeeded, but a failure elsewhere stops new work. Its
                            // successors are resolved as errors that carry the first failure's
                            // code and message.
                            curNode = computeFirstDependentNodeInOptimizedWay(curNode, Status.E,
                                    firstFailure.getReturnCode(), firstFailure.getErrorMessage(), true);
                        }
                        //  Else, get the next node to be executed
                        else {
                            // Normal path: successors are chosen from the task's own final status.
                            curNode = computeFirstDependentNodeInOptimizedWay(curNode, sessTask.getStatus(),
                                    sessTask.getReturnCode(), sessTask.getErrorMessage());
                        }
                    }

                    // This is a container
                    else {
                        // For a serial container, execute the step or the serial task here,
                        // then go on with its first runnable child in this train
                        if (curNode.isSerial()) {
                            if (curNode.isStep()) {
                                // register the execution info before execution
                                addExecNodeInfoStarted(curNode, curSessStep, Status.R);

                                mTaskExecEventDispatcher.setCurrentStep(curSessStep);
                                // Failure is judged on the boolean result, while the step's own
                                // status is what gets recorded.
                                final boolean status = curSessStep.execute();
                                if (!status) {
                                    processContainerNodeCompleted(curNode, null, curSessStep.getStatus(),
                                            curSessStep.getReturnCode(), curSessStep.getErrorMessage(),
                                            0, null, false, false);
                                    //Here the error is reported on the parent.
                                    curNode = computeFirstDependentNodeInOptimizedWay(
                                            curNode, Status.E, curSessStep.getReturnCode(), curSessStep.getErrorMessage());
                                    // Skips the runnable children, so nothing under a failed step
                                    // runs.
                                    continue;
                                }
                            } else {
                                //-----------------------------------------------------------------
                                //  Create and execute the SerialSessionTask

                                SerialSessionTask serSessTask = new SerialSessionTask(this, curSessStep,
                                        sessRun.getExecInfo(curNode.getParent()), (TaskNode) curNode);

                                addExecNodeInfoStarted(curNode, serSessTask, Status.R);

                                final boolean status = serSessTask.execute();

                                if (!status) {
                                    curNode = computeFirstDependentNodeInOptimizedWay(curNode, Status.E,
                                            serSessTask.getReturnCode(), serSessTask.getErrorMessage());
                                    // Skips the children of the failed serial task.
                                    continue;
                                }
                            }

                            List<ITaskNode> childLst = getRunnableChildren(curNode);

                            // Get next node to execute with in this serial train
                            // Get from the first runnable child
                            if ((childLst != null) && (childLst.size() > 0)) {
                                // Only the first runnable child continues here. Later children are
                                // reached through computeFirstDependentNodeInOptimizedWay as each
                                // one completes.
                                curNode = childLst.get(0);
                            } else {
                                // A container with no runnable children completes at once as D
                                // with return code "0".
                                processContainerNodeCompleted(curNode, null, Status.D, "0",
                                        "", 0, "", false, true);

                                curNode = computeFirstDependentNodeInOptimizedWay(
                                        curNode, Status.D, "0", null);
                            }
                        }
                        //-------------------------------------------------------------------------------
                        // Parallel containers, needs to launch a thread for each child
                        else if (curNode.isParallel()) {
                            ParallelSessionTask parSessTask = new ParallelSessionTask(this, curSessStep,
                                    sessRun.getExecInfo(curNode.getParent()), (TaskNode) curNode);

                            addExecNodeInfoStarted(curNode, parSessTask, Status.R);

                            // The result is not checked; the children are dispatched in any case.
                            parSessTask.execute();

                            List<ITaskNode> childLst = getRunnableChildren(curNode);

                            if ((childLst != null) && (childLst.size() > 0)) {
                                // Dispatch each serial train as a job or in its own thread.
                                for (ITaskNode child : childLst) {
                                    // for each child create another serial train

                                    SerialTrain serialTrain = new SerialTrain(child, currentConnCtx);
                                    // With a job manager, trains run as jobs of this session;
                                    // without one, each train gets an unmanaged thread.
                                    IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();

                                    //job manager is available jobs are supported
                                    if (jobMgr != null) {
                                        try {
                                            // Each child train starts from this train's current
                                            // connection context as its parent.
                                            IOdiJobEntry jobEntry = jobMgr.submit(mJobSession, new OdiJob(serialTrain));
                                            assert jobEntry != null;
                                        } catch (Throwable t) {
                                            // A submission failure is only logged, so that child's
                                            // branch never runs.
                                            AgentLogger.log(Level.WARNING, "An error occurred while submitting session job.", t);
                                        }
                                    } else {//no job manager is available, run the train in a plain thread
                                        Thread parallelThread = new Thread(serialTrain);
                                        parallelThread.start();
                                    }
                                }
                                // This thread's path ends here. The finally block still releases
                                // connections and unregisters the thread while the child trains
                                // keep running.
                                return; // not keep on executing the children - each has its own serial train
                            } else {
                                processContainerNodeCompleted(curNode, null, Status.D, "0", "", 0, "", false, true);

                                // Get next node to execute with in this train
                                curNode = computeFirstDependentNodeInOptimizedWay(
                                        curNode, Status.D, "0", null);
                            }
                        } // End parallel container
                    }
                } // End while
            } catch (SQLException e) {
                // The repository-down check runs before closing the session with status E.
                handleSqlExceptionCheckRepoIsDown(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } catch (Exception e) {
                // Flag the exception
                treatException(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } finally {
                // Cleanup runs in this order on every exit after the empty check, including the
                // parallel hand-off.
                releaseRepoConnections();
                trainStopping();
                mTaskContext.unregisterTaskThread();
            }
        } // .. end of runTasks()

        /**
         * Runs a single task of the given step with a TaskContext supplied by the caller, and
         * returns the task log. Unlike runTasks, it does not follow dependent nodes and does not
         * check parallel containers.
         */
        public SnpSessTaskLog runOozieTask(TaskContext taskContext, IStepNode pStepNode, ITaskNode pTaskNode)
                throws Exception {
            ITaskNode curNode = pTaskNode;
            mTaskContext = taskContext;

            mTaskContext.setAttribute(SerialTrain.class, this);
            mTaskContext.registerTaskThread();

            // This blank log is returned, marked E, if an exception occurs before the task's own
            // log is obtained.
            SnpSessTaskLog currSessTaskLog = new SnpSessTaskLog(getSecurityToken());

            try {
                trainStarting();

                // The step is started before its task runs, and its result is ignored here.
                curSessStep.execute();

                // Attaches the task to the given step node before it is registered and executed.
                curNode.setParent(pStepNode);
                mTaskExecEventDispatcher = new ExecutionEventDispatcher(SessionExecutor.this);
                mSequenceTracker = new SequenceTracker(mTaskExecEventDispatcher);
                mTaskExecEventDispatcher.addTaskCallbackHandler(mSequenceTracker);
                mTaskExecEventDispatcher.setCurrentStep(curSessStep);

                // acquire the needed repo connection
                acquireRepoConnections();

                // set the connection to begin with to be the same as the parent train connection
                setCurrentConnCtx(sessConnPool.pushConnectionContext(parentConnCtx));

                // create the connection providers
                dataServerConnsProvider = new DataServerConnectionProviderImpl(getOdiInstance(),
                        SessionExecutor.this, sessConnPool,
                        this, sessScriptingManager);

                AgentLogger.finer("SerialTrain.runTasks curNode=" + curNode + " type=" + curNode.getFQId() + " train=" + this + " currentContext=" + currentConnCtx);

                //  TASK EXECUTION

                //  Register the execution info
                AbstractSessionTask sessTask = getSessionTask(curNode, curSessStep);
                addExecNodeInfoStarted(curNode, sessTask, Status.R);

                //  Execute the task
                final boolean isOk = sessTask.execute();
                System.out.println("Oozie execution successful:" + isOk);
                // Have to update the status of the task before finalizing the task context parameters to be returned.
                mTaskContext.setTaskStatus(isOk);
                mTaskContext.setTaskFailureException(sessTask.getFailureException());

                currSessTaskLog = sessTask.getCurrentSessTaskLog();

                // In resolve-only mode the resolved command goes into the column text when that is
                // empty or blank, otherwise into the definition text.
                if (mTaskContext.isResolveTaskCommandOnly() && mTaskContext.getResolvedTaskCommand() != null) {

                    if (SnpsStringTools.isEmptyOrBlank(currSessTaskLog.getColTxt())) {
                        currSessTaskLog.setColTxt(mTaskContext.getResolvedTaskCommand());
                    } else {
                        currSessTaskLog.setDefTxt(mTaskContext.getResolvedTaskCommand());
                    }
                }


                // Session variables are persisted only for task type "V", compared
                // case-insensitively.
                if (pTaskNode.getTaskType().equalsIgnoreCase("V")) {
                    getSessionExecutor().persistSessionVariables();
                }

                // End the current step.
                getStepEventDispatcher().onEndStep(curSessStep);

                //For information..setting the Task log info
                if (!isOk)
                    currSessTaskLog.setNbLines(1, "E");

                // In resolve-only mode the log is returned to the caller but not saved.
                if (!mTaskContext.isResolveTaskCommandOnly()) {
                    curSessStep.saveTaskLog(currSessTaskLog);
                }
            } catch (SQLException e) {
                // Marks the returned log as failed before the session is closed with status E.
                currSessTaskLog.setNbLines(1, "E");
                handleSqlExceptionCheckRepoIsDown(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } catch (Exception e) {
                currSessTaskLog.setNbLines(1, "E");
                e.printStackTrace();
                // Flag the exception
                treatException(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } finally {
                releaseRepoConnections();
                trainStopping();
                mTaskContext.unregisterTaskThread();
            }

            return currSessTaskLog;
        } // .. end of runOozieTask()

    }
// END OF CLASS SerialTrain

}
