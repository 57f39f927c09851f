package oracle.odi.runtime.agent.processor;

import oracle.odi.runtime.agent.processor.task.AgentTask;

/**
 * Implementations of this interface are used by agent tasks to execute special runnables.
 * These runnables may be executed before, after or independent of task sessions. 
 */
public interface IAgentTaskRunnable
{
	/**
	 * pSessionExecuted tells the runnable whether the task's session actually ran.
	 */
	void run(AgentTask pTask, boolean pSessionExecuted) throws Exception;
}
