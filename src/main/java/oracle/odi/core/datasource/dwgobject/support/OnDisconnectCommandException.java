/*
 * Signals a failure while running the On Disconnect command of a JDBC connection. The connection
 * name and transaction label feed the agent message key for this error, while the task name is
 * kept apart and read back through getTaskName.
 */
package oracle.odi.core.datasource.dwgobject.support;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;

/**
 * An exception that indicates a problem when executing an On Disconnect command for a JDBC connection.
 */
public class OnDisconnectCommandException extends OdiAgentException {
  /**
   * Stored only on this object and never passed into the message key.
   */
  private String taskName;

  public OnDisconnectCommandException(final String connectionName, final String applicableTransactionLabel, final String taskName) {
    super(AgentExceptionKey.ON_DISCONNECT_COMMAND_EXECUTION_ERROR, connectionName, applicableTransactionLabel);
    this.taskName = taskName;
  }

  public OnDisconnectCommandException(final String connectionName, final String applicableTransactionLabel,
                                      final Throwable cause, final String taskName) {
    super(AgentExceptionKey.ON_DISCONNECT_COMMAND_EXECUTION_ERROR, cause, connectionName,
          applicableTransactionLabel);
    this.taskName = taskName;
  }

  public String getTaskName() {
    return this.taskName;
  }
}
