/*
 * Base for executors that run a plain-text command inside a session task. The constructor reads
 * the session task and the blocking-calls listener from the contexts, and subclasses use both in
 * execute. makeCommand wraps raw text as a target-side TextCommand. After execution, any non-empty
 * execution summary is copied into the current task log.
 */
package oracle.odi.runtime.agent.execution.cmd;

import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.runtime.agent.execution.Executor;
import oracle.odi.runtime.agent.execution.ICommand;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

public abstract class CommandExecutor extends Executor<TextCommand>
{
  /**
   * Session task taken from the task context; subclasses run commands through it and record return
   * codes and errors on it.
   */
  protected ISessionTask mSnpSessTaskSql;

  /**
   * Taken from the session context, not the task context; subclasses register cancellable calls
   * with it while they block.
   */
  protected IBlockingCallsListener mBlockingCallsListener;

  public CommandExecutor(TaskContext pTaskContext)
  {
    super(pTaskContext);
    mSnpSessTaskSql = pTaskContext.getAttribute(ISessionTask.class);
    mBlockingCallsListener = mOdiTaskContext.getSessionContext().getAttribute(
        IBlockingCallsListener.class);
  }

  @Override
  public ICommand makeCommand (String pInitCommand)
  {
    // The false flag marks the command as not being for a data provider, so it counts as source
    // only if the context sets ExecutedInSource.
    return new TextCommand(pInitCommand, false);
  }

  public void afterExecution (ICommand pCommand) throws Exception
  {
    String msg = getExecutionSummary();
    // An empty summary is skipped, so any summary already in the task log is not cleared.
    if (!SnpsStringTools.isEmpty(msg))
    {
      mSnpSessTaskSql.getCurrentSessTaskLog().setExecutionSummary(msg);
    }
  }

}
