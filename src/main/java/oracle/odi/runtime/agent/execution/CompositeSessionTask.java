package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.snpreference.SnpReference;

/**
 * This class represents a composite session task.
 */
public class CompositeSessionTask extends AbstractSessionTask {

    public CompositeSessionTask(SessionExecutor.SerialTrain serTrain, SessionStep sessStep, IExecInfo parentExecInfo,
            TaskNode taskNode) {
        super(serTrain, sessStep, parentExecInfo, taskNode);

    }

    /**
     * Start the composite container task.
     * Just notify the SessionDebugObserver of the task start, if debugging and not null
     * @throws Throwable if a Throwable is raised while executing the task
     */
    @Override
    protected void doExecuteTask() throws Throwable {

        // Notifies only when debugging and an observer is set. Both code arguments are null
        // because a composite task has no code.
        if (sessExecutor.isDebuggable() && sessExecutor.getSessionDebugObserver() != null) {
            sessExecutor.getSessionDebugObserver().onSessionStepTaskStart(this, null, null);
        }
    }

    /**
     *
     * Complete and save the Task Log
     * @param phase phase
     * @throws Exception if an exception is raised while updating the task and task log
     */
    @Override
    protected void updateTaskAndTaskLog(int phase) throws Exception {
        // The phase is ignored; only the current task log is saved.
        saveTaskLog(currentSessTaskLog);
    }
    
    /**
     * Don't make any additional post-processing
     * @param status status
     * @param returnCode return code
     * @param errorMessage error message
     * @return true
     */
    @Override
    protected boolean doPostProcess(String status, String returnCode, String errorMessage) {
        // Always reports success.
        return true;
    }

    /** No snpReference required*/
    @Override
    public SnpReference getSnpReference() {
        // Callers must accept a null reference for composite tasks.
        return null;
    }

    /** No code for composite tasks */
    @Override
    public String codeInterpretation(String pCode, String pOrderType) throws Exception {
        // Returns null for any code or order type.
        return null;
    }

    /**
     * Composite tasks have no ODI command to execute; does nothing.
     * @param pTaskText our code
     * @param pAlreadySubstituted Indicates whether or not the session variable substitution is already performed
     * @throws Exception never thrown here
     */
    @Override
    public void executeOdiCommand(String pTaskText, boolean pAlreadySubstituted) throws Exception {
    }
    
    /**
     * This method does not execute a scripting code because composite tasks are containers for tasks
     * @param pScriptingCode the scripting code
     * @param pCodeLocation code location
     * @throws Exception if an exception is raised while interpreting code
     */
    @Override
    public void scripting(String pScriptingCode, String pCodeLocation) throws Exception {
        // Always throws; a composite task never runs scripting code.
        throw new UnsupportedOperationException("A Composite Container task cannot contain a scripting code to execute");
    }

    @Override
    protected boolean postProcess(String status, String returnCode, String errorMessage) {
        boolean postProcessStatus = true;

        try {
            // The end notification is sent before the task status is saved.
            if (sessExecutor.isDebuggable() && sessExecutor.getSessionDebugObserver() != null) {
                sessExecutor.getSessionDebugObserver().onSessionStepTaskEnd(this);
            }

            // Cleanup tasks are saved as status "D", return code "0" and no error message,
            // whatever status was passed in.
            if (snpSessTask.isCleanUp()) {
                postProcessStatus = super.postProcess("D", "0", null);
            } else {
                postProcessStatus = super.postProcess(status, returnCode, errorMessage);
            }
        } catch (Throwable t) {
            treatException(t);
            postProcessStatus = false;
        }

        return postProcessStatus;
    }

}
