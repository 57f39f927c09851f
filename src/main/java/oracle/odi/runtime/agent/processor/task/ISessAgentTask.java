/*
 * Restart and parameter options for a session-processing agent task; AgentTaskHelper reads only
 * isRestart to skip reports and report restarts.
 */
package oracle.odi.runtime.agent.processor.task;

/**
 * Contract for processing a session
 */
public interface ISessAgentTask {
        
        boolean isRestart();
        
        void setRestart(boolean pIsRestart);
     
        boolean isKeepSessParams();
        void setKeepSessParams(boolean pIsKeepSessParams);
        
        boolean isRestartAllTasksInFailedStep();
        void setRestartAllTasksInFailedStep(boolean pRestartAllTasksInFailedStep);
}
