package oracle.odi.runtime.agent.loadplan;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.generation.IOdiVariableTextGenerator;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;

/**
 * Drives one run (runNo) of load plan instance lpId. Step outcomes are logged through r and
 * tracked in currentRun. Methods here read the exPathId field as it currently stands, and
 * HandleInvocationErrors overwrites it.
 */
public class LoadPlanProcessor
{
    /**
     * Holds either the next step to run or, once the root is reached, the root's final status.
     * Each constructor sets exactly one of the two.
     */
    private static final class CFDSResult
    {
        LoadPlanInstance.Step firstDependentStep;
        RootStepStatus rootStepStatus;

        CFDSResult(LoadPlanInstance.Step step)
        {
           firstDependentStep = step;
        }

        CFDSResult(RootStepStatus status)
        {
           rootStepStatus = status;
        }

        @Override
        public String toString()
        {
            return firstDependentStep == null ? rootStepStatus.toString() 
                                              : firstDependentStep.toString();
        }
    }

    private static class RootStepStatus
    {
        LoadPlanRun.Status status;
        String returnCode;
        String errorMessage;

        RootStepStatus(LoadPlanRun.Status status, String returnCode, String errorMessage)
        {
            this.status = status;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString()
        {
            return status.toString();
        }
    }

    private static class ExecutableStep
    {
        LoadPlanInstance.Step step;

        long handlerForStepId;
        boolean stepLogged = false;

        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId)
        {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
        }

        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId, boolean stepLogged)
        {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
            this.stepLogged = stepLogged;
        }

        @Override
        public String toString()
        {
            return step.toString();
        }
    }

    private final long lpId;
    private long exPathId;
    private final LoadPlanInstance lp;
    private final long runNo;
    private final RepositoryUtil r;
    private final OdiRepositoryUtil odiRepUtil;
    private LoadPlanRun currentRun;
    private final OdiInstance odiInst;
    private final IOdiVariableTextGenerator generator;

    private void updateVariables(long stepId, List<VariableRefreshResult> refresh)
    {
        for (VariableRefreshResult vrr : refresh)
        {
            if (vrr.logValueFromPrevRun)
            {   // value comes from a previous run
                r.logVariableStepFromPrevRun(lpId, stepId, exPathId, runNo, vrr.varName);
            }
            else
            {   // new variable step
                String varValue = null;
                String varTxtValue = null;

                // T values go into the text argument, all other types into the value argument. The
                // variable must exist in lp, or this dereference fails.
                if (!LoadPlanInstance.Variable.DataType.T.equals(lp.getVariable(vrr.varName).dataType))
                {
                    varValue = vrr.value;
                }
                else
                {
                    varTxtValue = vrr.value;
                }
                r.logVariableStep(lpId, stepId, exPathId, runNo, vrr.varName, vrr.startDate, vrr.endDate, vrr.status, vrr.returnCode, 
                                  vrr.transformedText, vrr.message, varValue, varTxtValue);
            }
        }
    }

    /**
     * The sessNo constructor also marks the error as logged, because the session log row already
     * exists.
     */
    private static class StepInvocationError
    {
        LoadPlanInstance.Step step;            
        String errorCode;
        String errorText;
        long handlerForStepId;
        List<VariableRefreshResult> varRefreshResults;            
        Long sessNo;                // Optional; only when the scenario got to run partially and failed
        boolean logged = false;    // The error step / step-invocation header has already been logged.

        private StepInvocationError (LoadPlanInstance.Step step, 
                                     String errorCode, 
                                     String errorText, 
                                     long  handlerForStepId,
                                     List<VariableRefreshResult> varRefresh)
        {
            this.step = step;
            this.errorCode = errorCode;
            this.errorText = errorText;
            this.handlerForStepId = handlerForStepId;
            this.varRefreshResults = varRefresh; 
        }

        private StepInvocationError(LoadPlanInstance.Step step, 
                                    String errorCode, 
                                    String errorText, 
                                    long handlerForStepId,
                                    List<VariableRefreshResult> varRefresh,
                                    Long sessNo)
        {
            this(step,errorCode,errorText,handlerForStepId,varRefresh);
            this.sessNo = sessNo;
            this.logged = true;
        }

        private StepInvocationError(LoadPlanInstance.Step step, 
                                    String errorCode, 
                                    String errorText, 
                                    long handlerForStepId,
                                    List<VariableRefreshResult> varRefresh,
                                    boolean logged)
        {
            this(step,errorCode,errorText,handlerForStepId,varRefresh);
            this.logged = logged;
        }
    }

    /**
     * Returns the root status if handling these errors finished the plan, otherwise null. The loop
     * re-reads errors.size() on every pass, so errors that SelectNextRunnableScenarios appends are
     * handled in this same loop.
     */
    private RootStepStatus HandleInvocationErrors(List<StepInvocationError> errors, List<ExecutableStep> runnableSteps)
    {
        RootStepStatus returnStatus = null;
        // To prevent computing and queueing runnable steps multiple times.
        final HashMap<Long, Long> fdSteps = new LinkedHashMap<Long, Long>(); // stepId -> exPathId

        // fdSteps keeps only the last path each dependent step was queued for. A repeat on the
        // same path is skipped; a different path replaces the entry and queues the step again, so
        // errors alternating between paths A, B, A queue it three times.
        for (int i = 0; i < errors.size(); i++)
        {
            StepInvocationError error = errors.get(i);
            LoadPlanInstance.Step step = error.step;

            // The exPathId field is overwritten for each error. The logging calls,
            // ComputeFirstDependentStep and SelectNextRunnableScenarios below all read it, so it
            // must be set first.
            exPathId = error.handlerForStepId;
            // A step that has an exception step is logged as R because its handler still has to
            // run; otherwise the step ends in E.
            LoadPlanRun.Status statusToLog = step.exceptionStep == null ? LoadPlanRun.Status.E : LoadPlanRun.Status.R;
            LoadPlanRun.Status statusToAdvance = LoadPlanRun.Status.E;

            // An ignored error is both logged and advanced as D, so dependents proceed as on
            // success.
            if (shouldIgnoreError(statusToLog, step, error.errorCode))
            {
                statusToLog = LoadPlanRun.Status.D;
                statusToAdvance = LoadPlanRun.Status.D;
            }

            // For a scenario step, a set sessNo means only completion is written. An error already
            // marked logged without a sessNo writes nothing. Container steps are always logged.
            if (step.type == LoadPlanInstance.Step.Type.RS)
            {
                if (error.sessNo != null) // The log entry already exists, update the return code and message
                {
                    r.logScenStepCompleted(lpId, step.id, runNo, statusToLog, exPathId, error.sessNo.longValue());
                }
                else if(!error.logged) // No log entry, insert a new one for invocation error
                {
                    r.logScenStepInvocationError(lpId, step.id, runNo, statusToLog, exPathId, error.errorCode, error.errorText);
                }
            }
            else
            {
                r.logContainerStepCompleted(lpId, runNo, step.id, statusToLog, exPathId, error.errorCode, error.errorText);
            }
            // The in-memory status matches the log entry, so later lookups for this step and path
            // agree with it. Listeners are not told about R, since the step ends only after its
            // handler.
            currentRun.updateStatus(step.id, exPathId, statusToLog);

            // Notify listeners that this step is finished.
            if (!LoadPlanRun.Status.R.equals(statusToLog))
                 notifyStepEnd(step, exPathId, statusToLog);

            // Record the refreshed step variable values.
            if (step.stepVar != null && error.varRefreshResults != null)
            {
                for (VariableRefreshResult vrr : error.varRefreshResults)
                {
                    currentRun.addVarValue(step.id, exPathId, new LoadPlanRun.VarValue(vrr.varName, vrr.value, vrr.status));
                }
            }

            CFDSResult dependentStep = ComputeFirstDependentStep(step, statusToAdvance, error.errorCode, error.errorText);

            if (dependentStep != null)
            {
                if (dependentStep.rootStepStatus != null)
                {
                    // Only the first root status is kept; steps of the remaining errors are still
                    // logged. End times for those remaining errors are fixed only when some come
                    // after index i.
                    if(returnStatus == null)
                    {
                        // Fix the end time properly for the remaining runnable steps, when a root step computed early
                        if (i < errors.size() - 1)
                            loadPlanFinishComputedEarly(step, errors, i);
                        returnStatus = dependentStep.rootStepStatus;
                    }
                }
                else
                {
                    assert dependentStep.firstDependentStep != null;
                    final long fdStepId = dependentStep.firstDependentStep.id;
                    // exPathId is boxed so equals compares values with the stored Long, not
                    // references.
                    if ( (!fdSteps.containsKey(fdStepId)) || (!new Long(exPathId).equals(fdSteps.get(fdStepId))) )
                    {
                        // Override exist value.
                        fdSteps.put(fdStepId, exPathId);

                        final RootStepStatus rootStatus = SelectNextRunnableScenarios(dependentStep.firstDependentStep, runnableSteps, errors);
                        if ((rootStatus != null) && (returnStatus == null))
                        {
                            // Fix the end time properly for the remaining runnable steps, when a root step computed early
                            if (i < errors.size() - 1)
                                loadPlanFinishComputedEarly(step, errors, i);

                            returnStatus = rootStatus;
                        }
                    }
                }
            }
        }
        return returnStatus;
    }

    private String getVariableValue(LoadPlanInstance.Step step, LoadPlanInstance.Variable var)
    {
        LoadPlanRun.VarValue varValue = null;

        // This works on a local copy, so the exPathId field is left unchanged while climbing.
        long lExPathId = exPathId;

        // A value found at a step, even an empty one, stops the climb, so an explicit null hides
        // any value set further up.
        while (step != null)
        {    // find contextual value in steps up the hierarchy
            varValue = currentRun.getVarValue(step.id, lExPathId, var.name);
            if (varValue != null)
            {   // found run-time value
                if (varValue.value != null)
                {
                    return varValue.value; // number or date
                }
                else if (varValue.txtValue != null)
                {
                    return varValue.txtValue; // text
                }
                else
                {   // empty value
                    return null; 
                }
            }
            // climb up the hierarchy until you find the nearest variable value
            if (step.type == LoadPlanInstance.Step.Type.EX)
            {
                // An exception step continues at the step whose id is its path id. The climb then
                // goes on with path id -1.
                step = lp.getStep(lExPathId);
                lExPathId = -1L;
            }
            else
            {
                step = step.parent;
            }
        }
        // no run-time value found (in hier), use design-time value
        if (var.value != null)
        {   // use design-time literal number or date value
            // The design-time number or date value is checked before the text value.
            return var.value;
        }
        else if (var.txtValue != null)
        {   // use design-time literal text value
            return var.txtValue;
        }
        else
        {   // null design-time value
            return null;
        }
    }

    private boolean evaluateCondition(LoadPlanInstance.Step step, String value, LoadPlanInstance.Variable var)
    {
        assert step.type == LoadPlanInstance.Step.Type.CW;
        switch (var.dataType)
        {
        case A:
        case T:

            // Text is compared with String.compareTo, which is lexicographic: "10" is less than
            // "9" here. The N branch parses both sides, so there 10 is greater than 9.
            switch (step.varOperator)
            {
            case EQUALS:
                // A null runtime value equals only a null step value and differs from any non-null
                // one; every ordering operator returns false for it.
                return value == null ? step.varValue == null : value.equals(step.varValue);
            case DIFFERENT:
                return value == null ? step.varValue != null : !value.equals(step.varValue);
            case GREATER_THAN:
                return value == null ? false : value.compareTo(step.varValue) > 0;
            case GREATER_THAN_OR_EQUAL:
                return value == null ? false : value.compareTo(step.varValue) >= 0;
            case LESS_THAN:
                return value == null ? false : value.compareTo(step.varValue) < 0;
            case LESS_THAN_OR_EQUAL:
                return value == null ? false : value.compareTo(step.varValue) <= 0;
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            }

        // Number values are parsed as Long. "1.5", or a value beyond the long range, fails the
        // parse and raises a type mismatch instead of being compared.
        case N:

            Long valueL = null;
            Long stepValueL = null;

            if (value != null)
            {
                try
                {
                    valueL = new Long(value);
                }
                catch (NumberFormatException nfe)
                {
                    // The runtime value comes from this run, so the message includes the run
                    // number. The design-time step value at 381 is reported without it.
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARIABLE_TYPE_MISMATCH,
                            value,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId),
                            String.valueOf(runNo)
                            );
                }
            }
            if (step.varValue != null)
            {
                try
                {
                    stepValueL = new Long(step.varValue);
                }
                catch (NumberFormatException nfe)
                {
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARWHEN_TYPE_MISMATCH,
                            step.varValue,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId)
                            );
                }
            }

            switch (step.varOperator)
            {
            case EQUALS:
                return value == null ? step.varValue == null : valueL.compareTo(stepValueL) == 0;
            case DIFFERENT:
                return value == null ? step.varValue != null : valueL.compareTo(stepValueL) != 0;
            case GREATER_THAN:
                return value == null ? false : valueL.compareTo(stepValueL) > 0;
            case GREATER_THAN_OR_EQUAL:
                return value == null ? false : valueL.compareTo(stepValueL) >= 0;
            case LESS_THAN:
                return value == null ? false : valueL.compareTo(stepValueL) < 0;
            case LESS_THAN_OR_EQUAL:
                return value == null ? false : valueL.compareTo(stepValueL) <= 0;
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            }

        // Date values are parsed with this instance's mDateFormat. Either side failing to parse
        // raises the same two mismatch errors as for numbers.
        case D:

            Date valueD = null;
            Date stepValueD = null;

            if (value != null)
            {
                try
                {
                    valueD = mDateFormat.parse(value);
                }
                catch (ParseException pe)
                {
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARIABLE_TYPE_MISMATCH,
                            value,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId),
                            String.valueOf(runNo)
                            );
                }
            }
            if (step.varValue != null)
            {
                try
                {
                    stepValueD = mDateFormat.parse(step.varValue);
                }
                catch (ParseException pe)
                {
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARWHEN_TYPE_MISMATCH,
                            step.varValue,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId)
                            );
                }
            }

            switch (step.varOperator)
            {
            case EQUALS:
                return value == null ? step.varValue == null : valueD.compareTo(stepValueD) == 0;
            case DIFFERENT:
                return value == null ? step.varValue != null : valueD.compareTo(stepValueD) != 0;
            case GREATER_THAN:
                return value == null ? false : valueD.compareTo(stepValueD) > 0;
            case GREATER_THAN_OR_EQUAL:
                return value == null ? false : valueD.compareTo(stepValueD) >= 0;
            case LESS_THAN:
                return value == null ? false : valueD.compareTo(stepValueD) < 0;
            case LESS_THAN_OR_EQUAL:
                return value == null ? false : valueD.compareTo(stepValueD) <= 0;
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            }
            break;
        }
        // Reached only when no case above returned for this data type and operator pair.
        AgentLogger.getLogger().log(Level.SEVERE, "Unknown datatype/operator combination: " + var.dataType + '/' + step.varOperator);
        throw new IllegalStateException();
    }

    private String encodeLPSummaryString(long stepId)
    {
        StringBuilder sb = new StringBuilder();
        // Example: lpId 5, runNo 2, stepId 7 and exPathId -1 give "5,2,7,-1". The path is the
        // current field value.
        sb.append(lpId).append(',').append(runNo).append(',').append(stepId).append(',').append(exPathId);
        return sb.toString();
    }

    private boolean canStartNewSessions(LoadPlanInstance.Step step)
    {
        // A stopped run blocks new sessions before any ancestor lookup is made.
        if (currentRun.isStopped())
        {
           return false;
        }

        // no new sessions below a timed-out ancestor or a parallel ancestor in error
        return findTimedOutAncestor(step) == null && findParallelStepInErrorAncestor(step) == null;
    }

    private OdiDateFormat mDateFormat = new OdiDateFormat();

    static class VariableRefreshResult
    {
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

    private VariableRefreshResult executeVariableStep(LoadPlanInstance.Step currentStep, String varName, String varValue, boolean refresh)
    {
        // Start and end times come from the repository through SQL, so they follow the repository
        // clock rather than the agent's.
        Timestamp startDate = r.executeCurrentDateSql();
        LoadPlanInstance.Variable variable = currentStep.loadPlan.getVariable(varName);
        // R is only an initial value; every branch below sets D or E.
        LoadPlanRun.Status status = LoadPlanRun.Status.R;
        int returnCode = 0;
        String message = null;
        String secondPassSqlTxt = null;
        String value = null;

        if (refresh)
        {
            // the variable needs to be evaluated
            // execution of a variable means executing its text then parse and apply result as variable value
             Connection c = null;
             PreparedStatement st = null;
             ResultSet rs = null;
             try
             {
                // prebind the substitutions
                List<LPVariableValueGetter> varValueGetters = getLPVariableValueGetters(currentStep);

                String finalSqlTxt = null;
                if (variable.txtSql != null)
                {
                   // Three passes: runtime text generation, substitution of load plan variables,
                   // then the language-specific execution text. Only the second pass is kept as
                   // transformedText, which is before variable values are substituted.
                   String firstPassSqlTxt = variable.txtSql;
                   LPInfo newLpInfo = new LPInfo(lpId, runNo, currentStep.id, exPathId);
                   // apply the transformation onto the text sql
                   secondPassSqlTxt = generator.generateLoadPlanVarRuntimeText(variable.logicalSchemaName, contextCodeForStep(currentStep), newLpInfo, firstPassSqlTxt);
                   // resolve the load plan variables
                   String resolvedSqlTxt = resolveVariables(secondPassSqlTxt, varValueGetters);
                   // apply the language specific transformation onto the resolved text
                   finalSqlTxt = generator.generateLoadPlanVarExecutionText(variable.logicalSchemaName, contextCodeForStep(currentStep), newLpInfo, resolvedSqlTxt);
                }
                // A variable without txtSql leaves finalSqlTxt null and fails with NO_SQL without
                // opening a connection.
                if (finalSqlTxt == null)
                {
                   status = LoadPlanRun.Status.E;
                   returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_SQL.getErrorCode();
                   message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_SQL.getLocalizedMessage(varName);
                }
                else 
                {                            
                    DataSource ds = odiRepUtil.getDataSource(odiInst, variable.logicalSchemaName, contextCodeForStep(currentStep));
                    if (ds != null)
                   {
                      c = ds.getConnection();
                      Object[] tmpl_stmt = prepareStatementAndBindVariables(c, finalSqlTxt, varValueGetters);
                      JDBCTemplate jdbcTemplate = (JDBCTemplate)tmpl_stmt[0];
                      st = (PreparedStatement)tmpl_stmt[1];
                      
                      rs = jdbcTemplate.executeQuery(st);
                      // Only the first column of the first row is read; other rows and columns are
                      // ignored. An empty result is an error.
                      if (rs.next())
                      {
                         int colIndex = 1;
                         Object obj = jdbcTemplate.getValue(rs, colIndex, rs.getMetaData().getColumnType(colIndex));
                         // wasNull reports on the last column read, so it must follow getValue. A
                         // SQL NULL yields a null value with status D.
                         if (rs.wasNull())
                          {
                             value = null;
                          }
                          else
                          {
                             value = processVarSQLResult(obj, rs.getMetaData().getColumnType(colIndex), variable.dataType);
                          }
                         status = LoadPlanRun.Status.D;
                      }
                      else
                      {
                         status = LoadPlanRun.Status.E;
                         returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_RESULT.getErrorCode();
                         message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_RESULT.getLocalizedMessage(varName);
                      }
                   }
                   else
                   {
                      status = LoadPlanRun.Status.E;
                      returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_CONNECTION.getErrorCode();
                      message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_CONNECTION.getLocalizedMessage(varName, variable.logicalSchemaName, contextCodeForStep(currentStep));
                   }
                }
             }
             catch (SQLException e)
             {
                 AgentLogger.getLogger().log(Level.FINE, "an exception occured during sql variable execution", e);
                 status = LoadPlanRun.Status.E;
                 // This is the driver's vendor error code, not an AgentExceptionKey code.
                 returnCode = e.getErrorCode();
                 message = generateSQLExceptionMessage(e);
             }
             catch (Exception e)
             {
                // Any other failure, including runtime exceptions from text generation or binding,
                // becomes an error result instead of propagating.
                AgentLogger.getLogger().log(Level.FINE, "an exception occured during sql variable execution", e);
                status = LoadPlanRun.Status.E;
                returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_EXCEPTION.getErrorCode();
                message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_EXCEPTION.getLocalizedMessage(varName, e.toString());
             }
             finally
             {
                // Resources close in reverse order of opening. A close failure is only logged at
                // FINER, so it never replaces the result computed above.
                if (rs != null)
                {
                   try
                   {
                      rs.close();
                   }
                   catch (SQLException e)
                   {
                      AgentLogger.getLogger().log(Level.FINER, "Cannot close result set", e);
                   }
                }

                if (st != null)
                {
                   try
                   {
                      st.close();
                   }
                   catch (SQLException e)
                   {
                      AgentLogger.getLogger().log(Level.FINER, "Cannot close statement", e);
                   }
                }

                if (c != null)
                {
                   try
                   {
                      c.close();
                   }
                   catch (SQLException e)
                   {
                      AgentLogger.getLogger().log(Level.FINER, "Cannot close connection", e);
                   }
                }
            }
        }
        else
        {   // refresh is false but the variable still needs to get its value
            // Without refresh, the passed value is taken as is, and a null is accepted with status
            // D.
            status = LoadPlanRun.Status.D;
            value = varValue;
        }

        Timestamp endDate = r.executeCurrentDateSql();
        // logValueFromPrevRun is never set here, so updateVariables always logs these results as
        // new variable steps.
        VariableRefreshResult result = new VariableRefreshResult();
        result.value = value;
        result.status = status;
        result.varName = varName;
        result.message = message;
        result.startDate = startDate;
        result.returnCode = returnCode;
        result.transformedText = secondPassSqlTxt;
        result.endDate = endDate;
        return result;
    }
}
