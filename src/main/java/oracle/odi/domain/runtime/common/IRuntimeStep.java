package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

/**
 * Runtime step. Flow between steps is held as two links, one followed after success and one after
 * failure, so the steps form a graph rather than a list.
 */
public abstract interface IRuntimeStep
{
  public abstract IRuntimeExecutable getAggregateParent();
  
  public abstract List<ITask> getTasks();
  
  public abstract void removeTask(ITask paramITask);
  
  public abstract IRuntimeStep getNextStepAfterSuccess();
  
  public abstract void setNextStepAfterSuccess(IRuntimeStep paramIRuntimeStep);
  
  public abstract IRuntimeStep getNextStepAfterFailure();
  
  public abstract void setNextStepAfterFailure(IRuntimeStep paramIRuntimeStep);
  
  public abstract StepLoggingMethod getLoggingMethod();
  
  public abstract void setLoggingMethod(StepLoggingMethod paramStepLoggingMethod);
  
  /**
   * Number rather than int, so the step number may be null or non-integral.
   */
  public abstract Number getStepNumber();
  
  public abstract void setStepNumber(Number paramNumber);
  
  public abstract String getStepName();
  
  public abstract void setStepName(String paramString);
  
  public abstract StepType getStepType();
  
  public abstract void setStepType(StepType paramStepType);
  
  public abstract String getStepContextCode();
  
  public abstract void setStepContextCode(String paramString);
  
  public abstract String getVariableName();
  
  public abstract void setVariableName(String paramString);
  
  public abstract Number getVariableIncrement();
  
  public abstract void setVariableIncrement(Number paramNumber);
  
  public abstract String getVariableOperator();
  
  public abstract void setVariableOperator(String paramString);
  
  public abstract String getVariableValue();
  
  public abstract void setVariableValue(String paramString);
  
  public abstract String getOKExitCode();
  
  public abstract void setOKExitCode(String paramString);
  
  public abstract boolean doesExitOnSuccess();
  
  public abstract void setExitOnSuccess(boolean paramBoolean);
  
  /**
   * Retry number and delay are primitive ints, so they always hold a value, with 0 as the default.
   */
  public abstract int getFailureRetryNumber();
  
  public abstract void setFailureRetryNumber(int paramInt);
  
  public abstract int getFailureRetryDelay();
  
  public abstract void setFailureRetryDelay(int paramInt);
  
  public abstract String getFailureExitCode();
  
  public abstract void setFailureExitCode(String paramString);
  
  public abstract boolean doesExitOnFailure();
  
  public abstract void setExitOnFailure(boolean paramBoolean);
  
  /**
   * Integer, so it may be null. Read it together with isMaxErrorCountAsPercentage, which decides
   * how the value is interpreted.
   */
  public abstract Integer getMaxErrorCount();
  
  public abstract void setMaxErrorCount(Integer paramInteger);
  
  public abstract boolean isMaxErrorCountAsPercentage();
  
  public abstract void setMaxErrorCountAsPercentage(boolean paramBoolean);
  
  public abstract String getStepLogicalSchemaName();
  
  public abstract void setStepLogicalSchemaName(String paramString);
  
  public abstract String getStepModelCode();
  
  public abstract void setStepModelCode(String paramString);
  
  public abstract String getStepTableName();
  
  public abstract void setStepTableName(String paramString);
  
  public abstract String getStepResourceName();
  
  public abstract void setStepResourceName(String paramString);
  
  public abstract String getStepForcedContextName();
  
  public abstract void setStepForcedContextName(String paramString);
  
  /**
   * Kept apart from getVariableValue and set on its own, so writing one does not update the other.
   */
  public abstract String getVariableLongValue();
  
  public abstract void setVariableLongValue(String paramString);
}
