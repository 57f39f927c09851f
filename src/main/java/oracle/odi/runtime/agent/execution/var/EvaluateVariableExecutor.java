package oracle.odi.runtime.agent.execution.var;

import com.torrorix.dwg.dbobj.SnpVarSess;

import java.math.BigDecimal;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.execution.VariableSessionTask;
import oracle.odi.runtime.agent.execution.cmd.CommandExecutor;
import oracle.odi.runtime.agent.execution.cmd.TextCommand;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;

/**
 * The evaluate variable executor runs an "evaluate variable" step: the current
 * value of the variable is compared, with the step's operator, to the step's
 * value (after substitution and code interpretation). Numbers compare as
 * numbers, dates as dates and other values as text. The result tells the step
 * which way to go on.
 */
public class EvaluateVariableExecutor extends CommandExecutor
{
  // current session task
  private VariableSessionTask mSessTaskV;

  /**
   * Class constructor.
   * 
   * @param pTaskContext Task context object.
   */
  public EvaluateVariableExecutor(TaskContext pTaskContext)
  {
    super(pTaskContext);
    // The concrete class is needed for getVarOp and setEvaluationTaskResult, which
    // IVariableSessionTask does not declare.
    mSessTaskV = (VariableSessionTask) pTaskContext.getAttribute(ISessionTask.class);
  }

  @Override
  public void execute(TextCommand pCommand)
  {
    try
    {
      mSessTaskV.setEvaluationTaskResult(evaluate(mSessTaskV.getCurrentVar(), mSessTaskV.getVarOp(),
                                                  pCommand.getTextCommandToExecute()));
      mSessTaskV.setReturnCode(Integer.toString(0));
    }
    catch (ExecutionEngineException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      mSessTaskV.processException(e);
      throw new ExecutionEngineException(e);
    }
  }

  private static boolean evaluate(SnpVarSess pVar, String pOperator, String pValue) throws Exception
  {
    String value = pVar.getValueAsString();
    // These two operators never look at the step's value.
    if ("Is Null".equals(pOperator))
      return value == null;
    if ("Is Not Null".equals(pOperator))
      return value != null;
    // A variable without a value only differs from the step's value.
    if (value == null)
      return "<>".equals(pOperator);

    int cmp;
    // Numbers compare by value: "10" > "9" here, where text would give "10" < "9". "1.0" equals
    // "1", since compareTo ignores scale.
    if ("N".equals(pVar.getVarDatatype()))
      cmp = new BigDecimal(value.trim()).compareTo(new BigDecimal(pValue.trim()));
    else if (pVar.isDateType())
      cmp = OdiDateFormat.getOdiDateFormat().parse(value).compareTo(OdiDateFormat.getOdiDateFormat().parse(pValue));
    else
      cmp = value.compareTo(pValue);

    if ("=".equals(pOperator))
      return cmp == 0;
    if ("<>".equals(pOperator))
      return cmp != 0;
    if (">".equals(pOperator))
      return cmp > 0;
    if (">=".equals(pOperator))
      return cmp >= 0;
    if ("<".equals(pOperator))
      return cmp < 0;
    if ("<=".equals(pOperator))
      return cmp <= 0;
    // Operators match exactly and case-sensitively. An unknown one fails the step through
    // processException.
    throw new IllegalArgumentException("No operator defined for value: " + pOperator);
  }
}
