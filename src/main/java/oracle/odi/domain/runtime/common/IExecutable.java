/*
 * Contract for an executable entity built from numbered, typed steps that can also create its own
 * sequences and variables. Steps are made through createStep or passed to addStep, and getSteps
 * lists them.
 */
package oracle.odi.domain.runtime.common;

import java.util.List;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;

public abstract interface IExecutable
  extends IOdiEntity
{
  public abstract IExecutableStep createStep(int stepNumber, String stepName, StepType stepType);
  
  public abstract IExecutableStep addStep(IExecutableStep step);
  
  public abstract List<IExecutableStep> getSteps();
  
  /**
   * Every sequence setting arrives as a plain value, and seqType selects the kind.
   */
  public abstract IExecutableSequence createSequence(String seqName, int incValue, String colName, String logicalSchemaName, int maxValue, String nativeName, String rowFilter, String tableName, SequenceType seqType);
  
  public abstract IExecutableVariable createVariable(String varName, VariableType varType, Object defaultVal, String desc, boolean isReadOnly, ValuePersistence valPersistence, Number order);
  
  public abstract boolean wasGeneratedFromPackage();
}
