/*
 * A step under construction that carries logging, target, context and error-limit settings. It
 * holds the tasks it creates and can carry a GenerationInfo describing how it was generated. Tasks
 * are made by index through createTask, or under a parent task through createCompositeTask, and
 * are dropped with removeTask.
 */
package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

public abstract interface IExecutableStep
{
  public abstract StepType getType();
  
  public abstract String getName();
  
  public abstract void setLogMethod(StepLoggingMethod pLogMethod);
  
  public abstract void setTargetTableName(String pTargetTableName);
  
  public abstract void setTargetResourceName(String pTargetResourceName);
  
  public abstract void setForcedContextCode(String pForcedContextCode);
  
  public abstract void setTargetModelCode(String pTargetModelCode);
  
  public abstract void setStepContextCode(String pStepContextCode);
  
  public abstract void setCleanupOnError(boolean pCleanupOnError);
  
  public abstract void setTargetLogicalSchemaName(String pTargetLogicalSchemaName);
  
  public abstract IStepTask createTask(int taskIndex, TaskType taskType, String taskName1, String taskName2, String taskName3, String sourceCommand, String targetCommand, OdiSessionTaskLog.IsolationLevel sourceIsolationLevel, OdiSessionTaskLog.IsolationLevel targetIsolationLevel);
  
  /**
   * Same as the shorter overload, but takes an encrypted flag plus key and key-vector strings for
   * each of the source and target commands.
   */
  public abstract IStepTask createTask(int taskIndex, TaskType taskType, String taskName1, String taskName2, String taskName3, String sourceCommand, boolean isSrcCommandEncrypted, String srcCommandEncryptionKey, String srcCommandEncryptionKeyVector, String targetCommand, boolean isTrgCommandEncrypted, String trgCommandEncryptionKey, String trgCommandEncryptionKeyVector, OdiSessionTaskLog.IsolationLevel sourceIsolationLevel, OdiSessionTaskLog.IsolationLevel targetIsolationLevel);
  
  /**
   * Takes a parent task and no commands. IStepTask exposes the resulting links through
   * getParentTask and getChildStepTasks.
   */
  public abstract IStepTask createCompositeTask(int taskIndex, TaskType taskType, IStepTask parentTask, String taskName1, String taskName2, String taskName3, IProcedureLine.LineType pLineType);
  
  public abstract void removeTask(IStepTask childTask);
  
  public abstract void setMaxErrorCount(Integer pMaxErrorCount);
  
  /**
   * Chooses whether the max error count is read as a percentage or as an absolute count.
   */
  public abstract void setMaxErrorCountAsPercentage(boolean pMaxErrorCountAsPercentage);
  
  public abstract List<IStepTask> getTasks();
  
  /**
   * Attaches the description that GenerationInfo can turn into XML.
   */
  public abstract void setGenerationInfo(GenerationInfo pGenerationInfo);
  
  public abstract GenerationInfo getGenerationInfo();
  
  public abstract String getJagentLogicalSchemaName();
}
