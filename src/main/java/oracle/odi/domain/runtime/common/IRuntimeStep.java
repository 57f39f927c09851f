/*
 * A runtime step that reaches its owning IRuntimeExecutable through getAggregateParent and holds a
 * list of ITask. It keeps separate links to the step that follows on success and on failure, so
 * steps form a graph rather than a plain list. The rest is paired getters and setters for number,
 * name, type, context, variable fields, exit codes, retries, error limits, and the target schema,
 * model, table and resource.
 */
package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

public abstract interface IRuntimeStep
{
  public abstract IRuntimeExecutable getAggregateParent();
  
  public abstract List<ITask> getTasks();
  
  public abstract void removeTask(ITask pTask);
  
  /**
   * Success and failure keep separate next-step links, so the path through the steps depends on
   * each step's outcome.
   */
  public abstract IRuntimeStep getNextStepAfterSuccess();
  
  public abstract void setNextStepAfterSuccess(IRuntimeStep pNextStepAfterSuccess);
  
  public abstract IRuntimeStep getNextStepAfterFailure();
  
  public abstract void setNextStepAfterFailure(IRuntimeStep pNextStepAfterFailure);
  
  public abstract StepLoggingMethod getLoggingMethod();
  
  public abstract void setLoggingMethod(StepLoggingMethod pLoggingMethod);
  
  public abstract Number getStepNumber();
  
  public abstract void setStepNumber(Number pStepNumber);
  
  public abstract String getStepName();
  
  public abstract void setStepName(String pStepName);
  
  public abstract StepType getStepType();
  
  public abstract void setStepType(StepType pStepType);
  
  public abstract String getStepContextCode();
  
  public abstract void setStepContextCode(String pStepContextCode);
  
  public abstract String getVariableName();
  
  public abstract void setVariableName(String pVariableName);
  
  public abstract Number getVariableIncrement();
  
  public abstract void setVariableIncrement(Number pVariableIncrement);
  
  public abstract String getVariableOperator();
  
  public abstract void setVariableOperator(String pVariableOperator);
  
  public abstract String getVariableValue();
  
  public abstract void setVariableValue(String pVariableValue);
  
  public abstract String getOKExitCode();
  
  public abstract void setOKExitCode(String pOKExitCode);
  
  /**
   * Goes with the OK exit code above, and the failure side has a matching code and flag further
   * down.
   */
  public abstract boolean doesExitOnSuccess();
  
  public abstract void setExitOnSuccess(boolean pExitOnSuccess);
  
  /**
   * The retry count and retry delay are separate plain ints, each set on its own.
   */
  public abstract int getFailureRetryNumber();
  
  public abstract void setFailureRetryNumber(int pFailureRetryNumber);
  
  public abstract int getFailureRetryDelay();
  
  public abstract void setFailureRetryDelay(int pFailureRetryDelay);
  
  public abstract String getFailureExitCode();
  
  public abstract void setFailureExitCode(String pFailureExitCode);
  
  public abstract boolean doesExitOnFailure();
  
  public abstract void setExitOnFailure(boolean pExitOnFailure);
  
  /**
   * Integer rather than int, so the limit can be null. isMaxErrorCountAsPercentage says how the
   * limit is read.
   */
  public abstract Integer getMaxErrorCount();
  
  public abstract void setMaxErrorCount(Integer pMaxErrorCount);
  
  public abstract boolean isMaxErrorCountAsPercentage();
  
  public abstract void setMaxErrorCountAsPercentage(boolean pMaxErrorCountAsPercentage);
  
  public abstract String getStepLogicalSchemaName();
  
  public abstract void setStepLogicalSchemaName(String pStepLogicalSchemaName);
  
  public abstract String getStepModelCode();
  
  public abstract void setStepModelCode(String pStepModelCode);
  
  public abstract String getStepTableName();
  
  public abstract void setStepTableName(String pStepTableName);
  
  public abstract String getStepResourceName();
  
  public abstract void setStepResourceName(String pStepResourceName);
  
  public abstract String getStepForcedContextName();
  
  public abstract void setStepForcedContextName(String pStepForcedContextName);
  
  /**
   * A second String value for the variable, alongside getVariableValue.
   */
  public abstract String getVariableLongValue();
  
  public abstract void setVariableLongValue(String pVariableLongValue);
}
