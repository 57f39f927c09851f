package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;

/**
 * The executable side of the model. Steps are made by createStep and added by addStep, and
 * sequences and variables are made through the factory methods below.
 */
public abstract interface IExecutable
  extends IOdiEntity
{
  public abstract IExecutableStep createStep(int paramInt, String paramString, StepType paramStepType);
  
  public abstract IExecutableStep addStep(IExecutableStep paramIExecutableStep);
  
  public abstract List<IExecutableStep> getSteps();
  
  public abstract IExecutableSequence createSequence(String paramString1, int paramInt1, String paramString2, String paramString3, int paramInt2, String paramString4, String paramString5, String paramString6, SequenceType paramSequenceType);
  
  public abstract IExecutableVariable createVariable(String paramString1, VariableType paramVariableType, Object paramObject, String paramString2, boolean paramBoolean, ValuePersistence paramValuePersistence, Number paramNumber);
  
  public abstract boolean wasGeneratedFromPackage();
}
