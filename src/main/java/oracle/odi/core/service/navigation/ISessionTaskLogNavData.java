package oracle.odi.core.service.navigation;

import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.TaskType;

/**
 * Identifies a session task log by a Number scenario task id, with its status and its TaskType,
 * both taken from the session domain package.
 */
public interface ISessionTaskLogNavData {
    public Number getScenTaskId();
    public void setScenTaskId(Number scenTaskId);

    public Status  getStatus();
    public void setStatus(Status  status);

    public TaskType getTaskType();
    public void setTaskType(TaskType taskType);
}
