/*
 * Runs one task command. The constructor takes the executor's task context and stores substitution
 * getters for the session's input variables and sequences in it. handleTask then builds the
 * command from the TASK_CODE attribute, initializes it with that context and executes it.
 * afterExecution and close are called whether or not these steps succeed.
 */
package oracle.odi.runtime.agent.execution;

import java.util.Iterator;

import oracle.odi.query.ISequence;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputSequences;
import oracle.odi.query.InputVariables;
import oracle.odi.query.NativeSequenceCurrentValueGetter;
import oracle.odi.query.NativeSequenceNextValueGetter;
import oracle.odi.query.SequenceCurrentValueGetter;
import oracle.odi.query.SequenceNextValueGetter;
import oracle.odi.query.SubstitutionHelper;
import oracle.odi.query.VariableValueGetter;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;

/**
 * Execute the task assigned to it through the context.
 * 
 * 
 */
public class TaskExecutionHandler {

	protected Executor<ICommand> mExecutor;

	/**
	 * Context to be initialized by the calling client. It will be accessed by
	 * for task execution.
	 */
	protected TaskContext mContext;

	public static final String SOURCE_EXECUTION = "ExecutedInSource";

	public TaskExecutionHandler(Executor pExecutor) {
		mContext = pExecutor.getOdiTaskContext();
		mExecutor = pExecutor;
		initSubstitutionHelper();
	}

	/**
	 * The TASK_CODE attribute must already be present; for non-refresh steps VariableSessionTask
	 * stores an empty string rather than null.
	 */
	public void handleTask() throws ExecutionEngineException {
		ICommand command = mExecutor.makeCommand(mContext
				.getAttribute(TaskContext.TASK_CODE).toString());

		try {
			command.initialize(mContext);
			mExecutor.execute(command);
		} finally {
			// afterExecution runs even when initialize or execute fails. If both throw, the
			// wrapped afterExecution exception is the one that propagates, and close still runs
			// last.
			try {
				mExecutor.afterExecution(command); 
			} catch (Exception ex) {
				throw new ExecutionEngineException(ex);
			} finally {
				command.close();
			}
		}
	}

	/**
	 * Variables and sequence values get keys prefixed with "#", and native sequences also get ":"
	 * keys whose getters receive the context; a variable named X becomes key "#X". The helper is
	 * stored under its class only when variables or sequences exist, so with both null no
	 * attribute is set.
	 */
	private void initSubstitutionHelper() {
		InputVariables inputVariables = mContext.getSessionContext()
				.getInputVariables();
		InputSequences inputSequences = mContext.getSessionContext()
				.getInputSequences();
		SubstitutionHelper substitutionHelper = null;
		if (inputVariables != null) {
			substitutionHelper = new SubstitutionHelper();
			Iterator<String> strIterator = inputVariables.getVariableNames()
					.iterator();
			while (strIterator.hasNext()) {
				String name = strIterator.next();
				IVariableValue var = inputVariables.getVariable(name);
				// The key uses the variable's own name, not the name used to look it up.
				substitutionHelper.put("#" + var.getName(),
						new VariableValueGetter(var));
			}
		}
		if (inputSequences != null) {
			if (substitutionHelper == null) {
				substitutionHelper = new SubstitutionHelper();
			}
			Iterator<String> strIterator = inputSequences.getSequenceNames()
					.iterator();
			while (strIterator.hasNext()) {
				String name = strIterator.next();
				ISequence seq = inputSequences.getSequence(name);
				substitutionHelper.put("#" + seq.getNameForNextValue(),
						new SequenceNextValueGetter(seq));
				substitutionHelper.put("#" + seq.getNameForCurrentValue(),
						new SequenceCurrentValueGetter(seq));
				if (seq.isNative()) {
					substitutionHelper.put(
							":" + seq.getNameForNextValue(),
							new NativeSequenceNextValueGetter(seq, mContext));
					substitutionHelper.put(":" + seq.getNameForCurrentValue(),
							new NativeSequenceCurrentValueGetter(seq, mContext));
				}
			}
		}
		if (substitutionHelper != null)
			mContext.setAttribute(SubstitutionHelper.class, substitutionHelper);
	}
}
