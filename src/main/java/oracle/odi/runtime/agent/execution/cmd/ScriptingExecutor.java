/*
 * Runs the command text as a script through the session task's scripting method, using the code
 * location read from the task context. The return code is 0, or 1 if the script throws. Whether
 * the script succeeds or fails, the counters, summary and external references that the script set
 * through the API are then copied from the SnpReference into the current task log.
 */
package oracle.odi.runtime.agent.execution.cmd;

import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.snpreference.SnpReference;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.TaskContext;

import org.apache.bsf.BSFException;
import org.springframework.util.StringUtils;

/**
 * Executes scripts with an underlying interpreter but does not explicitly call
 * the scripting engine. The session task handles this.
 */
public class ScriptingExecutor extends CommandExecutor
{
  /**
   * Key under which the task context holds the code location passed to scripting.
   */
  public static final String CODE_LOCATION_PARAMETER = "CodeType";

  private String             mCodeLocation;

  public ScriptingExecutor(TaskContext pTaskContext)
  {
    super(pTaskContext);
    // The attribute must be present; a null value throws here and the executor cannot be built.
    mCodeLocation = pTaskContext.getAttribute(CODE_LOCATION_PARAMETER)
        .toString();
  }


  @Override
  public void execute(TextCommand pCommand)
  {
    int retcode = 0;
    String orderExec = pCommand.getTextCommandToExecute();
    try
    {
      // A null or blank script is not run, and the return code stays 0.
      if (StringUtils.hasText(orderExec))
      {
        mSnpSessTaskSql.scripting(orderExec, mCodeLocation);
      }
    }
    catch (Exception pe)
    {
      // Set before the rethrow so that the finally block records "1" for a failed script.
      retcode = 1;

      if (pe instanceof BSFException)
      {
        // The target exception becomes the cause, so the wrapped error chain reaches the script's
        // own error.
        if (((BSFException) pe).getTargetException() != null)
        {
          // Set the non-BSF nested exception as the cause of the ExecutionEngineException
          pe.initCause(((BSFException) pe).getTargetException());
        }
      }

      throw new ExecutionEngineException(pe);
    }
    finally
    {
      // Runs on success and failure alike, so API-set counters and the return code are logged
      // before any exception propagates.
      setTaskLogProps(mSnpSessTaskSql.getCurrentSessTaskLog(), mSnpSessTaskSql
          .getSnpReference());
      mSnpSessTaskSql.setReturnCode((new Integer(retcode)).toString());
    }
  }
  
  /**
   * Set the task log properties based on the properties of the reference
   */
  public static void setTaskLogProps(SnpSessTaskLog pTaskLog, SnpReference pSnpRef)
  {
      // only update log properties if explicitly set by the API in the Scripting code
      if (pSnpRef.isNbRowsSetByApi() )
      {
        // Each value is copied only if its set-by-API flag is on; values the script did not touch
        // keep what the log already holds.
        pTaskLog.setNbRow(new DbInt(pSnpRef.getNbRows()));
      }
      if (pSnpRef.isNbInsertSetByApi() )
      {
          pTaskLog.setNbIns(new DbInt(pSnpRef.getNbInsert()));
      }
      if (pSnpRef.isNbUpdateSetByApi() )
      {
          pTaskLog.setNbUpd(new DbInt(pSnpRef.getNbUpdate()));
      }
      if (pSnpRef.isNbDeleteSetByApi() )
      {
          pTaskLog.setNbDel(new DbInt(pSnpRef.getNbDelete()));
      }
      if (pSnpRef.isNbErrorsSetByApi() )
      {
          pTaskLog.setNbErr(new DbInt(pSnpRef.getNbErrors()));
      }
      if (pSnpRef.isExternalIdSetByApi() )
      {
          pTaskLog.setExtId(pSnpRef.getExternalId());
      }
      if (pSnpRef.isSummaryMessageSetByApi() )
      {
          // The replace flag chooses between overwriting the logged summary and appending to it.
          if (pSnpRef.isSummaryMessageReplacePersisted())
          {
              // "set" value
              pTaskLog.setExecutionSummary(pSnpRef.getSummaryMessage());
          }
          else
          {
              // "append" value
              String existingValue = pTaskLog.getExecutionSummary();
              // A blank existing summary is replaced rather than appended to; for example, "  "
              // with "B" gives "B".
              if (SnpsStringTools.isEmptyOrBlank(existingValue))
              {
                pTaskLog.setExecutionSummary(pSnpRef.getSummaryMessage());
              }
              else
              {
                // Appending adds no separator; for example, "A" followed by "B" gives "AB".
                pTaskLog.setExecutionSummary(existingValue+pSnpRef.getSummaryMessage());
              }
          }
      }
      if (pSnpRef.isExternalUrlSetByApi() )
      {
          // The URL follows the same rule and is copied only when the script set it.
          pTaskLog.setExtUrl(pSnpRef.getExternalUrl());
      }
  }
}
