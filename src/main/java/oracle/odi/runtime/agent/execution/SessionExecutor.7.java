package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import java.util.List;
import oracle.odi.core.datasource.dwgobject.support.OnDisconnectCommandException;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;

public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator {

	private SessionRun sessRun;
	private SnpSession session;
	private SessionStep curSessStep;
	private int nbRetry;
	private SessionConnectionPool sessConnPool;

	private static class RootStepStatus {
		Status status;
		String returnCode;
		String errorMessage;
		private SessionStep failedStep;
		private Exception failureException;

		RootStepStatus(Status status, String returnCode, String errorMessage, SessionStep failedStep) {
			this(status, returnCode, errorMessage);
			this.failedStep = failedStep;
		}

		RootStepStatus(Status status, String returnCode, String errorMessage) {
			this.status = status;
			this.returnCode = returnCode;
			this.errorMessage = errorMessage;
			failedStep = failedStep;
		}

		RootStepStatus(Status status,
                        String returnCode,
                        String errorMessage,
                        Exception pException) {
            this(status, returnCode, errorMessage);
            this.failureException = pException;
        }

		@Override
        public String toString() {
			return status.toString();
		}

		/**
		 * The failed step's exception takes precedence over the one stored here, when it has one.
		 */
		public Exception getFailureException() {
		    if (failedStep == null)  {
                return failureException;
            }
            return failedStep.getFailureException() != null ?
                   failedStep.getFailureException() : failureException;
        }
	}

	private static final class CFDSResult {
		public IExecNode firstDependentNode;
		public RootStepStatus rootStepStatus;
		public SessionStep nextStep;

		@Override
        public String toString() {
			return firstDependentNode.toString();
		}
	}

	public final class SerialTrain implements Runnable {

        private SessionConnectionPool.ConnectionContext parentConnCtx;

        private IExecNode computeFirstDependentNodeInOptimizedWay(IExecNode curNode,
                                         Status status, String returnCode,
                                         String errorMessage)
            throws Exception {
            // errorInParallelBranch defaults to false.
            return computeFirstDependentNodeInOptimizedWay(curNode,
            status, returnCode, errorMessage, false);
    	}

    	/**
    	 * Finds the next node to execute after curNode has completed.
    	 *
    	 * When curNode did not fail and its parent is a serial node that still
    	 * has a next child, that child is returned directly. Otherwise the full
    	 * dependency computation is used and the session is closed when there
    	 * is nothing left to execute.
    	 *
    	 * @param curNode the node that has completed
    	 * @return the next node to execute, or null
    	 * @throws Exception
    	 */
    	private IExecNode computeFirstDependentNodeInOptimizedWay(IExecNode curNode,
                                          Status status, String returnCode,
                                          String errorMessage, boolean errorInParallelBranch)
            throws Exception {
            IExecNode nextNodeToExecute = null;
            // A failed node always goes through the full computation, because its serial siblings
            // must not simply run next.
            if (Status.E == status) {
                CFDSResult result =
                    computeFirstDependentNode(curNode, curSessStep,
                                              status,
                                              returnCode, errorMessage, errorInParallelBranch);
                // A null result means a parallel parent is still waiting for other branches or was
                // already completed, so this thread has nothing to run.
                if (result != null) {
                    // Outside cleanup mode, any root status ends the session. In cleanup mode, the
                    // session ends only when there is no further node to run.
                    if ((!curSessStep.inCleanUpMode() && result.rootStepStatus !=
                         null) ||
                        (curSessStep.inCleanUpMode() &&
                         (result.firstDependentNode == null))) {
                        closeSession(getCurrentConnCtx(),
                                     result.rootStepStatus);
                    } else {
                        assert result.firstDependentNode != null;
                        nextNodeToExecute = result.firstDependentNode;
                        if (nextNodeToExecute.isStep()) {
                            // curSessStep changes only when the next node is a step. Otherwise
                            // execution stays within the current step.
                            curSessStep = result.nextStep;
                        }
                    }
                }
            } else {
                IExecNode parent = curNode.getParent();
                // Fast path: a node that finishes without Status.E inside a serial parent hands
                // over directly to its next sibling, with no walk.
                if (parent != null && parent.isSerial()) {
                    IExecNode tmpNode = parent.getNextChild(curNode);
                    if (tmpNode == null) {
                        /*
                         * curNode is the last child of its serial parent:
                         * fall back to the full computation.
                         */
                        nextNodeToExecute =
                                computeFDNAndCloseSessionIfComplete(curNode, status,
                                                 returnCode,
                                                 errorMessage, errorInParallelBranch);
                    } else {
                        nextNodeToExecute = tmpNode;
                    }
                } else {
                    nextNodeToExecute =
                            computeFDNAndCloseSessionIfComplete(curNode, status, returnCode,
                                             errorMessage, errorInParallelBranch);
                }
            }
            return nextNodeToExecute;
        }

    	private IExecNode computeFDNAndCloseSessionIfComplete(IExecNode curNode,
                                              Status status, String returnCode,
                                              String errorMessage, boolean errorInParallelBranch)
            throws Exception {
            IExecNode nextNodeToExecute = null;
            CFDSResult result =
                computeFirstDependentNode(curNode, curSessStep, status, returnCode,
                                          errorMessage, errorInParallelBranch);

            if (result != null) {
                if (result.rootStepStatus != null) {
                    closeSession(getCurrentConnCtx(),
                                 result.rootStepStatus);
                } else {
                    assert result.firstDependentNode != null;

                    nextNodeToExecute = result.firstDependentNode;
                    if (nextNodeToExecute.isStep()) {
                        curSessStep = result.nextStep;
                    }
                }
            }
            // Runs after the walk, so curNode is recorded as completed only once its successor has
            // been computed.
            updateExecNodeInfoCompleted(curNode, status);
            return nextNodeToExecute;
        }

    	/**
    	 *
    	 * @param node the node that has finished
    	 * @return the first node (task, then step) to execute after the input "node" has finished
    	 * @throws Exception
    	 */
    	/*
    	 * Walks up from "node" through its parents:
    	 * 1. if the parent is serial, the next child of the parent is returned; when there
    	 *    is none, the parent's status is derived from its children and the walk goes on
    	 *    with the parent.
    	 * 2. if the parent is parallel, only the last completed child completes the parent,
    	 *    with an error, warning or done status depending on its children.
    	 * 3. at the root step, the successor step is taken along the done or error path.
    	 */
    	public CFDSResult computeFirstDependentNode(IExecNode node,
                                                SessionStep sessStep, Status status,
                                                String returnCode,
                                                String errorMessage) throws Exception {
            return computeFirstDependentNode(node, sessStep, status, returnCode, errorMessage, false);
        }


        public CFDSResult computeFirstDependentNode(IExecNode node,
                                                    SessionStep sessStep, Status status,
                                                    String returnCode,
                                                    String errorMessage,
                                                    boolean errorInParallelBranch) throws Exception {
            assert node != null;
            IExecNode parentNode = node.getParent();
            IExecNode childNode = node;
            Status parentStatus = status;

            /*
             * a step running in clean-up mode propagates an error status
             */
            if (sessStep != null && sessStep.getCurrentExecutionStepLog() != null &&
                (session.inCleanUpMode() || sessStep.inCleanUpMode())) {
                parentStatus = Status.E;
            }
            String parentReturnCode = null;
            String parentErrorMessage = null;
            CFDSResult result = new CFDSResult();
            boolean firstParent = true;
            while (true) {
                if (parentNode == null) {
                    break;
                }
                if (parentNode.isSerial()) {
                    if (status == Status.E) {
                        parentStatus = Status.E;
                        // Cleanup mode is switched on before the sibling search below. That makes
                        // a failed node go on to look for cleanup tasks instead of walking
                        // straight up.
                        if (sessStep.isRunCleanUpOnError()) {
                            /*
                             * now set the clean up mode to true
                             */
                            sessStep.setCleanUpMode(true);

                        } else if (errorInParallelBranch && firstParent) {
                            /*
                             * the error occurred in a parallel branch and this is
                             * the immediate serial container of the failed node
                             */
                            processContainerNodeCompleted(parentNode, childNode,
                                                          parentStatus, parentReturnCode,
                                                          parentErrorMessage, 1,
                                                          "", true, false);
                        } else {
                            processContainerNodeCompleted(parentNode, childNode,
                                                          parentStatus, parentReturnCode,
                                                          parentErrorMessage, 1,
                                                          "", false, false);
                        }
                    }
                    boolean childInWarningStatus = false;
                    // a failed node only looks for a next sibling in clean-up mode
                    if (status != Status.E || (sessStep.inCleanUpMode())) {
                        List<IExecNode> children = parentNode.getChildren();
                        int i;
                        // Children are matched by identity. The warning flag only covers siblings
                        // up to and including the finished child.
                        for (i = 0; i < children.size(); i++) {
                            if (sessRun.isCompletedWithWarning(children.get(i))) {
                                childInWarningStatus = true;
                            }
                            if (children.get(i) == childNode) {
                                break;
                            }
                        }
                        // The finished child must be among its parent's children, otherwise the
                        // tree is inconsistent.
                        if (i >= children.size()) {
                            throw new RuntimeException("The tree is not constructed properly");
                        }
                        boolean nextTaskFound = false;
                        while (!nextTaskFound) {
                            i++;
                            if (i >= children.size()) {
                                // if we reach the end of list, no next node to execute
                                // within this serial node, then decide which path to go
                                // according to this serial node's children status
                                if (session.inCleanUpMode() ||
                                    sessStep.inCleanUpMode()) {
                                    // In cleanup mode, the end of a serial container is always
                                    // Status.E, carrying the return code of the step's current
                                    // log.
                                    parentStatus = Status.E;
                                    // use the step return code
                                    parentReturnCode = sessStep.getCurrentExecutionStepLog().getStepRc();
                                } else if (childInWarningStatus && !parentNode.isStep()) {
                                    parentStatus = Status.M;
                                    parentReturnCode = "0";
                                } else {
                                    parentStatus = Status.D;
                                    parentReturnCode = "0";
                                }
                                boolean postProcessingSuccessful = processContainerNodeCompleted(parentNode, childNode,
                                                              parentStatus, parentReturnCode,
                                                              parentErrorMessage, 1,
                                                              "", false, true);
                                // A failing post-processing of the container overrides the status
                                // chosen above. It takes the return code and message stored in the
                                // container's exec info.
                                if (!postProcessingSuccessful) {
                                    // means we encountered an error
                                    // during the post-processing and
                                    // we need to register the failure
                                    parentStatus = Status.E;
                                    parentReturnCode = sessRun.getExecInfo(parentNode).getReturnCode();
                                    parentErrorMessage = sessRun.getExecInfo(parentNode).getErrorMessage();
                                }

                                // No next child exists here, so firstDependentNode stays null and
                                // the walk continues with the parent.
                                nextTaskFound = true;
                                continue;
                            }
                            if (!sessStep.inCleanUpMode()) {
                                result.firstDependentNode = children.get(i);
                                nextTaskFound = true;
                                continue;
                            } else {
                                IExecNode candidate = children.get(i);
                                // In cleanup mode, candidates that are not task nodes, or that
                                // have no next cleanup task, are skipped and the scan goes on.
                                if (candidate instanceof TaskNode) {
                                    TaskNode nextCleanUpTask =
                                        getNextCleanUpTask((TaskNode)candidate);
                                    if (nextCleanUpTask != null) {
                                        result.firstDependentNode =
                                                nextCleanUpTask;
                                        nextTaskFound = true;
                                    }
                                }
                            }
                        }

                        // A next node was found, so the walk stops below the root. In that case no
                        // nextStep or rootStepStatus is set.
                        if (result.firstDependentNode != null) {
                            break;
                        }
                    }
                    firstParent = false;
                    status = parentStatus;
                    childNode = parentNode;
                    parentNode = parentNode.getParent();
                } else if (parentNode.isParallel()) {
                    int nCompleted = 0, nErrors = 0, i = 0;
                    List<IExecNode> children = parentNode.getChildren();
                    // The lock makes the completion check and the count of completed children one
                    // atomic step. Several branches of the same parallel node can finish at once,
                    // and only one of them may complete the parent.
                    acquireLock();
                    try {
                        if (sessRun.isCompleted(parentNode)) {
                            // The parent was already completed by another branch. The finally
                            // block still pops this branch's connection context and releases the
                            // lock.
                            return null;
                        }
                        String childTasksInError = "";
                        IExecNode firstChildInError = null;
                        boolean childInWarningStatus = false;
                        for (i = 0; i < children.size(); i++) {
                            if (sessRun.isCompletedWithWarning(children.get(i))) {
                                childInWarningStatus = true;
                            }
                            if (children.get(i) == childNode) {
                                // The child being finished counts as completed whatever sessRun
                                // says about it. Its error state is still read from sessRun.
                                nCompleted++;
                                if (sessRun.isCompletedWithError(childNode)) {
                                    if (firstChildInError != null) {
                                        // Failed children are joined with commas in child order,
                                        // and the first one is also kept. For example, with
                                        // children A, B, C where A and C failed: "A,C", nErrors 2,
                                        // firstChildInError A.
                                        childTasksInError = childTasksInError + ",";
                                    } else {
                                        firstChildInError = childNode;
                                    }
                                    childTasksInError = childTasksInError + childNode;
                                    nErrors++;
                                }
                            } else if (sessRun.isCompleted(children.get(i))) {
                                nCompleted++;
                                if (sessRun.isCompletedWithError(children.get(i))) {
                                    if (firstChildInError != null) {
                                        childTasksInError = childTasksInError + ",";
                                    } else {
                                        firstChildInError = children.get(i);
                                    }
                                    childTasksInError = childTasksInError + (children.get(i));
                                    nErrors++;
                                }
                            }
                        }

                        // A single failed child is enough to make the whole parallel node
                        // Status.E. It only takes effect once every child has completed.
                        if (nCompleted >= children.size() && nErrors > 0) {
                            parentStatus = Status.E;
                        } else {
                            if (nCompleted < children.size()) {
                                // Other branches are still running, so this thread stops here. The
                                // last branch to finish completes the parent.
                                return null;
                            }
                            if (childInWarningStatus) {
                                parentStatus = Status.M;
                            } else {
                                parentStatus = Status.D;
                            }
                            parentReturnCode = "0";
                        }
                        boolean postProcessingSuccessful = true;
                        if (nErrors > 0) {
                            // report the first failed child
                            postProcessingSuccessful = processContainerNodeCompleted(parentNode, firstChildInError,
                                    parentStatus, parentReturnCode,
                                    parentErrorMessage, nErrors, childTasksInError, false, true);
                        } else {
                            postProcessingSuccessful = processContainerNodeCompleted(parentNode, childNode,
                                                                                     parentStatus, parentReturnCode,
                                                                                     parentErrorMessage, nErrors,
                                                                                     childTasksInError, false, true);
                        }
                        if (!postProcessingSuccessful) {
                            // means we encountered an error
                            // during the post-processing and
                            // we need to register the failure
                            parentStatus = Status.E;
                            parentReturnCode = sessRun.getExecInfo(parentNode).getReturnCode();
                            parentErrorMessage = sessRun.getExecInfo(parentNode).getErrorMessage();
                        }
                    } finally {
                        // we need to pop the connection context before releasing the lock
                        try {
                            SessionConnectionPool.ConnectionContext poppedParentCtx = null;
                            try {
                                poppedParentCtx = sessConnPool.popConnnectionContext(getCurrentConnCtx());
                            } catch (OnDisconnectCommandException ex) {
                                // A failing disconnect command is recorded as the first failure.
                                // The walk then continues from the parent context with the parent
                                // forced to Status.E.
                                setFirstFailure(new FailureInfo(ex.getLocalizedMessage(),ex.getStringOdiErrorCode(), ex, ex.getTaskName()));
                                poppedParentCtx = getCurrentConnCtx().getParent();
                                parentStatus = Status.E;
                            }
                            setCurrentConnCtx(poppedParentCtx);
                            if (getCurrentConnCtx() != null) {
                                parentConnCtx = getCurrentConnCtx().getParent();
                            }
                        } finally {
                            releaseLock();
                        }
                    }

                    firstParent = false;
                    status = parentStatus;
                    childNode = parentNode;
                    parentNode = parentNode.getParent();
                } else {
                    // Nodes that are neither serial nor parallel pass the status up unchanged and
                    // get no post-processing. firstParent stays as it is.
                    status = parentStatus;
                    childNode = parentNode;
                    parentNode = parentNode.getParent();
                }
            }

            // This is reached only when the walk climbed to the root and the top node is a step.
            // It picks the next step or, when none exists, the final root status.
            if (parentNode == null && childNode != null && childNode.isStep()) {
                result.nextStep =
                        getSuccessorStep((IStepNode)childNode, sessStep,
                                         status == Status.D);
                setLastStep(sessStep);
                if (result.nextStep == null) {
                    if (status == Status.E) {
                        // On Status.E the failed step is attached, so getFailureException prefers
                        // that step's own exception.
                        result.rootStepStatus =
                                new RootStepStatus(parentStatus, parentReturnCode,
                                                   parentErrorMessage,
                                                   sessStep);
                    } else {
                        result.rootStepStatus =
                                new RootStepStatus(parentStatus, parentReturnCode,
                                                   parentErrorMessage);
                    }
                } else {
                    result.firstDependentNode = result.nextStep.getStepNode();
                }
                resetFirstFailure();
            }

            return result;
        }

        /*
         * This function instantiates a "xyzSessionTask" depending on the
         * execution tree's node.
         */
        private AbstractSessionTask getSessionTask(IExecNode curNode,
                                                   SessionStep sessStep) {
            TaskNode sessTaskNode = (TaskNode)curNode;
            AbstractSessionTask sessTask = null;
            // Any task type not listed here yields null. Every task gets the exec info of the
            // node's parent.
            if (sessTaskNode.getTaskType().equals("J")) {
                sessTask =
                        new SessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("C") ||
                       sessTaskNode.getTaskType().equals("R")) {
                sessTask =
                        new SessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("V")) {
                sessTask =
                        new VariableSessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("S")) {
                sessTask =
                        new SessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("L")) {
                sessTask =
                        new SerialSessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()),
                                              (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("P")) {
                sessTask =
                        new ParallelSessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()),
                                                (TaskNode)curNode);
            }
            return sessTask;
        }


        private SessionStep getSuccessorStep(IStepNode stepNode,
                                             SessionStep sessStep,
                                             boolean stepReturn) throws Exception {
            SessionStep successorStep = null;
            // A stopped session has no successor, so the caller ends the session with the root
            // status.
            if (isSessionStopped()) {
                return null;
            }
            // In session cleanup mode, the next cleanup step is taken whatever the step's result.
            if (session.inCleanUpMode()) {
                return getNextCleanUpStep();
            }
            if (sessStep.followOkPath(stepReturn)) {
                IStepNode nextStepNode = stepNode.successor(Status.D);
                if (nextStepNode != null) {
                    successorStep = new SessionStep(this, nextStepNode);
                }
            } else { // Step is not "done", need to check if retry or
                     // fail
                if (nbRetry < stepNode.getMaxRetries()) {
                    /* reconnect the connections of the session that are no longer valid */
                    int n = session.getConLst().size();
                    for (int m=0; m < n; m++) {
                        DwgConnectConnection currentConnection =
                            (DwgConnectConnection)session.getConLst().elementAt(m);
                        if (!currentConnection.isValidInPool()) {
                             try {
                                currentConnection.getConnectConnection().connect();
                             } catch (Exception e) {
                                // reconnect failures are ignored here
                             }
                        }
                    }
                    sessStep.reinitializeTaskLogs(SnpSessTaskLog.STATUS_WAITING_CODE);
                    // This blocks the executing thread, and an InterruptedException propagates to
                    // the caller.
                    Thread.sleep(stepNode.getRetrySleepInterval());
                    nbRetry++;
                    successorStep = sessStep;
                } else {
                    // No more retries, take the failed path
                    IStepNode successorStepNode = stepNode.successor(Status.E);
                    if (successorStepNode != null) {
                        successorStep = new SessionStep(this, successorStepNode);
						// Transactions are rolled back only when a failure path exists and the
						// failed step is not a variable-evaluation step.
						if (!stepNode.isEvaluateVariableStep() &&
                                isRollBackAllTransactionsOnStepFailure()) {
                            rollbackAllTransactions(null, false);
                        }
                    }
                }
            }
            return successorStep;
        }
    }

}
