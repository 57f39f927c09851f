/*
 * Declares navigation over a session's task and step tree: runnable children of a container, next
 * siblings, step successors and a task's parent.
 */
package oracle.odi.runtime.agent.execution;

import java.sql.SQLException;
import java.util.List;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.core.exception.OdiRuntimeException;

public interface ISessionNavigator {

  List<ITaskNode> getRunnableChildren(Long containerId) throws SQLException,Exception;

  /**
   * Also takes a stop task id bounding the children returned.
   */
  List<ITaskNode> getRunnableChildren(Long containerId, Long stopId) throws SQLException, OdiRuntimeException,Exception;

  ITaskNode getNextSibling(Long sessNo,Long currentTaskId);

  List<IStepNode> getSuccessors(Long stepNo);


  // get the parent task node of a given task ID
  ITaskNode getParentTask(Long pSessNo, Long pTaskId) throws OdiAgentException;
}
