package oracle.odi.runtime.agent.execution.sql;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTechno;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.DataProvider;
import oracle.odi.runtime.agent.execution.ICommand;
import oracle.odi.runtime.agent.execution.IRecordSet;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.execution.sql.concurrent.FastJDBCRecordSet;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

/**
 * SQL Data Provider 
 * 
 * This class the superclass for all ODI Database to Database and File Data Providers. The 
 * Data Server Connections handled by this class are JDBC based.   
 */

public class SQLDataProvider extends DataProvider<SQLCommand>
{
  // ODI Technology Data Server Connection 
  private DwgConnectConnection mConnectConnection;
  // JDBC Template associated with the data server connection
  private JDBCTemplate mTemplate;

  // The list of blocking calls. - Used to cancel SQL Statements.
  private IBlockingCallsListener mBlockingCallsListener;
  private TaskContext mTaskContext;

  // Thread pool to submit record consumers for target executions
  private ExecutorService mExecService;

  // Task context attribute holding the source connection
  public static final String SOURCE_CONNECTION_PARAMETER = "SourceConnection";

  /**
   * Construct a SQL data provider 
   * 
   * @param pTaskContext task context
   */
  public SQLDataProvider(TaskContext pTaskContext)
  {
    super(pTaskContext);

    // Extract the connection parameter and use it
    // Contains  the source data server connection
    mConnectConnection =
        (DwgConnectConnection)pTaskContext.getAttribute(SQLDataProvider.SOURCE_CONNECTION_PARAMETER);

    // Extract the stored tempate object and use it
    // Contains the JDBC template information associated with the source data server connection
    mTemplate = pTaskContext.getAttribute(JDBCTemplate.class);

    mBlockingCallsListener = 
        mOdiTaskContext.getSessionContext().getAttribute(IBlockingCallsListener.class);

    mTaskContext = pTaskContext;
    
    mExecService = AgentContext.getInstance().getExecutorService();
  }

  /**
   * Create the SQL command.
   * 
   * @param pInString
   * @return sql command
   */
  public ICommand makeCommand(String pInString)
  {
    return new SQLCommand(pInString, mConnectConnection.getConnectConnection().getdBConnection(),
                          mTemplate, 1, true);
  }

  /**
   * Read the data using the SQL command.
   * 
   * @param pCommand
   * @return record set to be consumed
   */
  public IRecordSet readData(SQLCommand pCommand)
  {
    try
    {
      Statement statement = pCommand.getStatement();

      int fetch = 0;
      // Fetch size stays 0, meaning the driver default, when the server has no fetch array value.
      if (!mConnectConnection.getFetchArrayServ().isIsNull())
      {
        fetch = (int)mConnectConnection.getFetchArrayServ().getLongValue();
      }
      // A fetch size is never set on the ODI file driver.
      if ((fetch > 0) &&
          !JDBCTemplate.JDBCDriverType.ODI_FILE.equals(mTemplate.getSourceDatabaseType()))
      {
        statement.setFetchSize(fetch);
      }
      // The Statement blocking call is to cancel the statement if requested.
      IBlockingCall stmtBlockingCall =
        new StatementBlockingCall(pCommand,mOdiTaskContext);
      // push the blocking call to the list of Blocking calls.
      IBlockingCall savedBlockingCall = 
        mBlockingCallsListener.push(stmtBlockingCall);
      try
      {
        ResultSet rs = mTemplate.executeQuery(pCommand);
        // The record queue holds 50 rows by default, or the fetch size when one is configured.
        int queueSize = 50; 
        if (fetch > 0) 
          queueSize = fetch;
        return getJDBCRecordSet(rs,queueSize);
      }
      finally
      {
        // Pop out the blocking call from the list of Blocking calls.
        mBlockingCallsListener.pop(stmtBlockingCall, savedBlockingCall);
      }
    }
    catch (ExecutionEngineException e)
    {
      // Rethrown as is, so the catch-all below does not wrap an engine exception a second time.
      throw e;
    }
    catch (SQLException e)
    { 
        ISessionTask sessTaskSql = mTaskContext.getAttribute(ISessionTask.class);
        sessTaskSql.treatSourceSQLException(e);
        // The session task handles the source error, and the caller then gets null instead of a
        // record set.
        return null;
    }
    catch (Exception e)
    { 
        throw new ExecutionEngineException(e);     
    }
  }
  
  private IRecordSet getJDBCRecordSet(ResultSet rs, int queueSize) 
    throws SQLException, Exception
  { 
    // On IBM DB2 UDB connections with BLOB or CLOB columns, the plain JDBCRecordSet is used, since
    // a LOB there is valid only until the cursor moves. Every other source uses FastJDBCRecordSet,
    // which reads from a queue on the executor threads.
    if (sourceHasLOBColumns(rs) && lobIsValidOnlyUntilCursorIsNotMoved())
        return new JDBCRecordSet(rs, mTemplate, 
                                 mTaskContext.getAttribute(ISessionTask.class));
    else 
        return new FastJDBCRecordSet(rs, mTemplate, 
                                     mExecService, 
                                     mTaskContext.getAttribute(ISessionTask.class),
                                     queueSize);
  }
  /*
   * Returns true if source ResultSet has atleast one LOB columns  
   */
  private boolean sourceHasLOBColumns(ResultSet pResultSet)
  {
    boolean srcHasLOBColumns = false;
    try
    {
      ResultSetMetaData rsm = pResultSet.getMetaData();
      int nbCols = rsm.getColumnCount();
      for (int i = 1; i <= nbCols; i++)
      {
        int type = rsm.getColumnType(i);
        if (type == Types.BLOB || type == Types.CLOB)
        {
          srcHasLOBColumns = true;
          break;
        }
      }
    }
    catch (SQLException e)
    {
      // If detection fails, the source is treated as having no LOBs and the fast record set is
      // used.
      AgentLogger.log(Level.WARNING,
                      "Unable to detect if Source Resultset has LOB columns",
                      e);
    }
  
    return srcHasLOBColumns;
  }
  
  /*
   * Returns Connection/Tech where the LOB is "valid" only until cursor on Source ResultSet is not moved                 
   */
  private boolean lobIsValidOnlyUntilCursorIsNotMoved()  
  {
      boolean bLobIsValidOnlyUntilCursorIsMoved = false;
      try
      {
          SnpTechno techno = mConnectConnection.getConnectionTechno();
          bLobIsValidOnlyUntilCursorIsMoved = techno != null ? 
                                           ("IBM_DB2_UDB".equals(techno.getTechIntName())) : false;
      }
      catch (Exception e)
      {
        AgentLogger.log(Level.WARNING,
                        "Unable to detect Source Technology keeps LOB's open after the cursor on Resultset is moved",
                        e);
      }
      return bLobIsValidOnlyUntilCursorIsMoved;
  }
  
  
}
