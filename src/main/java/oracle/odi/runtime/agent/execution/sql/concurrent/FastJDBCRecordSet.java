/*
 * Streams rows from a source JDBC result set to one or more consumers through a bounded blocking
 * queue. The constructor reads the column metadata, sizes the queue from the fetch size and
 * consumer count, and moves to the first row. For an empty result it writes end markers at once;
 * otherwise it submits itself to the executor, and call() copies each row into a JDBCRowRecordImpl
 * and queues it on the worker thread. Consumers pull rows with nextRow() or nextRows() and stop on
 * end markers, and a read failure arrives as an exception record that both methods rethrow. Counts
 * of full-queue waits and their times feed the execution summary.
 */
package oracle.odi.runtime.agent.execution.sql.concurrent;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.SourceColumn;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.IExecutionSummary;
import oracle.odi.runtime.agent.execution.IRecordSet;
import oracle.odi.runtime.agent.execution.IRowRecord;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.PerformanceStatistic;
import oracle.odi.runtime.agent.execution.SessionTask;
import oracle.odi.runtime.agent.execution.sql.IFileDriverSpecific;

/**
 * An asynchronous implementation of IRecordSet dedicated to the JDBC driver.
 */
public class FastJDBCRecordSet implements IRecordSet, Callable<Boolean>,IFileDriverSpecific,IExecutionSummary
{

  /*
   * Recordset properties
   */
  private ResultSet                    mResultSet;
  private JDBCTemplate                 mTemplate;
  private ExecutorService              mExecService;
  /**
   * Set only inside call(), so the summary leaves out provider statistics until the reader thread
   * has started.
   */
  private PerformanceStatistic         mStatsRecorder = null;
  /**
   * Stays null when the result set is empty, because no reader is submitted; close() checks for
   * that.
   */
  private Future<Boolean>              mFuture        = null;
  private BlockingQueue<IRowRecord<Integer>> mQueue;
  private TargetParallelConfiguration  mQueueConfig = new TargetParallelConfiguration(1);
  private int                          mFetchSize     = 0;
  /**
   * Used only in the summary; it is 1 without a target connection and is taken from the target's
   * batch update size only in the autocommit branch.
   */
  private int                          mBatchSize     = 0;

  /**
   * Keyed by column name for lookups by name; a duplicate name keeps only the last column here,
   * while the positional list keeps both.
   */
  private Map<String, SourceColumn>    mSrcColumns    = new LinkedHashMap<String, SourceColumn>();
  private List<SourceColumn>           mSrcColumnsByPos = new ArrayList<SourceColumn>();
  private ISessionTask                 mTaskSql;
  private boolean                      mIsFileDriver;
  private boolean                      mCheckMaxErrorPct;
  /**
   * Written by the reader thread: how many enqueues found the queue full, how many rows were
   * queued, and how many milliseconds were spent waiting for space.
   */
  private long                         m_nIsFull = 0, m_rowNumber = 0, m_FullTime = 0;
  
  /**
   * Construct this object from a resultset and row record template.
   *
   * @param pResultSet The result set to read.
   * @param pTemplate  The row record template.
   * @param pExecService The Thread manager.
   * @param pTaskSql   The sql task instance.
   * @param pFetchSize The fetch size.
   */
  public FastJDBCRecordSet(ResultSet pResultSet, JDBCTemplate pTemplate,
      ExecutorService pExecService, ISessionTask pTaskSql, int pFetchSize)
  {
    mResultSet = pResultSet;
    mTemplate = pTemplate;
    mExecService = pExecService;
    mTaskSql = pTaskSql;
    mIsFileDriver = JDBCTemplate.JDBCDriverType.ODI_FILE.equals(mTemplate.getSourceDatabaseType());
    mFetchSize = pFetchSize;

    if (pTaskSql.getTgtConnection() != null)
    {
      if (JDBCTemplate.JDBCDriverType.ODI_FILE.equals(mTemplate.getTargetDatabaseType()) ||
          JDBCTemplate.JDBCDriverType.ODI_JMS_XML.equals(mTemplate.getTargetDatabaseType()))
      {
        // Parallel consumers do not apply to file or JMS XML targets
        mQueueConfig.setNConsumers(TargetParallelConfiguration.ConfigType.NOT_APPLICABLE, 1);
      }
      else if (pTaskSql.getTgtConnection().getConnectConnection().getAutoCommit())
      {
        // Batch is applied
        mBatchSize = pTaskSql.getTgtConnection().getBatchUpdateSize().getValue();
        // A value below 1 still gives one consumer, because
        // TargetParallelConfiguration.getNConsumers() clamps it.
        int tgtDOP = pTaskSql.getTgtConnection().getTgtParallelConfig().getValue();
        mQueueConfig.setNConsumers(TargetParallelConfiguration.ConfigType.DATA_SERVER, tgtDOP);
      }
      else
      {
    	// If Autocommit is set to false, NConsumers will be 1
        mQueueConfig.setNConsumers(TargetParallelConfiguration.ConfigType.IS_NON_AUTOCOMMIT, 1);
      }
    }
    else
    {
      // No target connection
      mBatchSize = 1;
    }
    AgentLogger.fine("Fetchsize is " + pFetchSize + " NConsumers=" +
                     getNConsumers() + " available processors=" +
                     Runtime.getRuntime().availableProcessors());
    // Leaves room for one fetch-size chunk per consumer plus one more. For example, 4 consumers
    // and fetch size 100 give 500 slots, which holds the 400 end markers that endQueue() writes
    // into an empty queue. A fetch size of 0 gives capacity 0, which ArrayBlockingQueue rejects
    // with IllegalArgumentException, outside the try below.
    mQueue = new ArrayBlockingQueue<IRowRecord<Integer>>((getNConsumers() + 1) * mFetchSize);
    // Only the exact string "1" turns on the deferred bad-row check; null or any other value keeps
    // collection per row.
    mCheckMaxErrorPct = mTaskSql != null && mTaskSql.getMaxErrPrct() != null
      && mTaskSql.getMaxErrPrct().equals("1");
    try 
    {
      ResultSetMetaData rsm = pResultSet.getMetaData();
      int nbCols = rsm.getColumnCount();
      for (int i = 1; i<=nbCols; i++)
      {
        // The label is preferred over the name when the driver supplies one.
        String columnName = (rsm.getColumnLabel(i) != null) ? rsm.getColumnLabel(i) : rsm.getColumnName(i);
        // A task that is not a SessionTask fails this cast, and the error is wrapped by the catch
        // below.
        SnpConnect dataServer = ((SessionTask)mTaskSql).getSrcDataServer();
        if("XML".equals(dataServer.getTechno()) || "COMPLEX_FILE".equals(dataServer.getTechno())){
        	columnName = validateColumnName(rsm, i, dataServer, columnName);
        }
	// Positions are the 1-based JDBC indexes that call() passes to mTemplate.getValue.
	SourceColumn column = new SourceColumn(columnName, rsm.getColumnType(i), i);
        mSrcColumns.put(columnName, column);
        mSrcColumnsByPos.add(column);
      }

      // This next() moves to the first row, so call() reads the current row before advancing and
      // does not skip it.
      if (!mResultSet.next()) 
      {
        // Complete immediately if there is no data to load
        endQueue();
      }
      else
      {
        // Start reading the data to process and load
        mFuture = mExecService.submit(this);	
      }
    }
    catch (Exception e)
    {
      // Any metadata or read failure, including one from the first next(), is rethrown wrapped in
      // ExecutionEngineException.
      throw new ExecutionEngineException(e);
    }
  }
 
  /**
   * Splits the whole string on '&' and keeps each key=value token whose key and value are both
   * non-empty, upper-casing the key. A later duplicate overwrites an earlier one, and the value
   * starts after the first '='. Text before the first '&' is a token too, so "a?s=X&T=Y" gives the
   * keys "A?S" and "T".
   */
  Properties parseURL(String url) throws SQLException 
  { /*
     * Parse the Query parameters
     */
	  Properties urlProps = new Properties();
    if (url != null) 
    {
      StringTokenizer QueryParams = new StringTokenizer(url, "&");
      while (QueryParams.hasMoreTokens()) 
      {
        String Value;
        String VP      = QueryParams.nextToken(); // "VP" stands for "Variable=Property"
        int    indexVP = VP.indexOf("=");
        if (indexVP != -1) 
        {
          Value = VP.substring(indexVP + 1, VP.length());
          String   Param = VP.substring(0, indexVP);
          if (Value.length() > 0 && Param.length() > 0) 
          {
            urlProps.put(Param.toUpperCase(), Value);
          }
        }
      }
    }
    return urlProps;
  }
  
  /**
   * Strips a schema prefix from the label when the rest names an existing table. With schema
   * "SALES", the label "SALES_ORDERS" becomes "ORDERS" if some schema holds a table named ORDERS;
   * the one character after the schema name is skipped without a check.
   */
  private String validateColumnName(ResultSetMetaData rsm, int i,
			SnpConnect dataServer, String columnName) throws Exception {
	if (rsm.getColumnLabel(i) != null)
	{
		Properties urlProps = parseURL(dataServer.getJavaUrl());
		// The URL key S is preferred over SCHEMA; only when both are absent are the data server
		// properties searched, and there the last "schema" entry wins.
		String schemaName = urlProps.getProperty("S") != null ? urlProps.getProperty("S") : urlProps.getProperty("SCHEMA");
		if(null == schemaName)
		{
			for (SnpConnectProp dsProp : dataServer.getDataServerProperties()) {
				if (dsProp.getPropKey().equals("schema")) {
					schemaName = dsProp.getPropValue();
				}
			}
		}
		DatabaseMetaData metaConn = ((SessionTask)mTaskSql).getSrcDwgConnectConnection(dataServer, "", true).getConnectConnection().getdBConnection()
				.getMetaData();
		List<String> tables = new ArrayList<String>();
		// Tables are gathered from every schema the connection reports, not only from the chosen
		// one.
		ResultSet schemaResult = metaConn.getSchemas();
		while(schemaResult.next()){
			String schemaNameForTables = schemaResult.getString("TABLE_SCHEM");
			ResultSet resultSetTable = metaConn.getTables(null,schemaNameForTables, "%", new String[] { "TABLE" });
			while(resultSetTable.next()){
				tables.add(resultSetTable.getString("TABLE_NAME"));
			}
			resultSetTable.close();
		}
		schemaResult.close();
		if(null != schemaName ){
			if (rsm.getColumnLabel(i).startsWith(schemaName) && tables.contains(rsm.getColumnLabel(i).substring(schemaName.length()+1))) {
					columnName = rsm.getColumnLabel(i).substring(
							schemaName.length()+1);
			}
		}
	}
	return columnName;
}

  @Override
  public IRowRecord<Integer> nextRow()
  {
    try 
    { 
      // Blocks until a record is available; end markers are returned like data, so the caller
      // detects the end by their type.
      IRowRecord<Integer> record = mQueue.take();
      if (record instanceof ExceptionRowRecordImpl) 
      {
        // The reader queues a failure before its end markers, so consumers see the exception
        // first.
        throw ((ExceptionRowRecordImpl)record).getException();
      }
      return record;
    }
    catch (ExecutionEngineException e)
    {
      throw e;
    }
    catch (InterruptedException e)
    {
      throw new ExecutionEngineException(e);
    }
  }

  /* 
   * Drains up to mFetchSize available records into pRecords.
   */
  @Override
  public int nextRows(List<IRowRecord<?>> pRecords)
  {
    try
    {
      pRecords.clear();
      // Unlike nextRow(), drainTo never waits: an empty queue returns 0 with the list cleared, and
      // at most mFetchSize records are taken.
      int nRecords = mQueue.drainTo(pRecords, mFetchSize);
      for (int i=0; i<nRecords; i++)
      {
        IRowRecord<?> record = pRecords.get(i);
        if (record instanceof ExceptionRowRecordImpl) 
        {
          throw ((ExceptionRowRecordImpl)record).getException();
        }
      }
      return nRecords;
    } 
    catch (ExecutionEngineException e)
    {
      throw e;
    }
  }
  
  @Override
  public void close()
  {
    // Cancel the read operation
    if (mFuture != null && !mFuture.isCancelled() && !mFuture.isDone())
    { 
      // Cancelling with interruption releases a reader blocked in put(), which then leaves call()
      // through the InterruptedException branch without writing end markers.
      mFuture.cancel(true);
    }
    // Close the source result set
    try
    {
      // The result set is closed whether or not a reader ran; a SQLException here is only logged.
      mResultSet.close();
    }
    catch (java.sql.SQLException e)
    {
      AgentLogger.fine("FastJDBCRecordSet.close() connection is already closed");
    }
  }
  
  /**
   * Executes the recordset load.
   */
  @Override
  public Boolean call() throws Exception
  {
	// The pool thread's name is restored in finally, because call() renames the thread for the
	// task.
	String origName = Thread.currentThread().getName();
    Boolean result = Boolean.FALSE;
    try
    {
      // Name the thread after the task
      String threadId = ExecutorController.getThreadName("OdiDMSource", mTaskSql.getCurrentSessTaskLog(), 0);
      
      Thread.currentThread().setName(threadId); // We replace the name of the current thread with the task thread name
      mStatsRecorder = PerformanceStatistic.getStatisticsRecorder(threadId); 
      boolean finished = false;
      int size = mSrcColumns.size();
      m_nIsFull = 0;
      m_rowNumber = 0;
      
      while(!finished)
      {      	
    	mStatsRecorder.startProviderLoop();
        // Each row needs a new array, because the queued record keeps a reference to it.
        Object[] object = new Object[size];
        for (int i=0;i<size;i++)
        {
          SourceColumn sourceColumn = mSrcColumnsByPos.get(i);
          // Find the value in the source result set
          object[i] = mTemplate.getValue(mResultSet, sourceColumn.getPos(), sourceColumn.getType());
        } 
        // We add the value to the queue and wait if it is full
        mStatsRecorder.beforeProviderEnqueue();
		// In per-row mode the current warnings are passed for every row; when mCheckMaxErrorPct is
		// set, the check runs once after the loop with the row count.
		if (isFileDriverUsed() && !mCheckMaxErrorPct) {
			mTaskSql.treatBadRowsFileCollect(mResultSet.getWarnings(), false, -1);
		}
         JDBCRowRecordImpl jdbcRecord = new JDBCRowRecordImpl(mSrcColumns,object, mSrcColumnsByPos);
        // offer() is tried first so that a full queue can be counted and timed: if put() then
        // waits 40 ms, m_nIsFull grows by 1 and m_FullTime by 40.
        if(!mQueue.offer(jdbcRecord))
        {
          long t0 = System.currentTimeMillis();
          m_nIsFull++;
          mQueue.put(jdbcRecord);
          m_FullTime += (System.currentTimeMillis() - t0);
        }    
        mStatsRecorder.afterProviderEnqueue();
        m_rowNumber++;
        
        // We retrieve the next value. An exception will be handled for the consumer
        finished = !mResultSet.next();
      }
	  if (isFileDriverUsed() && mCheckMaxErrorPct) {
		mTaskSql.treatBadRowsFileCollect(getLastSQLWarning(), true, m_rowNumber);
	  }

      // Write the EOF markers for the consumers
      endQueue();
      
      // TRUE only after every row and the end markers are queued; an interruption returns FALSE.
      result = Boolean.TRUE;
    }
    catch (InterruptedException iex)
    {
      AgentLogger.fine("FastJDBCRecordSet.call() was interrupted");
    }
    catch (Exception e)
    {
      AgentLogger.fine("FastJDBCRecordSet.call() handled exception " + e);
      // End markers follow the exception record so that consumers blocked in nextRow() are
      // released.
      mQueue.put(new ExceptionRowRecordImpl(new ExecutionEngineException(e)));
      endQueue();
    }
    finally
    {
      Thread.currentThread().setName(origName);
    }
    return result;
  }
  
  @Override
  public SQLWarning getLastSQLWarning() throws SQLException
  {
	return mResultSet.getWarnings();
  }

  /**
   * Indicates whether the file driver or an other one is used.
   * @return true if the odi file driver is used.
   */
  @Override
  public boolean isFileDriverUsed()
  {
    return mIsFileDriver;
  }

  /**
   * Writes getNConsumers() * mFetchSize end markers, one full fetch-size chunk per consumer; for
   * example, 2 consumers and fetch size 50 write 100 markers.
   */
  private void endQueue() throws InterruptedException
  {
    // Write nConsumers*mFetchSize EOF markers so that every consumer sees the end
    for (int i = 0; i < getNConsumers()*mFetchSize; i++)
    {
      mQueue.put(new EOFRowRecordImpl());
    }	
  }
  
  /**
   * Replacing the configuration after construction changes the marker count and the summary, but
   * not the queue capacity fixed in the constructor.
   */
  public synchronized void setQueueConfig(TargetParallelConfiguration pConfig)
  {
    mQueueConfig = pConfig;
  }
  
  public long getNFull()
  {
    return m_nIsFull;
  }
  
  public long getNRows()
  {
    return m_rowNumber;
  }
  
  public long getDelayMillis()
  {
    return m_FullTime;
  }

  private int getNConsumers()
  {
	  return mQueueConfig.getNConsumers();
  }

  public TargetParallelConfiguration getQueueConfig()
  {
    return mQueueConfig;
  }
  
  @Override
  public String getExecutionSummary()
  {
    return getConnectionDetails() + "\n\n" + 
		  ((mStatsRecorder != null) ? mStatsRecorder.getProviderInfo(m_rowNumber,m_nIsFull,m_FullTime) : "");
  }

  private String getConnectionDetails()
  {
    return PerformanceStatistic.getConnectionInfo(mFetchSize
    		                                      , mTaskSql.getTgtConnection()
    		                                      , mBatchSize
    		                                      , mQueueConfig);
  }

}
