/*
 * Runs the command text as an operating-system process and waits for it to exit. Stdout and stderr
 * are drained on the agent's shared executor service so the process cannot stall. While waiting, a
 * blocking call is registered that lets the listener destroy the process. The exit code is stored
 * on the session task, with an error message when it is non-zero. Any failure is rethrown as an
 * ExecutionEngineException.
 */
package oracle.odi.runtime.agent.execution.cmd;

import com.torrorix.dwg.dbobj.SnpSessTaskSql;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;

import org.springframework.util.StringUtils;

/**
 * OSCommandExecutor is responsible for executing OS commands.
 */
public class OSCommandExecutor extends CommandExecutor
{
  /**
   * Agent-wide thread pool from AgentContext; it runs the two stream consumers of each process.
   */
  private ExecutorService mExecService;

  public OSCommandExecutor(TaskContext pTaskContext)
  {
    super(pTaskContext);
    mExecService = AgentContext.getInstance().getExecutorService();

  }

  @Override
  public void execute(TextCommand pCommand)
  {
    try
    {
      int retcode = 0;
      final Runtime rtexec = Runtime.getRuntime();
      String orderExec = pCommand.getTextCommandToExecute();
      // A null or blank command starts no process and is recorded as return code 0.
      if (StringUtils.hasText(orderExec))
      {
        // Runtime.exec(String) splits the text on whitespace and starts the program directly,
        // without a shell.
        Process process = rtexec.exec(orderExec);
        InputStreamConsumer c1 = new InputStreamConsumer(
            process.getErrorStream());
        InputStreamConsumer c2 = new InputStreamConsumer(
            process.getInputStream());

        // Both pipes must be drained at the same time; if either OS buffer fills, the child blocks
        // and waitFor never returns.
        mExecService.submit(c1);
        mExecService.submit(c2);

        //Create blocking call for the listener to destroy this execution
        IBlockingCall blockingCall = new IBlockingCall()
        {
          public void unblock (String pOdiUser)
          {
              process.destroy();
          }
        };
        // push returns the call that was registered before; pop gets it back so that call is
        // restored afterwards.
        IBlockingCall savedBlockingCall = mBlockingCallsListener.push(blockingCall);
        
        try
        {
          retcode = process.waitFor();        
        }
        finally
        {
          // The pop runs in finally, so the call is unregistered even when waitFor is interrupted.
          if (blockingCall != null)
          {
            mBlockingCallsListener.pop(blockingCall, savedBlockingCall);
          }
          process.getOutputStream().close();
        }
      }
      else
      {
        retcode = 0;
      }
      // The code is stored as text; for example, exit 2 stores "2" and formats the error message
      // with "2".
      mSnpSessTaskSql.setReturnCode(Integer.toString(retcode));
      if (retcode != 0)
      {
        mSnpSessTaskSql.setErrorMessage(MessageFormat.format(
            SnpSessTaskSql.MSG_WPROCES_RETCODE, String.valueOf(retcode)));
      }
    }
    catch (Exception pexcept)
    {
      // Covers exec failures such as an unknown program, as well as interruption while waiting.
      throw new ExecutionEngineException(pexcept);
    }
  }

  /**
   * Class used to consume InputStream in a separate thread to avoid
   * problems with buffers being full.
   */
  private static class InputStreamConsumer implements Runnable
  {
    private final InputStream  Stream;

    public InputStreamConsumer(InputStream pStream)
    {
      this.Stream = pStream;
    }

    public void run()
    {
      try
      {
        // Bytes are read and discarded until end of stream, which arrives when the process closes
        // that pipe.
        while (Stream.read() != -1)
        {
          // do nothing
        }
        Stream.close();
      }
      catch (IOException e)
      {
        // Read errors are only logged at FINE and do not affect the task's return code.
        AgentLogger.log(OdiLevels.FINE, LoggerUtils
            .getNonNullExceptionMessage(e), e);
      }
    }
  };

}
