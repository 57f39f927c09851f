package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.topology.OdiTechnology;

/**
 * Task inside an IExecutableStep. Tasks form a tree through getParentTask and getChildStepTasks.
 */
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
  
  public abstract void setParentTask(IStepTask paramIStepTask);
  
  public abstract List<IStepTask> getChildStepTasks();
  
  public abstract void setSourceLogicalSchemaName(String paramString);
  
  public abstract void setSourceContextCode(String paramString);
  
  public abstract void setTargetLogicalSchemaName(String paramString);
  
  public abstract void setTargetContextCode(String paramString);
  
  public abstract void setSourceTechnoCode(String paramString);
  
  public abstract void setTargetTechnoCode(String paramString);
  
  public abstract void setExecutionChannel(OdiTechnology.ExecutionChannel paramExecutionChannel);
  
  public abstract void setLogLevel(LogLevel paramLogLevel);
  
  public abstract void setIgnoreError(boolean paramBoolean);
  
  /**
   * Original order and current order are set separately, so moving a task need not lose where it
   * started.
   */
  public abstract void setOrigOrder(int paramInt);
  
  public abstract void setOrder(int paramInt);
  
  public abstract void setSourceCommitMode(OdiSessionTaskLog.CommitMode paramCommitMode);
  
  public abstract void setSourceTransactionChannel(TransactionChannel paramTransactionChannel);
  
  public abstract void setTargetCommitMode(OdiSessionTaskLog.CommitMode paramCommitMode);
  
  public abstract void setTargetTransactionChannel(TransactionChannel paramTransactionChannel);
  
  public abstract void setTaskType(IProcedureLine.LineType paramLineType);
  
  /**
   * This takes OdiProcedureLine.LogCounter, while ITask uses OdiSessionTaskLog.LogCounter. The two
   * types are distinct.
   */
  public abstract void setLogCounter(OdiProcedureLine.LogCounter paramLogCounter);
  
  public abstract void setLogFinalCommand(boolean paramBoolean);
  
  /**
   * Returns IProcedureLine.LineType, whereas getType returns TaskType, so these are two separate
   * classifications.
   */
  public abstract IProcedureLine.LineType getTaskType();
  
  /**
   * Counts only leaf tasks, leaving out container tasks.
   */
  public abstract int totalNonContainerTasks();
}
