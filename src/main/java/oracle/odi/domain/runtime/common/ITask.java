package oracle.odi.domain.runtime.common;

import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.topology.OdiTechnology;

/**
 * A runtime task owned by an IRuntimeStep, which getAggregateParent returns, identified by a task
 * number, a type and three names. Most members are get and set pairs mirrored for the source and
 * target sides: context code, logical schema, data server, transaction id, isolation level, commit
 * mode, technology code, command, encrypted flag and encryption key. The rest covers execution
 * channel, order in the KM, ignore-error flag, log level and log counter.
 */
public abstract interface ITask
{
  public abstract IRuntimeStep getAggregateParent();
  
  /**
   * The task number is separate from getOrderInKM, and either can change without the other.
   */
  public abstract int getTaskNumber();
  
  public abstract void setTaskNumber(int pTaskNumber);
  
  public abstract TaskType getTaskType();
  
  public abstract void setTaskType(TaskType pTaskType);
  
  public abstract String getTaskName1();
  
  public abstract String getTaskName2();
  
  public abstract String getTaskName3();
  
  public abstract void setTaskName1(String pTaskName1);
  
  public abstract void setTaskName2(String pTaskName2);
  
  public abstract void setTaskName3(String pTaskName3);
  
  /**
   * The channel type comes from OdiTechnology, the same type IStepTask.setExecutionChannel takes.
   */
  public abstract OdiTechnology.ExecutionChannel getExecutionChannel();
  
  public abstract void setExecutionChannel(OdiTechnology.ExecutionChannel pExecutionChannel);
  
  public abstract String getTargetContextCode();
  
  public abstract void setTargetContextCode(String pTargetContextCode);
  
  public abstract String getTargetLogicalSchemaName();
  
  public abstract void setTargetLogicalSchemaName(String pTargetLogicalSchemaName);
  
  public abstract String getTargetDataServerName();
  
  public abstract void setTargetDataServerName(String pTargetDataServerName);
  
  /**
   * Each side keeps its own transaction id, commit mode and isolation level, all set
   * independently.
   */
  public abstract String getTargetTransactionId();
  
  public abstract void setTargetTransactionId(String pTargetTransactionId);
  
  public abstract OdiSessionTaskLog.CommitMode getTargetCommitMode();
  
  public abstract void setTargetCommitMode(OdiSessionTaskLog.CommitMode pTargetCommitMode);
  
  public abstract OdiSessionTaskLog.IsolationLevel getTargetIsolationLevel();
  
  public abstract void setTargetIsolationLevel(OdiSessionTaskLog.IsolationLevel pTargetIsolationLevel);
  
  public abstract String getSourceContextCode();
  
  public abstract void setSourceContextCode(String pSourceContextCode);
  
  public abstract String getSourceLogicalSchemaName();
  
  public abstract void setSourceLogicalSchemaName(String pSourceLogicalSchemaName);
  
  public abstract String getSourceDataServerName();
  
  public abstract void setSourceDataServerName(String pSourceDataServerName);
  
  public abstract String getSourceTransactionId();
  
  public abstract void setSourceTransactionId(String pSourceTransactionId);
  
  public abstract OdiSessionTaskLog.IsolationLevel getSourceIsolationLevel();
  
  public abstract void setSourceIsolationLevel(OdiSessionTaskLog.IsolationLevel pSourceIsolationLevel);
  
  public abstract OdiSessionTaskLog.CommitMode getSourceCommitMode();
  
  public abstract void setSourceCommitMode(OdiSessionTaskLog.CommitMode pSourceCommitMode);
  
  /**
   * Integer rather than int, so a task can have no KM order.
   */
  public abstract Integer getOrderInKM();
  
  public abstract void setOrderInKM(Integer pOrderInKM);
  
  public abstract boolean getIgnoreError();
  
  public abstract void setIgnoreError(boolean pIgnoreError);
  
  public abstract LogLevel getLogLevel();
  
  public abstract void setLogLevel(LogLevel pLogLevel);
  
  public abstract OdiSessionTaskLog.LogCounter getLogCounter();
  
  /**
   * Takes OdiSessionTaskLog.LogCounter, while IStepTask.setLogCounter takes
   * OdiProcedureLine.LogCounter, so values must be mapped when copying between the two.
   */
  public abstract void setLogCounter(OdiSessionTaskLog.LogCounter pLogCounter);
  
  public abstract String getTargetTechnologyCode();
  
  public abstract void setTargetTechnologyCode(String pTargetTechnologyCode);
  
  public abstract String getSourceTechnologyCode();
  
  public abstract void setSourceTechnologyCode(String pSourceTechnologyCode);
  
  /**
   * Spelled Souce in both the getter and the setter, and implementers and callers must match that
   * name exactly.
   */
  public abstract String getSouceCommand();
  
  public abstract void setSouceCommand(String pSourceCommand);
  
  /**
   * The encrypted flag and encryption key sit next to the command they belong to, and the target
   * side repeats the same three members.
   */
  public abstract boolean getSourceCommandEncrypted();
  
  public abstract void setSourceCommandEncrypted(boolean pSourceCommandEncrypted);
  
  public abstract String getSourceCommandEncryptionKey();
  
  public abstract void setSourceCommandEncryptionKey(String pSourceCommandEncryptionKey);
  
  public abstract String getTargetCommand();
  
  public abstract void setTargetCommand(String pTargetCommand);
  
  public abstract boolean getTargetCommandEncrypted();
  
  public abstract void setTargetCommandEncrypted(boolean pTargetCommandEncrypted);
  
  public abstract String getTargetCommandEncryptionKey();
  
  public abstract void setTargetCommandEncryptionKey(String pTargetCommandEncryptionKey);
}
