package oracle.odi.runtime.agent.loadplan;
import com.torrorix.dwg.dbobj.SnpAgent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.query.IValueGetter;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputVariables;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.OdiSQLTranslator;
import oracle.odi.query.SubstitutionHelper;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;

public class LoadPlanProcessor {

    /**
     * Shared by all processors; every instrumentation point passes the step keywords through it
     * and stores the result back.
     */
    private static ILoadPlanInstrumenter sloadPlanInstrumenter = getLoadPlanInstrumenter();

    private final RepositoryUtil r;
    private final OdiRepositoryUtil odiRepUtil;
    private final LoadPlanInstance lp;
    private final long lpId;
    private long exPathId;
    private long latestStepId;
    private long latestExPathId;
    private final long runNo;
    private LoadPlanRun currentRun;
    private final LoadPlanRun previousRun;
    private final AgentScheduleManager agentScheduler;
    private final OdiInstance odiInst;
    private final IAgentCredentialProvider agentCredProvider;
    private final ISessionInformation sessInfo;
    /**
     * A step ready to run, with the step whose execution path it runs under.
     */
    private static class ExecutableStep {
        LoadPlanInstance.Step step;

        // The step that's handling this step
        long handlerForStepId;
        /**
         * False until the step has been logged as processed.
         */
        boolean stepLogged = false;

        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId) {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
        }

        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId, boolean stepLogged) {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
            this.stepLogged = stepLogged;
        }

        @Override
        public String toString() {
            return step.toString();
        }
    }

    /**
     * Orders steps by descending priority.
     */
    static class PriorityComparator implements Comparator<ExecutableStep> {
        @Override
        public int compare(ExecutableStep s1, ExecutableStep s2) {

            // Higher priority sorts first. Equal priorities compare as 0, and Collections.sort is
            // stable, so steps with the same priority keep their incoming order.
            return (s1.step.priority == s2.step.priority) ? 0
                    : ((s1.step.priority > s2.step.priority) ? -1 : 1);
        }
    }

    /**
     * Starts each runnable step in priority order. A step that fails at any stage gets a
     * StepInvocationError and the loop goes on to the next step, so one bad step does not stop the
     * rest.
     */
    private void StartScenarioSteps(List<ExecutableStep> runnableSteps,
            List<StepInvocationError> errors) {

        // Sort the given list of Steps based on their priority. Higher the number, higher the
        // priority
        Collections.sort(runnableSteps, new PriorityComparator());

        Properties essProperties = new Properties();
        // Computed once per call and shared by every step in the batch.
        essProperties = r.augmentInvocationProperties(essProperties, lpId, runNo);

        HashMap<String, String> varValueMap = new LinkedHashMap<String, String>();

        for (ExecutableStep step : runnableSteps) {

            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Starting step: " + step);
            }

            LoadPlanInstance.Step loadStep = step.step;

            OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep, loadStep.name);

            // exPathId is a field, overwritten for each step; notifyStepStart and the status
            // updates read it from here.
            exPathId = step.handlerForStepId;

            // Notify that the step is about to start
            notifyStepStart(loadStep, exPathId);

            // The step is marked running before logging, variable refresh or invocation, so it
            // carries R even if a later check skips it.
            currentRun.updateStatus(loadStep.id, exPathId, LoadPlanRun.Status.R);

            // Steps already marked as logged skip this block, so the step is not logged as
            // processed twice. latestStepId and latestExPathId only advance here.
            if (!step.stepLogged) {

                // Log the step as processed unless it has already been logged
                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_WAIT_LOG", loadStep.keywords);
                String executedSessKeywords = findKeywords(loadStep);

                r.logScenarioStepProcessed(lpId, runNo, loadStep.id, exPathId,
                        executedSessKeywords);

                latestStepId = loadStep.id;
                latestExPathId = exPathId;

                // Updating the executed session keywords to the status
                currentRun.updateExecutedSessKeywords(loadStep.id, exPathId, executedSessKeywords);
            }

            loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_WAIT_LOG", loadStep.keywords);

            List<VariableRefreshResult> refreshResults = null;
            if (loadStep.stepVar != null) {

                if (AgentLogger.isLoggable(Level.FINER)) {
                    AgentLogger.finer("Refreshing vars (" + loadStep.stepVar.size() + ") for step: "
                            + loadStep);
                }

                refreshResults = new ArrayList<VariableRefreshResult>();
                // When the refresh fails, the partial refresh results are still logged, then the
                // step is skipped and no scenario is started for it.
                if (!refreshVariables(loadStep, errors, refreshResults)) {
                    loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_VAR_LOG", loadStep.keywords);
                    updateVariables(loadStep.id, refreshResults);
                    continue;
                }

                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_VAR_LOG", loadStep.keywords);
                updateVariables(loadStep.id, refreshResults);
            }
            loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_VAR_LOG", loadStep.keywords);
            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Variables refreshed for step: " + loadStep);
            }

            // Now that the variables are refreshed, we need to start the scenario.
            // Invoke the start scenario with the parameters

            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Preparing invocation of scenario (" + loadStep.scenarioName
                        + ") for step: " + loadStep);
            }

            String contextCode = contextCodeForStep(loadStep);
            OdiRepositoryUtil.ScenarioInvocationArgs scenArgs = new OdiRepositoryUtil.ScenarioInvocationArgs();
            scenArgs.scenName = loadStep.scenarioName;
            scenArgs.scenVersion = loadStep.scenarioVersion;
            scenArgs.synchronous = false;
            scenArgs.contextCode = contextCode;
            scenArgs.workRepName = odiInst.getWorkRepository().getName();
            // Keywords are read again here because the instrumenter calls since the processed log
            // may have changed them.
            scenArgs.keywords = findKeywords(loadStep);
            boolean restartScenStepOrTaskBehavior =
                    loadStep.restart == LoadPlanInstance.Step.Restart.RS
                            || loadStep.restart == LoadPlanInstance.Step.Restart.RT;
            if (restartScenStepOrTaskBehavior) {

                // we need to preserve previous level of TRACE2 if currently running
                // otherwise pass in null to use scenario desired level
                scenArgs.logLevel =
                        (currentRun.execMode != null && currentRun.execMode.intValue() == 6)
                                ? Integer.valueOf(6) : null;
            } else {
                // Other steps use the run's exec mode, falling back to the load plan's task log
                // level.
                scenArgs.logLevel =
                        (currentRun.execMode == null) ? lp.taskLogLevel : currentRun.execMode;
            }

            // First, handle session (with regards to agent) logging behavior
            switch (lp.sessLog) {
                case ALWAYS:
                    scenArgs.sessLogMethod = IRuntimeEngineInvoker.IndLogMethod.Y;
                    break;
                case NEVER:
                    // Under NEVER, restartable steps still log on error (E) rather than not at all
                    // (N).
                    scenArgs.sessLogMethod = restartScenStepOrTaskBehavior
                            ? IRuntimeEngineInvoker.IndLogMethod.E
                            : IRuntimeEngineInvoker.IndLogMethod.N;
                    break;
                case ERROR:
                    scenArgs.sessLogMethod = IRuntimeEngineInvoker.IndLogMethod.E;
                    break;
                // Any other setting leaves sessLogMethod unset.
                default:
                    break;
            }

            // now handle step-level (with regards to agent) logging behavior
            switch (lp.stepLog) {
                case BY_SCENARIO_SETTINGS:
                    // Null leaves step logging to the scenario's own settings.
                    scenArgs.stepLogMethod = null;
                    break;
                case NEVER:
                    scenArgs.stepLogMethod = restartScenStepOrTaskBehavior
                            ? IRuntimeEngineInvoker.IndLogMethod.E
                            : IRuntimeEngineInvoker.IndLogMethod.N;
                    break;
                case ERROR:
                    scenArgs.stepLogMethod = IRuntimeEngineInvoker.IndLogMethod.E;
                    break;
                default:
                    break;
            }

            ExecutionInfo result = null;
            loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_LAUNCH", loadStep.keywords);

            // Now invoke the desired agent
            boolean invocationError = false;
            // A restartable step that failed in the previous run restarts its previous session
            // instead of starting a new one.
            boolean startNewSession = true;
            long previousSessionId = -1;

            // A step reuses its earlier session only when this is a rerun, its exPathId is
            // negative, its restart mode is RS or RT, it ended in E in the previous run, and that
            // run recorded a session for it. Otherwise a new session is started.
            if (runNo > 1 && exPathId < 0 && restartScenStepOrTaskBehavior) {
                LoadPlanRun.Status previousStatus = previousRun.getStatus(loadStep.id, exPathId);
                if (previousStatus == LoadPlanRun.Status.E) {
                    LoadPlanRun.Step.SessionInfo sessInfo = previousRun.getSessionInfo(loadStep.id, exPathId);
                    if (sessInfo != null) {
                        startNewSession = false;
                        previousSessionId = sessInfo.sessNo;
                    }
                }
            }

            if (startNewSession) {

                List<LoadPlanInstance.Variable> startupVariables = null;

                try {
                    startupVariables = r.getVariablesForScenario(lpId, runNo,
                            loadStep.scenarioName, loadStep.scenarioVersion);
                } catch (RepositoryAccessException e) {
                    errors.add(new StepInvocationError(loadStep, e.getStringOdiErrorCode(), e
                            .getFullMessageText(), step.handlerForStepId, refreshResults));
                    invocationError = true;
                    // A repository failure records an error for this step and moves on to the next
                    // one.
                    continue;
                }

                // The same map is reused for every step, so it is emptied first. LinkedHashMap
                // keeps the scenario's variable order.
                varValueMap.clear();
                for (LoadPlanInstance.Variable var : startupVariables) {
                    LoadPlanInstance.Variable xmlVar = lp.getVariable(var.name);
                    // Scenario variables not declared in the load plan are not passed to the
                    // scenario.
                    if (xmlVar == null) {
                        continue;
                    }

                    // The scenario variable must have the data type declared in the load plan
                    if (xmlVar.dataType != var.dataType) {
                        RepositoryDataConsistencyException e =
                                reportDataConsistencyException(
                                        AgentExceptionKey.AGENT_LOADPLAN_VARIABLE_SCENARIO_TYPE_MISMATCH,
                                        var.name, xmlVar.dataType.toString(),
                                        String.valueOf(lpId), var.dataType == null ? ""
                                                : var.dataType.toString(), loadStep.scenarioName,
                                        loadStep.scenarioVersion, String.valueOf(loadStep));
                        errors.add(new StepInvocationError(loadStep,
                                e.getStringOdiErrorCode(), e.getFullMessageText(),
                                step.handlerForStepId, refreshResults));
                        invocationError = true;
                        // Only the first type mismatch is reported; the check after the loop then
                        // skips the whole step.
                        break;
                    }

                    String variableValue = getVariableValue(loadStep, xmlVar);
                    varValueMap.put(var.name, variableValue);
                }

                if (invocationError) {
                    continue;
                }

                scenArgs.variables = new StartupParams(varValueMap);
            }

            // augment the scenArgs with LP-Step related properties
            scenArgs.invocationProperties = new Properties();
            // The same encoded summary is stored under both keys.
            scenArgs.invocationProperties.put("LoadPlanSummary", encodeLPSummaryString(loadStep.id));

            // The same summary is also passed as LoadPlan_Sessions
            scenArgs.invocationProperties.put("LoadPlan_Sessions", encodeLPSummaryString(loadStep.id));
            // Added last, so an ESS property with the same key replaces the load plan entry.
            if (essProperties != null) {
                scenArgs.invocationProperties.putAll(essProperties);
            }

            String agentUrl = null;
            String physicalAgentName = null;

            // An explicit agent name is resolved against the step's context; otherwise the run's
            // own physical agent is used.
            if (loadStep.agentName != null) {

                // Get the SnpAgent associated with agentName and contextCode
                SnpAgent agent = odiRepUtil.getAgent(loadStep.agentName, contextCode);

                // An agent that is found but has no URL is reported the same way as a missing one.
                if (agent != null && agent.getAgentUrl() != null) {
                    agentUrl = agent.getAgentUrl();
                    physicalAgentName = agent.getAgentName();
                } else {
                    String message1 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_AGENT_NOT_FOUND_ERROR
                            .getStringErrorCode();
                    String message2 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_AGENT_NOT_FOUND_ERROR
                            .getLocalizedMessage(loadStep.agentName, contextCode,
                                    String.valueOf(loadStep));
                    errors.add(new StepInvocationError(loadStep, message1, message2,
                            step.handlerForStepId, refreshResults));
                    invocationError = true;
                }
            } else {
                agentUrl = odiRepUtil.getAgentUrl(currentRun.physicalAgent);
                if (agentUrl == null) {
                    String message1 =
                            AgentExceptionKey.LOADPLAN_RUN_PHYSICAL_AGENT_NOT_FOUND_ERROR
                                    .getStringErrorCode();
                    String message2 =
                            AgentExceptionKey.LOADPLAN_RUN_PHYSICAL_AGENT_NOT_FOUND_ERROR
                                    .getLocalizedMessage(currentRun.physicalAgent);

                    errors.add(new StepInvocationError(loadStep, message1, message2,
                            step.handlerForStepId, refreshResults));
                    invocationError = true;
                } else {
                    physicalAgentName = currentRun.physicalAgent;
                }
            }

            if (!invocationError) {
                if (AgentLogger.isLoggable(Level.FINER)) {
                    AgentLogger.finer("Invoking scenario (" + loadStep.scenarioName + ") for step: "
                            + loadStep + "  invocationError=" + invocationError);
                }
                try {
                    if (startNewSession) {

                        result =
                                (ExecutionInfo) OdiRepositoryUtil
                                        .invokeStartScenarioRequestOnAgent(scenArgs, agentUrl,
                                                odiInst, agentCredProvider, physicalAgentName);

                    } else {
                        // RS restarts every task of the failed session; RT sends false here.
                        scenArgs.invocationProperties.put("RestartAllTasksInFailedStep",
                                String.valueOf(loadStep.restart == LoadPlanInstance.Step.Restart.RS));
                        result = (ExecutionInfo) OdiRepositoryUtil.invokeRestartSessionRequestOnAgent(
                                previousSessionId, agentUrl, scenArgs.variables,
                                scenArgs.synchronous, scenArgs.workRepName,
                                scenArgs.invocationProperties, odiInst, agentCredProvider,
                                scenArgs.logLevel, physicalAgentName);
                    }
                } catch (InvocationException ie) {
                    String message1 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_INVOCATION_ERROR
                            .getStringErrorCode();
                    String message2 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_INVOCATION_ERROR
                            .getLocalizedMessage(generateOdiExceptionMessage(ie),
                                    loadStep.scenarioName, loadStep.scenarioVersion, loadStep.name);
                    invocationError = true;
                    errors.add(new StepInvocationError(loadStep, message1, message2, step.handlerForStepId, refreshResults));
                }
                if (AgentLogger.isLoggable(Level.FINER)) {
                    AgentLogger.finer("Invoked scenario (" + loadStep.scenarioName + ") for step: "
                            + loadStep + "  invocationError=" + invocationError);
                }
            }

            if (!invocationError) {

                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_LAUNCH", loadStep.keywords);

                // Log the step as started with the session of the invoked scenario
                r.logScenarioStepStarted(lpId, runNo, loadStep.id, step.handlerForStepId, result.getSessionId());
                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_RUN_STATUS_LOG", loadStep.keywords);

                // Register the timeout timer for the step.
                if (loadStep.timeout > 0) {
                    if (AgentLogger.isLoggable(Level.FINER)) {
                        AgentLogger.finer("Registering timer for step: " + step);
                    }
                    String odiUser =
                            odiInst.getSecurityManager().getCurrentAuthentication().getUserName();
                    OdiRepositoryUtil.addTimerForLPStep(agentScheduler, odiInst.getWorkRepository()
                            .getName(),
                            new LoadPlanTimeoutTaskFactory(encodeLPSummaryString(loadStep.id), odiUser, null, sessInfo, agentScheduler, odiInst, agentCredProvider), loadStep.timeout);
                }
            }
            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Started step: " + step);
            }
        } // for runnableSteps

        if (AgentLogger.isLoggable(Level.FINE)) {
            AgentLogger.fine("Started steps (size=" + runnableSteps.size() + ").  Total errors: "
                    + errors.size());
            AgentLogger.finer("Steps: " + runnableSteps);
            AgentLogger.finest("Current status: " + currentRun.toString());
        }

    } // StartScenarioSteps

    /**
     * Outcome of refreshing one variable for a step; errors and updateVariables both take these.
     */
    static class VariableRefreshResult {
        public Timestamp startDate;
        public String value;
        public LoadPlanRun.Status status;
        public String varName;
        public String message;
        public int returnCode;
        public String transformedText;
        public Timestamp endDate;
        public boolean logValueFromPrevRun;
    }

    /**
     * Aggregate state of a parent step built from its children.
     */
    static class ParentStatus {
        LoadPlanRun.Status status;
        String returnCode;
        String errorMessage;
        // Index of the next runnable child for RR and NR parent types
        int nextRunnableChild;

        // When the status is set to an error status, store the first child which has this error
        // status
        LoadPlanInstance.Step firstErrorChild;
    }

    /**
     * Exposes one load plan variable, as seen from one step, to substitution and statement
     * binding.
     */
    private static class LPVariableValueGetter implements IVariableValue, IValueGetter {
        private LoadPlanProcessor mLpProcessor;
        private LoadPlanInstance.Step mStep;
        private LoadPlanInstance.Variable mVar;
        private String mVarVal;

        public LPVariableValueGetter(LoadPlanProcessor lpProcessor, LoadPlanInstance.Step step,
                LoadPlanInstance.Variable var) {
            mLpProcessor = lpProcessor;
            mStep = step;
            mVar = var;
        }

        @Override
        public String getName() {
            return mVar.name;
        }

        @Override
        public int getType() {
            return mVar.dataType.getJavaDatatype();
        }

        /**
         * The value is fetched once and cached. A null value becomes "", so this never returns
         * null and later calls never fetch again.
         */
        @Override
        public Object getValue() {
            if (mVarVal == null) {
                String varval = mLpProcessor.getVariableValue(mStep, mVar);
                if (varval == null) {
                    varval = "";
                }
                mVarVal = varval;
            }
            return mVarVal;
        }

        @Override
        public boolean isInitialized() {
            // Always reported as initialized, since getValue supplies a value in every case.
            return true;
        }

        @Override
        public String getStringValue() {
            String varval = (String) getValue();
            // For A and T types single quotes are doubled so the value can sit inside a SQL string
            // literal, e.g. it's becomes it''s.
            if (LoadPlanInstance.Variable.DataType.A.equals(mVar.dataType)
                    || LoadPlanInstance.Variable.DataType.T.equals(mVar.dataType)) {
                // If the var is a string type, then escape the single quote with
                // '' string
                varval = varval.replaceAll("'", "''"); // $NON-NLS-1$
            }
            return varval;
        }

        @Override
        public boolean isValidForSubstitution(boolean pInSource) {
            // Accepted for substitution in every position.
            return true;
        }

    }

    /**
     * One getter per load plan variable, all bound to the given step. A null variable collection
     * gives an empty list.
     */
    private List<LPVariableValueGetter> getLPVariableValueGetters(LoadPlanInstance.Step step) {
        Collection<LoadPlanInstance.Variable> varList = lp.varsMap.values();
        ArrayList<LPVariableValueGetter> list = new ArrayList<LPVariableValueGetter>();
        if (varList != null) {
            for (LoadPlanInstance.Variable var : varList) {
                list.add(new LPVariableValueGetter(this, step, var));
            }
        }
        return list;
    }

    /**
     * Replaces #name references in the text with the variables' string values. Null text, or no
     * getters, is returned unchanged.
     */
    private String resolveVariables(String pText, List<LPVariableValueGetter> lpVarValueGetters) {
        String curResolvedTxt = pText;

        if (pText == null) {
            return curResolvedTxt;
        }

        if (lpVarValueGetters.isEmpty()) {
            return curResolvedTxt;
        }

        SubstitutionHelper substitutionHelper = new SubstitutionHelper();

        for (LPVariableValueGetter varValueGetter : lpVarValueGetters) {
            // Keys carry the # prefix, so only #name occurrences are replaced.
            substitutionHelper.put("#" + varValueGetter.getName(), varValueGetter); // $NON-NLS-1$

        }
        curResolvedTxt = substitutionHelper.getSubstitutedText(curResolvedTxt);
        return curResolvedTxt;
    }

    /**
     * Translates the SQL for the connection's database type, prepares it and binds the variables
     * as input parameters. Returns the JDBCTemplate and the PreparedStatement, in that order; the
     * caller casts them back and owns the statement.
     */
    private Object[] prepareStatementAndBindVariables(Connection connection, String pSql,
            List<LPVariableValueGetter> lpVarValueGetters) throws SQLException {

        JDBCTemplate jdbcTemplate = JDBCTemplate.createJDBCTemplate(connection);
        OdiSQLTranslator odiQuery = new OdiSQLTranslator(pSql, jdbcTemplate.getSourceDatabaseType());

        PreparedStatement stmt = connection.prepareStatement(odiQuery.getJdbcSql());

        InputVariables variables = new InputVariables();

        for (LPVariableValueGetter varValueGetter : lpVarValueGetters) {
            variables.addVariable(varValueGetter);
        }

        odiQuery.bindInputVariables(jdbcTemplate, stmt, variables);

        return new Object[] { jdbcTemplate, stmt };
    }//prepareStatementAndBindVariables

}
