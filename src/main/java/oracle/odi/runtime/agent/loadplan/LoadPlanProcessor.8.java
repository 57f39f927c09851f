package oracle.odi.runtime.agent.loadplan;
import com.torrorix.dwg.dbobj.SnpSession;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;

/**
 * Drives one run of a load plan instance, recording step and variable outcomes in the current run
 * and restoring already-done results from a previous run when one exists.
 */
public class LoadPlanProcessor {
    private OdiDateFormat mDateFormat = new OdiDateFormat();

    private final RepositoryUtil r;

    private final OdiRepositoryUtil odiRepUtil;
    /**
     * This is passed to renewConnections to describe the operation in progress when a failure
     * occurred.
     */
    private enum LoadPlanOperation {
        LOADPLAN_PREPARE,
        LOADPLAN_EXECUTION,
        LOADPLAN_CONTINUE,
        LOADPLAN_STOP,
        LOADPLAN_ADVANCE_ON_SESS_COMPLETION,
        LOADPLAN_ADVANCE_ON_TIMEOUT,
    }

    private final LoadPlanInstance lp;

    private final long lpId;

    private long triggerStepId;

    /**
     * A negative id means the main path, and 0 or more means an alternative path. When an EX root
     * is reached, this value is used as a step id with lp.getStep.
     */
    private long exPathId;

    private final long runNo;

    private LoadPlanRun currentRun;

    /**
     * This is null when there is no earlier run to restore results from, and the restart logic is
     * then skipped.
     */
    private final LoadPlanRun previousRun;

    private final ISessionInformation sessInfo;
    /**
     * Result of the refresh of a variable for a step
     */
    static class VariableRefreshResult {
        /**
         * Start date of refresh attempt
         */
        public Timestamp startDate;

        /**
         * Returned value
         */
        public String value;

        /**
         * Status of refresh execution
         */
        public LoadPlanRun.Status status;

        /**
         * Name of the variable
         */
        public String varName;

        /**
         * Error message
         */
        public String message;

        /**
         * Return code
         */
        public int returnCode;

        /**
         * Actual executed command
         */
        public String transformedText;

        /**
         * End date of refresh execution
         */
        public Timestamp endDate;

        /**
         * True if the value associated with this variable must be logged prior to starting the step
         * (because it was refreshed during a previous run).
         */
        public boolean logValueFromPrevRun;
    }

    /**
     * Find an ancestor step (if any) that was ended due to timeout.
     *
     * @param step The step to start from.
     * @return A step ancestor, or null if none was timed out.
     */
    private LoadPlanInstance.Step findTimedOutAncestor(LoadPlanInstance.Step step) {
        // Only ancestors are checked, never the starting step. Each one is checked against the
        // current path id.
        while (step.parent != null) {
            step = step.parent;
            if (isTimedOut(step.id)) {
                return step;
            }
        }
        // After the loop, step is the topmost ancestor. If that root is an EX step, the current
        // step lies in an alternative path. The search then continues from lp.getStep(exPathId)
        // and checks its ancestors on the main path (-1), but not that step itself.
        if (step.type == LoadPlanInstance.Step.Type.EX) {
            step = lp.getStep(exPathId);
            while (step.parent != null) {
                step = step.parent;
                if (isTimedOut(step.id, -1)) {
                    return step;
                }
            }
        }
        return null;
    }

    /**
     * Whether a step was timed out for the current alternative path (if any).
     *
     * @param stepId The id of the step
     * @return <code>true</code> if it is tagged as timed out for the current alternative path.
     */
    private boolean isTimedOut(long stepId) {
        return isTimedOut(stepId, exPathId);
    }

    /**
     * Whether a step was timed out for a given alternative path.
     *
     * @param stepId The id of the step
     * @param exPathId The id of an alternative path
     * @return <code>true</code> if it is tagged as timed out for the given alternative path
     */
    private boolean isTimedOut(long stepId, long exPathId) {
        // Calling equals on the constant means a null return code yields false.
        return AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR.getStringErrorCode().equals(
                currentRun.getReturnCode(stepId, exPathId));
    }

    /**
     * Find an ancestor step as one that was not actually executed, because one of its parallel siblings was in error.
     *
     * @param step The step to start from.
     * @return A step ancestor, or null if none is tagged as such.
     */
    private LoadPlanInstance.Step findParallelStepInErrorAncestor(LoadPlanInstance.Step step) {
        while (step.parent != null) {
            step = step.parent;
            if (parallelStepError(step.id) != null) {
                return step;
            }
        }
        // This is the same two-stage walk as in findTimedOutAncestor: ancestors within the current
        // path first, then, for an EX root, the ancestors of lp.getStep(exPathId) on the main path
        // (-1).
        if (step.type == LoadPlanInstance.Step.Type.EX) {
            step = lp.getStep(exPathId);
            while (step.parent != null) {
                step = step.parent;
                if (parallelStepError(step.id, -1) != null) {
                    return step;
                }
            }
        }
        return null;
    }

    /**
     * Whether a step was in error due to a sibling step in error belonging to the parallel scope for the current
     * alternative path (if any).
     *
     * @param stepId The id of the step
     * @return The error message if any, or null if the step wasn't tagged as in error due to a sibling step in error
     *         belonging to the parallel scope for the current alternative path.
     */
    private String parallelStepError(long stepId) {
        return parallelStepError(stepId, exPathId);
    }

    /**
     * Whether a step was in error due to a sibling step in error belonging to the parallel scope for a given
     * alternative path.
     *
     * @param stepId The id of the step
     * @param exPathId The id of an alternative path
     * @return The error message if any, or null if the step wasn't tagged as in error due to a sibling step in error
     *         belonging to the parallel scope for the given alternative path.
     */
    private String parallelStepError(long stepId, long exPathId) {
        if (AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR.getStringErrorCode().equals(
                currentRun.getReturnCode(stepId, exPathId))) {
            String errorMessage = currentRun.getErrorMessage(stepId, exPathId);
            // This falls back to the generic localized message when no specific message was
            // stored.
            return errorMessage != null ? errorMessage : AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR
                    .getLocalizedMessage();
        } else {
            return null;
        }
    }

    /**
     * In case this LP instance is executing child steps of an LP trigger event step, tag that event step as timed out
     * with an appropriate return code/error message.
     */
    private void markTriggerStepTimeOut() {
        // don't mark trigger step in case it was already done
        if (checkTriggerStepDone()) {
            // This avoids overwriting a final D, E or M status of the event step.
            return;
        }
        // The step is logged with status R, the timeout return code and a message naming the
        // trigger step.
        r.logContainerStepCompleted(lpId, runNo, triggerStepId, LoadPlanRun.Status.R, exPathId,
                AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR.getStringErrorCode(),
                AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR.getLocalizedMessage(String.valueOf(lp.getStep(triggerStepId))));
    }

    /**
     * The set includes the trigger step itself. For an RS trigger step the result is an immutable
     * singleton, so callers must not modify it.
     */
    private Set<Long> collectDescendantsOfTriggerStep() {
        LoadPlanInstance.Step currentStep = lp.getStep(triggerStepId);
        if (currentStep.type == LoadPlanInstance.Step.Type.RS) {
            return Collections.<Long> singleton(triggerStepId);
        }
        Set<Long> set = new HashSet<Long>();
        collectDescendantsHelper(currentStep, set);
        return set;
    }

    private void collectDescendantsHelper(LoadPlanInstance.Step step, Set<Long> s) {
        s.add(step.id);
        // Children of RS steps are never traversed.
        if (step.type != LoadPlanInstance.Step.Type.RS) {
            if (step.children != null) {
                for (LoadPlanInstance.Step child : step.children) {
                    collectDescendantsHelper(child, s);
                }
            }
        }
    }

    /**
     * Check if the event step which triggered the execution of this load plan instance has already finished its
     * execution (status D, E or M).
     */
    private boolean checkTriggerStepDone() {
        LoadPlanRun.Status status = r.getStepStatus(lpId, runNo, triggerStepId, exPathId);
        // Status A is not counted as finished here, unlike in isCompleted.
        return status == LoadPlanRun.Status.D || status == LoadPlanRun.Status.E || status == LoadPlanRun.Status.M;
    }

    /**
     * Retrieve names of failed sub-step separated by comma(,).
     *
     * @param parent LoadPlanInstance.Step
     * @return list of sub-steps that went into error.
     */
    private String getListOfStepsInError(LoadPlanInstance.Step parent) {
        final StringBuilder result = new StringBuilder();
        boolean firstStep = true;
        // parent.children must not be null. Each failed child is rendered with toString and joined
        // by ", ". No failures gives an empty string.
        for (LoadPlanInstance.Step child : parent.children) {
            if (isCompletedWithError(child, exPathId)) {
                if (firstStep) {
                    result.append(child);
                    firstStep = false;
                } else {
                    result.append(", ").append(child);
                }
            }
        }
        return result.toString();
    }

    /**
     * Retrieve the context code applicable to a step.
     *
     * @param step
     * @return contextCode of the step, or overall context code of the load plan execution
     */
    private String contextCodeForStep(LoadPlanInstance.Step step) {
        // A null step context falls back to the context of the whole run.
        return step.contextCode != null ? step.contextCode : currentRun.contextCode;
    }

    /**
     * Compute the list of keywords to apply to a step.
     *
     * @param step
     * @return keywords of the step or of its closest ancestor that has some, or the keywords of the load plan
     */
    private String findKeywords(LoadPlanInstance.Step step) {
        long lExPathId = exPathId;
        while (step != null) {
            if (step.keywords != null) {
                return step.keywords;
            }
            // On an EX step the walk jumps to lp.getStep(exPathId). After that jump lExPathId
            // becomes -1, so a second EX step looks up id -1. Example: a step without keywords,
            // whose parent has none and whose root is EX, takes "K" if the step at exPathId holds
            // "K".
            if (step.type == LoadPlanInstance.Step.Type.EX) {
                step = lp.getStep(lExPathId);
                lExPathId = -1;
            } else {
                step = step.parent;
            }
        }
        return lp.keywords;
    }

    /**
     * Generate a message from a SQL Exception.<br>
     * The message will contain the list of all the SQL exceptions chained to the initial SQL Exception, followed by
     * its stack trace.
     *
     * @param e The initial SQL Exception
     * @return The message associated with this SQL exception
     */
    public static String generateSQLExceptionMessage(final SQLException e) {
        final StringBuilder builder = new StringBuilder();
        // Every exception in the getNextException chain adds "errorCode:SQLState:toString", with
        // no separator between entries. Only the first exception's stack trace follows.
        for (SQLException ee = e; ee != null; ee = ee.getNextException()) {
            builder.append(ee.getErrorCode()).append(':').append(
                    ee.getSQLState()).append(':').append(ee);
        }
        StringWriter str = new StringWriter();
        e.printStackTrace(new PrintWriter(str));
        builder.append('\n').append(str.toString());
        return builder.toString();
    }

    /**
     * Process result set from SQL and calculate correct type before applying value to a variable.
     *
     * @param rsValue Result set from SQL
     * @param rsColType type of column in result set
     * @param varDataType declared data type of the variable
     * @return processed result set
     */
    private String processVarSQLResult(final Object rsValue, final int rsColType, LoadPlanInstance.Variable.DataType varDataType)
            throws Exception {
        // On the non-date path rsValue must not be null, because toString is called on it
        // directly. DATE and TIMESTAMP values are cast to java.util.Date, which java.sql.Date and
        // java.sql.Timestamp extend.
        switch (rsColType) {
            case (Types.TIMESTAMP):
            case (Types.DATE):
                return mDateFormat.format((Date) rsValue);
            default:
                // Treats all other types as strings
                String strValue = rsValue.toString();
                if (LoadPlanInstance.Variable.DataType.N.equals(varDataType)) {
                    // Non-numeric text makes the BigDecimal constructor throw
                    // NumberFormatException. Rounding goes through double and Math.round, which
                    // rounds halves upward: "12.5" gives "13" and "-2.5" gives "-2". Values beyond
                    // the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE, and integers above
                    // 2^53 may not survive exactly.
                    BigDecimal value = new BigDecimal(strValue);
                    // Numeric values are rounded to the nearest whole number
                    return Long.toString(Math.round(value.doubleValue()));
                } else if (LoadPlanInstance.Variable.DataType.D.equals(varDataType)) {
                    // The parse-then-format round trip rewrites the value in the format's own
                    // output form.
                    Date date = mDateFormat.parse(strValue);
                    return mDateFormat.format(date);
                } else {
                    return strValue;
                }
        }
    }

    /**
     * Generate a message from a general Exception.<br>
     * The message will contain the localised message from the initial exception and the stack of the exception.
     *
     * @param e The initial exception
     * @return The message associated with this exception
     */
    public static String generateOdiExceptionMessage(Exception e) {
        final StringBuilder builder = new StringBuilder();
        // A null localized message is appended as "null".
        builder.append(e.getLocalizedMessage()).append(':');
        StringWriter str = new StringWriter();
        e.printStackTrace(new PrintWriter(str));
        builder.append('\n').append(str.toString());
        return builder.toString();
    }

    /**
     * If a load plan was being restarted, check whether a given step was already processed in a previous run and, if
     * so, create a log line for the current run with the proper 'A' status. Containers with no child are logged as
     * done.
     *
     * @param step
     * @param errorsOnly {@code true} to only create logs for already successful steps or for failed steps related to the alternative path
     *            to be advanced on error, {@code false} otherwise.
     * @return <code>true</code> iff a log line must still be inserted for this step during current run.
     */
    private boolean needsToRunWithLogging(LoadPlanInstance.Step step, boolean errorsOnly) {
        // steps of an alternative path always need to run
        if (exPathId >= 0) {
            // The restart bookkeeping below applies only to the main path.
            return true;
        }
        // Already-done detection runs only when there is a previous run and errorsOnly is true.
        // Otherwise the step falls through to the childless-container check.
        if (previousRun != null && errorsOnly) {
            if (createLogIfStepIsAlreadyDone(step, false)) {
                return false;
            }
        }
        // containers with no child need to be registered inside LP's logging tables
        if (step.type != LoadPlanInstance.Step.Type.RS && step.children.size() == 0) {
            LoadPlanRun.Status curStatus = currentRun.getStatus(step.id, exPathId);
            if (curStatus == null) {
                // mark the step as started and ended with a done status
                notifyStepStart(step, exPathId);
                // this step didn't have children, we have to create the entry ourselves:
                String executedSessKeywords = findKeywords(step);
                // The step is logged with status D and return code "0". exPathId is negative here
                // because alternative paths returned earlier.
                r
                        .logContainerStepAlreadyDone(lpId, runNo, step.id, LoadPlanRun.Status.D, "0", 0,
                                executedSessKeywords);
                currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
                notifyStepEnd(step, exPathId, LoadPlanRun.Status.D);
            } else {
                // there's already a status marker in place, update to make sure
                currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
            }
            // nothing more to do for this step: steps with no children are not eligible
            // for execution and can therefore be skipped
            return false;
        }
        return true;
    }

    /**
     * Checks whether the scenario step session executed for the step in previous LP run.
     *
     * @param step The step we check whether its scenario session was done in a previous LP run
     * @param prevStatus The status of the step in the previous LP run
     */
    private boolean isScenarioStepSessionAlreadyDone(LoadPlanInstance.Step step, LoadPlanRun.Status prevStatus) {
        // Only an RS step that failed in the previous run is checked. A missing session info, a
        // session number of 0 or less, or no session record all mean not done.
        if (step.type == LoadPlanInstance.Step.Type.RS && prevStatus == LoadPlanRun.Status.E) {
            LoadPlanRun.Step.SessionInfo sessInfo = previousRun.getSessionInfo(step.id, exPathId);
            if (sessInfo != null && sessInfo.sessNo > 0) {
                SnpSession session = odiRepUtil.getSession(sessInfo.sessNo);
                String sessStatus = session == null ? null : session.getSessStatus();
                return "D".equals(sessStatus) || "M".equals(sessStatus);
            }
        }
        return false;
    }

    /**
     * Create log information in the log tables for a step that was already completed in a previous run of the load
     * plan.
     *
     * @param step The step to process.
     * @return {@code true} if a log (i.e. at least one row in the log tables) was actually created. If {@code true} is
     *         returned, then any processing for the step in the parent should be bypassed: the step was handled and its
     *         execution should not be triggered again by the parent.
     * @param isDescendantOfAlreadyDoneContainer
     * @assertion The current step is not part of an alternative path
     * @assertion results of previous run have been set (otherwise, this method should not be called)
     */
    private boolean createLogIfStepIsAlreadyDone(LoadPlanInstance.Step step,
                                                 boolean isDescendantOfAlreadyDoneContainer) {
        // This is checked only when assertions are enabled. Callers must ensure exPathId is
        // negative (main path) and previousRun is set.
        assert exPathId < 0 && previousRun != null;
        LoadPlanRun.Status prevStatus = previousRun.getStatus(step.id, -1);
        // A step counts as done earlier if it ended D, M or A. An E status also counts while a
        // parent container is being marked already done. An RS step in E counts when its scenario
        // session itself ended D or M.
        if (prevStatus == LoadPlanRun.Status.D || prevStatus == LoadPlanRun.Status.M || prevStatus == LoadPlanRun.Status.A
                || (isDescendantOfAlreadyDoneContainer && prevStatus == LoadPlanRun.Status.E)
                || isScenarioStepSessionAlreadyDone(step, prevStatus) ) {
            LoadPlanRun.Status curStatus = currentRun.getStatus(step.id, -1);
            if (step.type == LoadPlanInstance.Step.Type.RS) {
                LoadPlanRun.Step.SessionInfo sessInfo = previousRun.getSessionInfo(step.id, exPathId);
                if (curStatus == null) {
                    //mark the step as started and ended with a status Already Done.
                    notifyStepStart(step, exPathId);
                    // simple step, need to log already done:
                    String executedSessKeywords = findKeywords(step);
                    // Without session info the step is logged through the container entry, so no
                    // row counts are recorded.
                    if (sessInfo == null) {
                        r.logContainerStepAlreadyDone(lpId, runNo, step.id, LoadPlanRun.Status.A, "0", 0,
                                executedSessKeywords);
                    } else {
                        r.logScenarioStepAlreadyDone(
                                lpId, runNo, step.id, sessInfo.sessNo, LoadPlanRun.Status.A, "0", 0, sessInfo.nbRow, sessInfo.nbIns,
                                sessInfo.nbUpd, sessInfo.nbDel, sessInfo.nbErr, executedSessKeywords);
                    }
                    currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                }
            } else {
                if (curStatus == null) {
                    //mark the step as started and ended with a status Already Done.
                    notifyStepStart(step, exPathId);
                    //mark all its children as done
                    for (LoadPlanInstance.Step child : step.children) {
                        // Children are passed true so that those that failed previously are also
                        // logged A. Their rows are written before the container's own row.
                        createLogIfStepIsAlreadyDone(child, true);
                    }
                    String executedSessKeywords = findKeywords(step);
                    r.logContainerStepAlreadyDone(lpId, runNo, step.id, LoadPlanRun.Status.A, "0", 0,
                                                  executedSessKeywords);
                    currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                }
            }
            // mark the step as Already-Done so that it is not executed again
            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.A);
            notifyStepEnd(step, exPathId, LoadPlanRun.Status.A);
            return true;
        }
        return false;
    }

    /**
     * Check whether a step has completed a run. A step has completed its run if its status is either D (for done),
     * A (for already done), M or E (for error).
     *
     * @param step The step.
     * @param exPathId
     * @return {@code true} if the step is done, {@code false} otherwise.
     */
    private boolean isCompleted(LoadPlanInstance.Step step, long exPathId) {
        // E counts as completed, so a completed step may still have failed. isCompletedWithError
        // tells the two apart.
        LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
        return status == LoadPlanRun.Status.D || status == LoadPlanRun.Status.A || status == LoadPlanRun.Status.M
               || isCompletedWithError(step, exPathId);
    }

    /**
     * Check whether a step has completed its run in error. A step has completed its run in error if its status is E.
     *
     * @param step
     *            The step.
     * @return {@code true} if the step has completed its run in error, {@code false} otherwise.
     */
    private boolean isCompletedWithError(LoadPlanInstance.Step step, long exPathId) {
        LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
        return status == LoadPlanRun.Status.E;
    }

    /**
     * Report a condition that should never happen during normal operations.
     *
     * @param key A message describing the problem
     * @param params The parameters of the message
     * @return The exception that was built.
     */
    private static RepositoryDataConsistencyException reportDataConsistencyException(AgentExceptionKey key,
                                                                                     String... params) {
        // The exception is returned rather than thrown, so callers can either throw it or turn it
        // into a step error, as addVarValue does.
        RepositoryDataConsistencyException ex = new RepositoryDataConsistencyException(key, params);
        AgentTracker.reportAgent(ex);
        return ex;
    }

    private void loadPlanFinishComputedEarly(LoadPlanInstance.Step step, List<StepInvocationError> errors,
            int startFrom) {
        // Trace the steps that are left unprocessed
        StringBuilder message = new StringBuilder();
        message.append("End of load plan execution detected when processing step \"").append(step);
        if (exPathId > 0) {
            message.append('(').append(exPathId).append(')');
        }
        message.append("\". Remaining steps to be processed: [");
        boolean first = true;
        // Only errors after startFrom are listed: with 4 errors and startFrom 1, entries 2 and 3
        // are printed. The path id and the handler id are each shown only when greater than 0.
        for (int i = startFrom + 1; i < errors.size(); ++i) {
            if (first) {
                first = false;
            } else {
                message.append(", ");
            }
            StepInvocationError siv = errors.get(i);
            message.append("step: ").append(siv.step);
            if (siv.handlerForStepId > 0) {
                message.append('(').append(siv.handlerForStepId).append(')');
            }
        }
        message.append("]");
        AgentLogger.getLogger().log(Level.FINE, message.toString());
    }

    /**
     * Re-close and re-open the connection after some unexpected exception was caught.
     *
     * @param op The type of operation being done before the error.
     * @param pOdiInstance The ODI Instance object
     * @param pSessInfo The ISessionInformation object for this agent
     * @param pAgentName The name of the agent executing the LP instance
     * @param lpId The id of the LP instance being executed
     * @param lpSummary The summary of the LP instance being executed
     * @param keywords The keyword for the step
     * @param pMasterRepoDown A flag indicating if master rep was detected down.
     * @param pWorkRepoDown A flag indicating if work rep was detected down.
     * @param pRepUtil The RepositoryUtil object to operate on
     */
    private static void renewConnections(LoadPlanOperation op, OdiInstance pOdiInstance,
                                         ISessionInformation pSessInfo, String pAgentName, Long lpId,
                                         String lpSummary, String keywords, boolean pMasterRepoDown,
                                         boolean pWorkRepoDown, RepositoryUtil pRepUtil) {
        // Rolling back first releases locks held through the old connection. A failure here is
        // ignored so that new connections are still acquired.
        try {
            pRepUtil.releaseLockByRollback();
        } catch (Exception e) {
            // if rollback failed, hard to do something about it
        }
        try {
            pRepUtil.acquireAutoCommitConnections();
            // instrumentation: simulate a stale load plan when requested by the keywords
            if (isInstrumentationEnabled()) {
                // retrieve the keywords from the repository when none were given
                if (keywords == null) {
                    // Keywords come from the instance id when it is positive, else from the
                    // instance id parsed out of lpSummary. With neither available, keywords stay
                    // null and nothing is simulated.
                    if (lpId != null && lpId > 0) {
                        keywords = RepositoryUtil.getLPInstKeywords(pRepUtil.getConnection(), lpId);
                    } else if (lpSummary != null) {
                        LPInfo lpInfo = null;
                        try {
                            lpInfo = new LPInfo(lpSummary);
                        } catch (IllegalArgumentException iae) {
                            // This is also caught by the catch below, so a malformed summary ends
                            // in the same cleanup path as a failed connection.
                            throw reportDataConsistencyException(AgentExceptionKey.AGENT_LOADPLAN_BAD_LPINFO,
                                                                 lpSummary,
                                                                 lpSummary);
                        }
                        keywords = RepositoryUtil.getLPInstKeywords(pRepUtil.getConnection(), lpInfo.lpInstId);
                    }
                }
                if (keywords != null) {
                    if (keywords.contains("INSTR_FOR_CONTINUE_LP")) {
                        pSessInfo.workRepositoryWentDown(
                                pOdiInstance.getConfig().getWorkRepositoryDbInfo().getWorkName(), pAgentName, true);
                        // This exception is thrown inside the try on purpose: the catch below
                        // handles it like a connection failure, after the work repository has
                        // already been reported down here.
                        throw new OdiRuntimeException("Creating a stale load plan by instrumentation");
                    }
                }
            }
        } catch (Exception e) {
            AgentLogger.log(Level.SEVERE, "Unable to retrieve new good connection", e);
            // Each flag reports its repository as down before the load plan instance is stopped.
            if (pWorkRepoDown) {
                pSessInfo.workRepositoryWentDown(
                        pOdiInstance.getConfig().getWorkRepositoryDbInfo().getWorkName(), pAgentName, true);
            }
            if (pMasterRepoDown) {
                pSessInfo.masterRepositoryWentDown(
                        pOdiInstance.getConfig().getWorkRepositoryDbInfo().getWorkName(), pAgentName, true);
            }
            // no connection could be opened: stop this load plan instance as a failure
            cleanupAndThrow(op, pAgentName, e, pRepUtil, lpId, lpSummary);
        }
    }

    /**
     * Process all the variables associated to a step. Return {@code false} if no processing should be done past this
     * step because the execution should end.
     *
     * @param step The step which variable should be processed
     * @param errors The list of errors for this step
     * @param variableUpdates The list of updates the variable went through. Might include those that failed in case an
     *            error is detected while processing the next variable.
     * @return <code>true</code> if the variables were successfully refreshed, <code>false</code> otherwise (LP should
     *         stop execution).
     */
    private boolean refreshVariables(
            LoadPlanInstance.Step step,
            List<StepInvocationError> errors,
            List<VariableRefreshResult> variableUpdates) {
        boolean refreshVarSuccess = true;
        // A step without variables always succeeds.
        if (step.stepVar == null) {
            return refreshVarSuccess;
        }

        // Process each defined variable in sequence
        for (LoadPlanInstance.StepVar stepVar : step.stepVar) {
            // if the variable was already refreshed in the previous run, simply restore
            // the value from the previous run so that we don't refresh it again
            if (previousRun != null) {
                LoadPlanRun.VarValue varValueFromPreviousRun = previousRun.getVarValue(step.id, exPathId, stepVar.name);
                // if the value was set in a previous run, then add it to the current run
                // and signal that logging must be done
                if (varValueFromPreviousRun != null && varValueFromPreviousRun.status == LoadPlanRun.Status.D) {
                    VariableRefreshResult refreshResult = new VariableRefreshResult();
                    refreshResult.varName = stepVar.name;
                    refreshResult.logValueFromPrevRun = true;
                    refreshResult.value = varValueFromPreviousRun.value != null ? varValueFromPreviousRun.value
                            : varValueFromPreviousRun.txtValue;
                    refreshResult.status = LoadPlanRun.Status.D;
                    variableUpdates.add(refreshResult);
                    addVarValue(step, varValueFromPreviousRun, errors, variableUpdates);
                    continue;
                }
            }
            // A variable that already holds a value in the current run is skipped without a
            // refresh.
            LoadPlanRun.VarValue varValue = currentRun.getVarValue(step.id, exPathId, stepVar.name);
            if (varValue == null) {
                // pick old value first
                String value = stepVar.value;
                // use the text value instead when there is one
                if (stepVar.txtValue != null && stepVar.txtValue.length() > 0) {
                    value = stepVar.txtValue;
                }
                VariableRefreshResult refresh = executeVariableStep(step, stepVar.name, value, stepVar.refresh);
                LoadPlanRun.VarValue runVarValue = new LoadPlanRun.VarValue(refresh.varName, refresh.value, refresh.status);
                variableUpdates.add(refresh);
                // A recording failure returns before the refresh status is inspected, so only the
                // consistency error is reported for that variable.
                if (!addVarValue(step, runVarValue, errors, variableUpdates)) {
                    // the error has been recorded in the errors list
                    refreshVarSuccess = false;
                    return refreshVarSuccess;
                }
                if (runVarValue.status == LoadPlanRun.Status.E) {
                    String code = AgentExceptionKey.LOADPLAN_STEP_VAR_REFRESH_ERROR.getStringErrorCode();
                    String text = AgentExceptionKey.LOADPLAN_STEP_VAR_REFRESH_ERROR.getLocalizedMessage(refresh.varName,
                            refresh.transformedText, refresh.message);
                    // variableUpdates is the caller's own list and already holds the failed
                    // refresh. Later variables are not processed.
                    errors.add(new StepInvocationError(step, code, text, exPathId, variableUpdates));
                    // Stop the variable refresh on the first error
                    refreshVarSuccess = false;
                    return refreshVarSuccess;
                }
            }
        }
        return refreshVarSuccess;
    }

    private boolean addVarValue(LoadPlanInstance.Step step, LoadPlanRun.VarValue runVarValue,
            List<StepInvocationError> errors, List<VariableRefreshResult> variableUpdates) {
        // On failure this returns false and appends one error built from the consistency
        // exception, which is also reported to the agent tracker.
        if (!currentRun.addVarValue(step.id, exPathId, runVarValue)) {
            // the variable value could not be recorded for the step: its logging
            // entry has not been created
            RepositoryDataConsistencyException e = reportDataConsistencyException(
                    AgentExceptionKey.AGENT_LOADPLAN_VARIABLE_STEP_NOT_LOGGED,
                    String.valueOf(step), runVarValue.name, String.valueOf(lpId), String.valueOf(runNo));
            String code = e.getStringOdiErrorCode();
            String text = e.getLocalizedMessage();
            errors.add(new StepInvocationError(step, code, text, exPathId, variableUpdates));
            return false;
        }
        return true;
    }
}
