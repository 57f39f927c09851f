/*
 * Runs a variable step. doExecuteTask looks up the step's variable among the session variables and
 * sets its context code. processTask then picks an executor by step type (refresh, assign or
 * evaluate), fills the task context and runs the executor through TaskExecutionHandler. Errors
 * recorded by processException are reported ahead of the generic failure, and doPostProcess hands
 * the evaluation result to the step. persistVariableValues writes the current value back to the
 * repository according to the variable's storage indicator.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpVarData;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;
import java.util.UUID;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.sql.RefreshVariableExecutor;
import oracle.odi.runtime.agent.execution.var.AssignVariableExecutor;
import oracle.odi.runtime.agent.execution.var.EvaluateVariableExecutor;
import oracle.odi.runtime.agent.execution.var.IVariableSessionTask;

import org.springframework.util.StringUtils;

/**
 * Session task executing a variable step (refresh, assign or evaluate).
 */
public class VariableSessionTask extends SessionTask implements
		IVariableSessionTask {
	/**
	 * Built once at class load with the default locale; it later serves as the pattern into which
	 * the missing variable's name is inserted.
	 */
	public static String MSG_VAR_NOEXIST = ErrorMessageUtils.buildErrorMessage(
			"oracle/odi/domain/resources/messages", Locale.getDefault(),
			"Erreur___Cette_variable_es");

	private static final String EVALUATE_STEP_TYPE = "VE";
	private static final String ASSIGN_STEP_TYPE = "VS";
	private static final String REFRESH_STEP_TYPE = "V";

	/**
	 * Null until doExecuteTask resolves it; processException and persistVariableValues dereference
	 * it, so they depend on that lookup.
	 */
	private SnpVarSess CurrentVar;

	private OdiAgentException stepTaskException;
	/**
	 * Stays false unless an executor calls setEvaluationTaskResult, so a non-evaluate step passes
	 * false to the step.
	 */
	private boolean EvaluationTaskResult;

	public VariableSessionTask(SessionExecutor.SerialTrain serTrain, SessionStep sessStep,
			IExecInfo parentExecInfo, TaskNode sessTaskNode) {
		super(serTrain, sessStep, parentExecInfo, sessTaskNode);
	}

	public SnpVarSess getCurrentVar() {
		return CurrentVar;
	}
 
	public String getVarOp() {
		return sessTaskNode.getVarOp();
	}

	public void persistVariableValues() throws SQLException, Exception {
		AgentLogger.finer("VariableSessionTask.persistVariableValues");

		SnpVarSess currentVar = getCurrentVar();
		SnpVarData currentVarData = currentVar.getCurrentVarData();

		// Last value deletion if needed
		if (currentVar.getIndStore().equals("L")) {
			// With indicator L, rows for this variable and its current context code are deleted
			// before any new value is stored.
			SnpsQuery Qry_work = new SnpsQuery();
			Qry_work.setDbConnection(this.getRepositoryConnection()
					.getConnectConnection());
			Qry_work.setSqlTxt("delete from SNP_VAR_DATA "
					+ "where VAR_NAME=:VAR_NAME "
					+ "and CONTEXT_CODE = :CONTEXT_CODE");

			// 12 = java.sql.Types.VARCHAR
			Qry_work.addParam(currentVar.getVarName(), Types.VARCHAR, "VAR_NAME");
			Qry_work.addParam(currentVar.getCurrentContextCode(), Types.VARCHAR, "CONTEXT_CODE");

			try {
				Qry_work.executeUpdate();
			} finally {
				Qry_work.close();
			}
		}

		// store the new value
		if (currentVar.isHaveValue()) {
			currentVarData.setRepositoryConnection(this
					.getRepositoryConnection());
			currentVarData.setSecurityConnection(this.getSecurityConnection());
			currentVarData.setInitialState(DwgObject.STATE_NEW);

			String varActionType = currentVar.getIndStore();

			// S and N skip the insert, so nothing is written for them here; any other indicator,
			// including L, gets a new id, a random global id and an insert.
			boolean isNonPersistent = ("S").equals(varActionType)
					|| ("N").equals(varActionType);
			
			if(!isNonPersistent){
			  currentVarData.setIVal(currentVarData.computeNextId());
			  currentVarData.setITxtVarT(null);
			  currentVarData.setGlobalId(UUID.randomUUID().toString());
			  currentVarData.insert();
			// reload the inserted data if possible
			  try {
				// If the reload fails, the exception is dropped and the object keeps its inserted
				// state.
				currentVarData.refresh();
			} catch (Exception ignr) {
			}
		}
	}
	}

	public void processException(Exception pE, String pVal,
			AgentExceptionKey pKey) {
		// Records the exception instead of throwing it; callers choose whether to throw
		// stepTaskException, and getExceptionOnStepTaskFailure reports it first.
		stepTaskException = new OdiAgentException(pKey, pE, CurrentVar.getVarName(),
				pVal);
	}

	public void processException(Exception pE) {
		stepTaskException = new OdiAgentException(
				AgentExceptionKey.STEP_VARIABLE_REFRESH_ERROR, pE, CurrentVar.getVarName());
	}

	public void setEvaluationTaskResult(boolean result) {
		this.EvaluationTaskResult = result;
	}

	public boolean isEvaluateVariableTrue() {
		return this.EvaluationTaskResult;
	}

	protected void doExecuteTask() throws Throwable {
		CurrentVar = SnpVarSess.getVarbyVarName(sessStep.getStepNode()
				.getVarName(), CurrentSnpSession, sessExecutor
				.getVarLst());

		// When no variable with that name exists, the step fails with the formatted message before
		// any executor is built.
		if (CurrentVar == null) {
			String errorMessage = ErrorMessageUtils.buildErrorMessage(
					"oracle/odi/domain/resources/messages", Locale
							.getDefault(), MSG_VAR_NOEXIST, sessStep
							.getStepNode().getVarName());

			throw new Exception(errorMessage);
		}

	    // Set before super.doExecuteTask, so the delete in persistVariableValues matches the
	    // task's default context.
	    CurrentVar.setCurrentContextCode(sessTaskNode.getDefContextCode());
		super.doExecuteTask();
	}

	protected void processTask() throws Throwable {
		AgentLogger
				.finer("VariableSessionTask.processTask: Treat variable task type="
						+ sessStep.getStepNode().getStepType());

		String sourceCode = currentSessTaskLog.getClearColTxt();
		String targetCode = currentSessTaskLog.getClearDefTxt();

		hasNonEmptySrcCmd = StringUtils.hasText(sourceCode);
		hasNonEmptyTgtCmd = StringUtils.hasText(targetCode);

		Executor<?> executor = getExecutor(sessStep.getStepNode()
				.getStepType());

		// A null executor means the refresh connection failed with SQLException or the type was
		// not recognized, and no command runs.
		if (executor != null) {
			TaskExecutionHandler taskHandler = new TaskExecutionHandler(
					executor);

			if (sessExecutor.isDebuggable()
					&& (sessExecutor.getSessionDebugObserver() != null)) {
				DwgConnectConnection srcConnection = null;

				// Only refresh steps pass a source connection to the debug observer; if getting it
				// fails, the observer receives null.
				if ("V".equals(sessStep.getStepNode().getStepType())) {
					try {
						srcConnection = getDefaultDwgConnectConnection();
					} catch (Exception ignr) {
					}
				}

				sessExecutor.getSessionDebugObserver().onSessionStepTaskStart(
						this, srcConnection, null);
			}

			try {
				taskHandler.handleTask();
			} catch (ExecutionEngineException e) {
				// Rethrowing the cause lets callers see the original exception from the command or
				// from afterExecution, not the wrapper.
				throw e.getCause();
			}
		}
	}

	protected Throwable getExceptionOnStepTaskFailure() {
		return (stepTaskException != null) ? stepTaskException : getFailureException();
	}

	protected boolean doPostProcess(String status, String returnCode,
			String errorMessage) {
		// Base post-processing runs first, then the evaluation flag is copied onto the step.
		boolean postProcessStatus = super.doPostProcess(status, returnCode,
				errorMessage);
		sessStep.setEvaluateVariableResult(isEvaluateVariableTrue());
		return postProcessStatus;
	}

	private Executor<?> getExecutor(String pType)
			throws SecurityAccessException, Exception {
		TaskContext taskContext = getOdiTaskContext();

		if (REFRESH_STEP_TYPE.equals(pType)) {
			// A refresh needs non-blank target text; blank text records an empty-query error and
			// throws it.
			if (!StringUtils.hasText(currentSessTaskLog.getClearDefTxt())) {
				processException(new SQLException(), sessStep.getStepNode()
						.getVarName(),
						AgentExceptionKey.STEP_VARIABLE_REFRESH_EMPTY_QUERY_ERROR);

				throw stepTaskException;
			}

			try {
				getDefaultDwgConnectConnection().getConnectConnection()
						.connect();
			} catch (SQLException e) {
				// A connect SQLException goes to treatTargetSQLException and null is returned; any
				// other failure is recorded and then rethrown.
				treatTargetSQLException(e);
				return null;
			} catch (Exception e) {
				processException(e);

				throw e;
			}

			taskContext.setAttribute("Connection", getDefaultDwgConnectConnection());
			taskContext.setAttribute(TaskContext.TASK_CODE, currentSessTaskLog
					.getClearDefTxt());
			taskContext.setAttribute(JDBCTemplate.class,
					JDBCTemplate
							.createJDBCTemplate(getDefaultDwgConnectConnection()));


			return new RefreshVariableExecutor(taskContext);
		} else {
			// set the command in the context in any case
			String varValue = sessStep.getStepNode().getVarValue();
			// Storing "" for a missing value keeps the toString call in handleTask from meeting
			// null.
			taskContext.setAttribute(TaskContext.TASK_CODE,(varValue != null) ? varValue : "");
		}

		if (ASSIGN_STEP_TYPE.equals(pType)) {
			DbInt varIncrement = sessStep.getVarIncr();

			// A missing or null increment becomes a null Long, so the assign executor gets no
			// increment.
			return new AssignVariableExecutor(taskContext,
					(varIncrement == null) || varIncrement.isIsNull() ? null
							: Long.valueOf(varIncrement.getLongValue()));
		} 
		// Assign has already returned above, so only evaluate reaches an executor here; an unknown
		// type yields null.
		if (EVALUATE_STEP_TYPE.equals(pType)) {

			return new EvaluateVariableExecutor(taskContext);
		} else {
			return null;
		}
	}

	public boolean isVarTask() {
		return true;
	}
}
