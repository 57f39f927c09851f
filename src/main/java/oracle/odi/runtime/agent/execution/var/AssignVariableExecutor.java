package oracle.odi.runtime.agent.execution.var;

import com.torrorix.dwg.dbobj.SnpVarSess;

import java.math.BigDecimal;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.execution.cmd.CommandExecutor;
import oracle.odi.runtime.agent.execution.cmd.TextCommand;

/**
 * The assign variable executor runs a "set variable" step: the variable takes the
 * step's value (after substitution and code interpretation), or, when the step
 * gives an increment, its current value plus that increment. The new value is
 * then persisted.
 */
public class AssignVariableExecutor extends CommandExecutor
{
  // current session task
  private IVariableSessionTask mSessTaskV;

  // increment of the step, null for an assignment
  private Long mIncrement;

  /**
   * Class constructor.
   * 
   * @param pTaskContext Task context object.
   * @param pIncrement Increment to add to the variable, or null to assign the step's value.
   */
  public AssignVariableExecutor(TaskContext pTaskContext, Long pIncrement)
  {
    super(pTaskContext);
    // The session task of the context must implement IVariableSessionTask, or construction fails
    // with ClassCastException.
    mSessTaskV = (IVariableSessionTask) pTaskContext.getAttribute(ISessionTask.class);
    mIncrement = pIncrement;
  }

  @Override
  public void execute(TextCommand pCommand)
  {
    try
    {
      SnpVarSess var = mSessTaskV.getCurrentVar();
      if (mIncrement == null)
      {
        // The step's text is stored as it is, without any type check.
        var.setValue(pCommand.getTextCommandToExecute());
      }
      else
      {
        // A variable without a value is incremented from zero.
        String value = var.getValueAsString();
        // A current value that is not a number throws NumberFormatException, which is handled
        // below. For example, "12.50" + 3 gives "15.50", and toPlainString writes 1E+3 + 0 as
        // "1000", not "1E+3".
        BigDecimal current = (value == null) ? BigDecimal.ZERO : new BigDecimal(value.trim());
        var.setValue(current.add(BigDecimal.valueOf(mIncrement.longValue())).toPlainString());
      }
      // Persisted only once the new value is set. A failure here is recorded through
      // processException.
      mSessTaskV.persistVariableValues();
      mSessTaskV.setReturnCode(Integer.toString(0));
    }
    catch (ExecutionEngineException e)
    {
      // Rethrown without processException, so it is neither recorded nor wrapped a second time.
      throw e;
    }
    catch (Exception e)
    {
      mSessTaskV.processException(e);
      throw new ExecutionEngineException(e);
    }
  }
}
