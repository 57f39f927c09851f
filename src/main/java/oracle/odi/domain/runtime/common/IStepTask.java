/*
 * A task inside a step under construction, carrying three names, source and target commands, and a
 * parent link with child tasks so composite tasks can nest. Its setters fill in source and target
 * schema, context, technology, commit mode and transaction channel, along with logging, error and
 * order settings.
 */
package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.topology.OdiTechnology;

public abstract interface IStepTask
{
  public abstract String getName();
  
  public abstract TaskType getType();
  
  public abstract IStepTask getParentTask();
  
  public abstract String getTaskName1();
  
  public abstract String getTaskName2();
  
  public abstract String getTaskName3();
  
  public abstract String getSourceCommand();
  
  public abstract String getTargetCommand();
  
  public abstract void setParentTask(IStepTask pParentTask);
  
  /**
   * Pairs with getParentTask, and setParentTask changes that link from the child's side.
   */
  public abstract List<IStepTask> getChildStepTasks();
  
  public abstract void setSourceLogicalSchemaName(String pSourceLogicalSchemaName);
  
  public abstract void setSourceContextCode(String pSourceContextCode);
  
  public abstract void setTargetLogicalSchemaName(String pTargetLogicalSchemaName);
  
  public abstract void setTargetContextCode(String pTargetContextCode);
  
  public abstract void setSourceTechnoCode(String pSourceTechnoCode);
  
  public abstract void setTargetTechnoCode(String pTargetTechnoCode);
  
  public abstract void setExecutionChannel(OdiTechnology.ExecutionChannel pExecutionChannel);
  
  public abstract void setLogLevel(LogLevel pLogLevel);
  
  public abstract void setIgnoreError(boolean pIgnoreError);
  
  /**
   * Two order values are kept, the original and the current one, and they are set independently.
   */
  public abstract void setOrigOrder(int pOrigOrder);
  
  public abstract void setOrder(int pOrder);
  
  public abstract void setSourceCommitMode(OdiSessionTaskLog.CommitMode pSourceCommitMode);
  
  public abstract void setSourceTransactionChannel(TransactionChannel pSourceTransactionChannel);
  
  public abstract void setTargetCommitMode(OdiSessionTaskLog.CommitMode pTargetCommitMode);
  
  public abstract void setTargetTransactionChannel(TransactionChannel pTargetTransactionChannel);
  
  /**
   * Although named setTaskType, it takes a procedure line type rather than the TaskType that
   * getType returns. getTaskType also returns a line type.
   */
  public abstract void setTaskType(IProcedureLine.LineType pTaskType);
  
  public abstract void setLogCounter(OdiProcedureLine.LogCounter pLogCounter);
  
  public abstract void setLogFinalCommand(boolean pLogFinalCommand);
  
  public abstract IProcedureLine.LineType getTaskType();
  
  public abstract int totalNonContainerTasks();
}
