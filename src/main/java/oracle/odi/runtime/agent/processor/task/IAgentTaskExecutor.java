package oracle.odi.runtime.agent.processor.task;

import oracle.odi.runtime.agent.ExecutionException;

/**
 * Contract for executing an agent task
 */
public interface IAgentTaskExecutor {

    /**
     * Runs the given agent task; failures come back as ExecutionException.
     */
    public void executeAgentTask(AgentTask pAgentTask) throws ExecutionException;
}
