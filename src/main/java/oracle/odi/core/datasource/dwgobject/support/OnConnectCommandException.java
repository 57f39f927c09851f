package oracle.odi.core.datasource.dwgobject.support;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;

/**
 * Agent exception raised when an On Connect command fails; it also carries the fully qualified
 * name of the logged task, which may be null when no session task exists.
 */
public class OnConnectCommandException extends OdiAgentException{

    private String taskName;

	/**
	 * Exception indicating an error occurred while executing an On Connect command
	 */
	public OnConnectCommandException(
			String connectionName,
			String applicableTransactionLabel,
			String taskName) {
		super(AgentExceptionKey.ON_CONNECT_COMMAND_EXECUTION_ERROR,
			  connectionName,
			  applicableTransactionLabel);
        this.taskName = taskName;
	}

	/**
	 * Exception indicating an error occurred while executing an On Connect command
	 */
	public OnConnectCommandException(
			String connectionName,
			String applicableTransactionLabel,
			Throwable cause,
			String taskName) {
		super(AgentExceptionKey.ON_CONNECT_COMMAND_EXECUTION_ERROR,
			  cause,
			  connectionName,
			  applicableTransactionLabel);
        this.taskName = taskName;
	}

    /**
     * Returns the task name passed at construction, or null when the failing command had no
     * session task.
     */
    public String getTaskName() {
        return taskName;
    }
}
