package oracle.odi.runtime.agent.execution.sql;

import java.sql.SQLException;
import java.sql.Statement;

import oracle.odi.core.logging.CoreSQLLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;

/**
 * The Statement blocking call is used to cancel a SQL Statement asynchronously 
 * {@link SQLCommand}
 *
 */
public class StatementBlockingCall implements IBlockingCall
{
  private SQLCommand mCommand;
  @SuppressWarnings("unused")
  private TaskContext mContext;
  
  public StatementBlockingCall(SQLCommand pCommand,TaskContext pContext)
  {
    mCommand = pCommand;
    mContext = pContext;
  }
  
  public void unblock(String unblockingUser)
  {
    try
   {
      // getStatement can create the statement if none exists yet, and it may return null, in which
      // case there is nothing to cancel.
      Statement stmt = mCommand.getStatement();
      if (stmt != null)
        stmt.cancel();
    }
    catch (SQLException e)
    {
      // Exception while canceling the statement.   
      // Should not be stopping any thing now. 
      // Log the exception at fine level.
      if(CoreSQLLogger.LOGGER.isLoggable(OdiLevels.FINE))
        CoreSQLLogger.LOGGER.log(OdiLevels.FINE,
                                 "Error while canceling the statement " + 
                                 mCommand.getOriginalCommand(),e);
    } 
  }
}
