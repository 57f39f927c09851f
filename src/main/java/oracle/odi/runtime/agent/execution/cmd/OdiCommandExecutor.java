/*
 * Passes the resolved command text to the session task's executeOdiCommand with the flag true, and
 * rethrows any failure as an ExecutionEngineException.
 */
package oracle.odi.runtime.agent.execution.cmd;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.TaskContext;

/**
 * OdiCommandExecutor is responsible for executing Odi Start Command commands.
 */
public class OdiCommandExecutor extends CommandExecutor
{
  public OdiCommandExecutor(TaskContext pTaskContext)
  {
    super(pTaskContext);
  }

  @Override
  public void execute(TextCommand pCommand)
  {
    try
    {
      // The text comes from getTextCommandToExecute, which interprets embedded code on its first
      // call.
      mSnpSessTaskSql.executeOdiCommand(pCommand.getTextCommandToExecute(),
          true);
    }
    catch (Exception e)
    {
      throw new ExecutionEngineException(e);
    }
  }
}
