/*
 * Holds one task-log row for navigation: the scenario task id, status and task type. It also
 * rebuilds the row's four-part composite key from the raw query result. Both setters taking
 * strings convert stored values to domain types through ServiceUtils.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;

class OdiSessionTaskLogNavData extends NavigationDataImpl 
  implements ISessionTaskLogNavData, ICompositeIdNavDataHelper, IQualifyingNamesNavData
{
  private Number scenTaskId = null;
  private Status status = null;
  private TaskType taskType = null;
  
  @Override
  public Number getScenTaskId()
  {
    return scenTaskId;
  }
  
  @Override
  public void setScenTaskId(Number scenTaskId)
  {
    this.scenTaskId = scenTaskId;
  }

  @Override
  public Status getStatus()
  {
    return status;
  }

  @Override
  public void setStatus(Status status)
  {
    this.status = status;
  }

  /**
   * A null status string is ignored and the current status is kept; otherwise the value is
   * converted through the "status" attribute of OdiSessionTaskLog.
   */
  void setStatus(OdiInstance odiInstance, String status)
  {
    if(status == null) return;
    this.status = (Status)ServiceUtils.getObjectValueFromDataValue(odiInstance, OdiSessionTaskLog.class, "status", status);
  }

  @Override
  public TaskType getTaskType()
  {
    return taskType;
  }

  @Override
  public void setTaskType(TaskType taskType)
  {
    this.taskType = taskType;
  }

  /**
   * The type is converted through the "type" attribute of OdiSessionBlueprintTask, not of the task
   * log. Unlike setStatus, a null value is passed on to the conversion.
   */
  void setTaskType(OdiInstance odiInstance, String taskType)
  {
    this.taskType = (TaskType)ServiceUtils.getObjectValueFromDataValue(odiInstance, OdiSessionBlueprintTask.class, "type", taskType);
  }

  /* (non-Javadoc)
   * @see oracle.odi.core.service.navigation.ICompositeIdNavDataHelper#getCompositeId(java.lang.Object[], java.util.Map)
   */
  @Override
  public Serializable getCompositeId(Object[] result, Map<String, Integer> selectMap)
  {
    // The key order is session number, step number, run count, scenario task number, which is not
    // the order the step log key uses; a missing alias fails when its null index is unboxed.
    Number sessId = (Number) result[selectMap.get("SESS_NO")];
    Number  nno = (Number) result[selectMap.get("NNO")];
    Number runCount = (Number) result[selectMap.get("NB_RUN")];
    Number scenTaskId = (Number) result[selectMap.get("SCEN_TASK_NO")];

    return new Serializable[] { sessId, nno, runCount, scenTaskId };
  }
}
