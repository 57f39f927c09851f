package oracle.odi.runtime.agent.execution.sql;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskSql;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;

import oracle.odi.query.JDBCTemplate;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.Executor;
import oracle.odi.runtime.agent.execution.ICommand;
import oracle.odi.runtime.agent.execution.IRecordSet;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

/**
 * SQL Executor 
 * 
 * This class the superclass for all ODI Database to Database and File Targets. The 
 * Data Server Connections handled by this class are JDBC based. 
 */

public class SQLExecutor extends Executor<SQLCommand>
{

    // Task context attribute holding the target connection
    public static final String CONNECTION_PARAMETER = "Connection";

    // Commit constants
    private static final String RETURN_CODE_0 = "0";
    private static final String COMMIT_MODE_1 = "1";
    private static final String COMMIT_MODE_1000 = "2";  
 
  // ODI Technology Data Server Connection 
  private DwgConnectConnection mConnectConnection;


  // Commit mode variables
  // Row count counted so far for when to commit
  private int mRowCount = 0;
  // Number of rows that want to be committed in this execution mode
  private int mCommitRowCount = 0;
  // Number of uncommitted rows left over
  private int mUnCommittedRowCount = 0;

  // Batch size 
  private int mBatchSize = 1;
  // Session  task SQL object - can be updated with communication back to repository
  protected ISessionTask mSessTaskSql;

  // The list of blocking calls. - Used to cancel SQL Statements.
  protected IBlockingCallsListener mBlockingCallsListener;

  // JDBC Template associated with the data server connection
  protected JDBCTemplate mTemplate;

  // Rows dequeued by the consumer
  private int m_RowsDequeued = 0;  
  // Rows processed by the consumer
  private int m_RowsProcessed = 0;   
  // Number of consumer waits
  private int  m_NWaits = 0; 
  // Consumer wait time in milliseconds
  private long m_WaitMillis = 0;    
  
  
  /**
   * Construct the SQL Executor 
   * 
   * @param pTaskContext task context
   */
  public SQLExecutor(TaskContext pTaskContext)
    throws SQLException, Exception
  {
    super(pTaskContext);
    // observers object used to communicate information back to the repository      
    mSessTaskSql = pTaskContext.getAttribute(ISessionTask.class);
    
     // Extract the connection parameter and use it
    // Contains  the target data server connection
    mConnectConnection =
        (DwgConnectConnection)pTaskContext.getAttribute(SQLExecutor.CONNECTION_PARAMETER);
    // Extract the stored tempate object and use it
    // Contains the JDBC template information associated with the target data server connection
    mTemplate = pTaskContext.getAttribute(JDBCTemplate.class);

    boolean supportBatch =
      mConnectConnection.getConnectConnection().supportsBatchUpdates();
    if (supportBatch)
    {
      // Batch size stays 1, which means no batching, unless the driver reports support for batch
      // updates.
      mBatchSize = (int)mConnectConnection.getBatchUpdateSize().getLongValue();
    }

    // Initialize Commit counters
    if (COMMIT_MODE_1000.equals(mSessTaskSql.getDefIndCommit()))
    {
      // Commit mode "2" commits every SnpSessTaskSql.COMMIT_COUNT rows, mode "1" commits after
      // every row, and any other mode leaves mCommitRowCount at 0, so execute never commits.
      mCommitRowCount = SnpSessTaskSql.COMMIT_COUNT;
    }
    else if (COMMIT_MODE_1.equals(mSessTaskSql.getDefIndCommit()))
    {
      mCommitRowCount = 1;
    }

    // Get the blocking Calls listener. 
    mBlockingCallsListener = 
        mOdiTaskContext.getSessionContext().getAttribute(IBlockingCallsListener.class);
    
  }

  /**
   * Create a child SQL Executor
   * 
   * @return child executor
   */
@Override
public Executor<SQLCommand> createChildExecutor() throws Exception
  {
    Executor<SQLCommand> theClone = new SQLExecutor(getOdiTaskContext());
    theClone.setMasterExecutor(this);
    return theClone;

  }

  /**
   * Set the connection.
   * 
   * @param pConnectConnection odi connection
   */
  @Override
public void setConnectConnection(DwgConnectConnection pConnectConnection)
  {
    mConnectConnection = pConnectConnection;
  }
  /**
   * Retrieve the connection.
   * 
   * @return odi cconnection
   */
  @Override
public DwgConnectConnection getConnectConnection()
  {
    return mConnectConnection;
  }
  /**
   * Close the connection.
   */
  @Override
public void closeConnectConnection()
  {
    // Only child executors disconnect; the master's connection is left open.
    if (getMasterExecutor() != null)
    {
      mConnectConnection.getConnectConnection().disconnect();
    }
  }
  /**
   * Make the command.
   * 
   * @param pInitString for command members
   * @return SQL Command
   */
  @Override
public ICommand makeCommand(String pInitString)
  {
    return new SQLCommand(pInitString, mConnectConnection.getConnectConnection().getdBConnection(), 
                          mTemplate, mBatchSize, false);

  }
  /**
   * Execute the command.
   * 
   * @param pCommand sql command
   */
  @Override
public void execute(SQLCommand pCommand)
  {
    mRowCount++;
    try
    {
      int nb = 0;

      // Get the blocking call embedded in the SQL command. 
      IBlockingCall stmtBlockingCall = pCommand.getBlockingCall(mOdiTaskContext);
      // push it into the list of Blocking call. 
      IBlockingCall savedBlockingCall =
        mBlockingCallsListener.push(stmtBlockingCall);
      try
      {
        // Execute the SQL statement
        nb = pCommand.execute(mRowCount);

      }
      finally
      {
        // pop it from the list of Blocking calls.                 
        mBlockingCallsListener.pop(stmtBlockingCall, savedBlockingCall);
      }


      mUnCommittedRowCount += nb;
      // Commit the changes in case the uncommitted row
      // count has surpassed the commit count.
      if ((mCommitRowCount > 0) && (mUnCommittedRowCount > mCommitRowCount))
      {
        mConnectConnection.getConnectConnection().getdBConnection().commit();
        mUnCommittedRowCount = 0;
      }
      m_NSQLRecords += nb;
    }
    catch (ExecutionEngineException e)
    {
      setHasFailed(true);
      // Only SQL causes go to the session task's SQL error handling; any other cause is rethrown.
      if (!(e.getCause() instanceof SQLException))
      {
        throw e;
      }
      processSQLException( (SQLException)e.getCause());      
    }
    catch (SQLException e)
    {
      setHasFailed(true);
      processSQLException(e);
    }
    catch (Exception e)
    {
      setHasFailed(true);
      throw new ExecutionEngineException(e);
    }
  }

  /*
   * Prior to invoking execution 
   */
  @Override
public void beforeExecution(IRecordSet pRecordSet, String pId)
  {
    super.beforeExecution(pRecordSet, pId);
    // Only the master executor resets the return code to "0", so child executors do not overwrite
    // it.
    if (getMasterExecutor() == null)
    {
      mSessTaskSql.setReturnCode(RETURN_CODE_0);
    }
  }
  /**
   * After executing the command.
   * 
   * @param pCommand
   */
  @Override
public void afterExecution(ICommand pCommand)
    throws Exception
  {
    mSessTaskSql.getCurrentSessTaskLog().setNbLines( getNSqlRecords() + 
        (int)getNChildRecords(),mSessTaskSql.getIndLogNb());

    // If the DSQ reported a message about his execution, we report it
    // in the task summary
    String msg = "";

    if (pCommand instanceof SQLCommand)
    {
      if (((SQLCommand)pCommand).getInfoMessage() != null)
      {
        msg = ((SQLCommand)pCommand).getInfoMessage();
      }
    }
    // Add summary from the child task log
    if (getExecutionSummary() != null)
    {
      msg +=
          (SnpsStringTools.hasLenght(msg)) ? "\n" : "";
      msg +=
          getExecutionSummary();
    }
    if (!SnpsStringTools.isEmpty(msg))
    {
      mSessTaskSql.setExecutionSummary (msg);
    }
  }
  /**
   * Ending execution.
   * 
   * @param pCommand
   */
  @Override
public void endExecution(SQLCommand pCommand)
  {
    if (!hasFailed())
    {
      // Only flush pending work if no exception has occurred.
      // to avoid second exception from batch update will mask the first issue.
      try
      {
        // Get the blocking call embedded in the SQL command. 
        IBlockingCall stmtBlockingCall = pCommand.getBlockingCall(mOdiTaskContext);
        // push it into the list of Blocking call. 
        IBlockingCall savedBlockingCall =
          mBlockingCallsListener.push(stmtBlockingCall);
        try 
        {
        m_NSQLRecords += pCommand.end();
        }
        finally
        {
          // pop it from the list of Blocking calls.                 
          mBlockingCallsListener.pop(stmtBlockingCall, savedBlockingCall);
        }
      }
      catch (ExecutionEngineException e)
      {
        setHasFailed(true);
        if (!(e.getCause() instanceof SQLException))
        {
          throw e;
        }
        processSQLException( (SQLException)e.getCause());      
      }
      catch (Exception e)
      {
        setHasFailed(true);
        throw new ExecutionEngineException(e);
      }
    }
  }

  /*
   * Process SQLException and populate the session task SQL entity
   */
  private void processSQLException(SQLException e)
  {
    Boolean source = (Boolean)mOdiTaskContext.getAttribute("ExecutedInSource");
 
    // This unboxes the attribute, so it must be set in the task context; a missing value fails
    // with a NullPointerException.
    if (source)
    {
      mSessTaskSql.treatSourceSQLException(e);     
    }
    else 
    {
       mSessTaskSql.treatTargetSQLException(e);     
    }    
  }

  /**
   * Return batch size 
   * 
   * @return batch size
   */
  @Override
public int getBatchSize()
  {
    return mBatchSize;
  }

  /**
   * Return consumer dequeue size 
   * 
   * @return consumer dequeue size
   */
public int getConsumerDequeued()
  {
    return m_RowsDequeued;
  }
  /**
   * Return consumer wait count 
   * 
   * @return consumer wait count
   */
public int getConsumerWaits()
  {
    return m_NWaits;
  }
  /**
   * Return consumer delay milliseconds 
   * 
   * @return consumer delay milliseconds
   */
public long getConsumerDelayMillis()
  {
    return m_WaitMillis;
  }
  /**
   * Return consumer rows processed 
   * 
   * @return consumer rows processed
   */
public int getRowsProcessed()
  {
    return m_RowsProcessed;
  }

  /**
   * Does this executor support target parallelism
   * 
   * @return true if parallelism is supported
   */  
  public boolean supportsTargetParallelism()
  {
    return true;
  }
  

}
