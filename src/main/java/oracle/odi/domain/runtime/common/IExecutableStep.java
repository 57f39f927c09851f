package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

/**
 * A step being built for execution. Target and context settings are plain setters, and tasks are
 * created and removed through this interface.
 */
public abstract interface IExecutableStep
{
  public abstract StepType getType();
  
  public abstract String getName();
  
  public abstract void setLogMethod(StepLoggingMethod paramStepLoggingMethod);
  
  public abstract void setTargetTableName(String paramString);
  
  public abstract void setTargetResourceName(String paramString);
  
  public abstract void setForcedContextCode(String paramString);
  
  public abstract void setTargetModelCode(String paramString);
  
  public abstract void setStepContextCode(String paramString);
  
  public abstract void setCleanupOnError(boolean paramBoolean);
  
  public abstract void setTargetLogicalSchemaName(String paramString);
  
  /**
   * Both createTask overloads end with two isolation levels. The longer overload adds two boolean
   * flags and four more strings between them.
   */
  public abstract IStepTask createTask(int paramInt, TaskType paramTaskType, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, OdiSessionTaskLog.IsolationLevel paramIsolationLevel1, OdiSessionTaskLog.IsolationLevel paramIsolationLevel2);
  
  public abstract IStepTask createTask(int paramInt, TaskType paramTaskType, String paramString1, String paramString2, String paramString3, String paramString4, boolean paramBoolean1, String paramString5, String paramString6, String paramString7, boolean paramBoolean2, String paramString8, String paramString9, OdiSessionTaskLog.IsolationLevel paramIsolationLevel1, OdiSessionTaskLog.IsolationLevel paramIsolationLevel2);
  
  /**
   * Takes a parent IStepTask, so composite tasks nest under an existing task.
   */
  public abstract IStepTask createCompositeTask(int paramInt, TaskType paramTaskType, IStepTask paramIStepTask, String paramString1, String paramString2, String paramString3, IProcedureLine.LineType paramLineType);
  
  public abstract void removeTask(IStepTask paramIStepTask);
  
  public abstract void setMaxErrorCount(Integer paramInteger);
  
  public abstract void setMaxErrorCountAsPercentage(boolean paramBoolean);
  
  public abstract List<IStepTask> getTasks();
  
  /**
   * Attaches the GenerationInfo that records which nodes and targets produced this step.
   */
  public abstract void setGenerationInfo(GenerationInfo paramGenerationInfo);
  
  public abstract GenerationInfo getGenerationInfo();
  
  public abstract String getJagentLogicalSchemaName();
}
