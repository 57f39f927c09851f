/*
 * Tracks the JDBC data sources, connections and statements that are still open, so leaks can be
 * spotted when a parent is closed or released. Each data source maps to a
 * DataSourceDebugInformation, which maps each connection to a ConnectionDebugInformation, which in
 * turn maps each statement to a StatementDebugInformation. Every record stores its creation time
 * and, if enabled, a trimmed creation stack trace. The create callbacks look up the parent record,
 * so a data source must be reported before its connections and a connection before its statements.
 * When a parent goes away with children left, its record is moved aside and the optional
 * IJdbcResourceLeakageHandler is told.
 */
package oracle.odi.core.datasource.monitoring;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import oracle.odi.internal.util.OdiLogger;

public abstract class AbstractJdbcResourceMonitor implements IJdbcResourceMonitor {
  /**
   * Per-connection record. Being an inner class, it reads the monitor's statement flag at each
   * addStatement call, so changing the flag affects only statements recorded later.
   */
  public class ConnectionDebugInformation extends DebugInformation {
    /**
     * Insertion order is kept, so leak reports list statements in creation order.
     */
    protected Map<Statement, StatementDebugInformation> mStatements =
    new LinkedHashMap<Statement, StatementDebugInformation>();

    public ConnectionDebugInformation(boolean pShouldStoreCreationStackTrace) {
      super(pShouldStoreCreationStackTrace);
    }

    protected void addStatement(Statement pStatement) {
      mStatements.put(pStatement, new StatementDebugInformation(mShouldStoreStatementCreationStackTrace));
    }

    @Override
    public String getCreationStackTrace() {
      return mCreationStackTrace;
    }

    public StatementDebugInformation getStatementDebugInformation(Statement pStatement) {
      return mStatements.get(pStatement);
    }

    public Collection<Statement> getStatements() {
      return mStatements.keySet();
    }

    public void removeStatement(Statement pStatement) {
      mStatements.remove(pStatement);
    }
  }

  /**
   * Per-data-source record. Connections added through it take the monitor's connection flag as it
   * stands at the time of the call.
   */
  public class DataSourceDebugInformation extends DebugInformation {
    protected Map<Connection, ConnectionDebugInformation> mConnectionsMap =
    new LinkedHashMap<Connection, ConnectionDebugInformation>();

    public DataSourceDebugInformation(boolean pShouldStoreCreationStackTrace) {
      super(pShouldStoreCreationStackTrace);
    }

    public void addConnection(Connection pConnection) {
      mConnectionsMap.put(pConnection, new ConnectionDebugInformation(mShouldStoreConnectionCreationStackTrace));
    }

    public ConnectionDebugInformation getConnectionDebugInformation(Connection pParentConnection) {
      return mConnectionsMap.get(pParentConnection);
    }

    public Collection<Connection> getConnections() {
      return mConnectionsMap.keySet();
    }

    /**
     * Returns null when the connection was never recorded or was already removed, which
     * aboutToCloseConnection treats as a second close.
     */
    public ConnectionDebugInformation removeConnection(Connection pConnection) {
      return mConnectionsMap.remove(pConnection);
    }
  }

  /**
   * Base for the three record kinds. The creation trace stays null when storing is turned off for
   * that kind.
   */
  public abstract class DebugInformation {
    protected String mCreationStackTrace;
    long mCreationTime;

    protected DebugInformation(boolean pShouldStoreCreationStackTrace) {
      if (pShouldStoreCreationStackTrace) {
        // Drops the first seven lines of the trace: the exception header and the innermost frames,
        // which include this constructor chain and the helper itself.
        mCreationStackTrace = AbstractJdbcResourceMonitor.computeStackTraceMessage(7);
      }
      mCreationTime = System.currentTimeMillis();
    }

    public String getCreationStackTrace() {
      return mCreationStackTrace;
    }

    public long getCreationTime() {
      return mCreationTime;
    }
  }

  public class StatementDebugInformation extends DebugInformation {
    public StatementDebugInformation(boolean pShouldStoreCreationStackTrace) {
      super(pShouldStoreCreationStackTrace);
    }
  }

  protected static final OdiLogger LOGGER = OdiLogger.getLogger(IJdbcResourceMonitor.class);

  /**
   * Prints a fresh exception into a string and cuts off its first pTrimLinesCount lines. Each pass
   * finds the next newline and moves just past it. If newlines run out early, the whole trace is
   * returned untrimmed. With 2 on "A\nB\nC", the index ends at 4 and "C" is returned. With 0, the
   * loop never runs and the full trace, header included, comes back.
   */
  protected static String computeStackTraceMessage(int pTrimLinesCount) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    new RuntimeException().printStackTrace(pw);
    StringBuffer sb = sw.getBuffer();
    int idx = 0;
    for (int i = 0; i < pTrimLinesCount; i++) {
      idx = sb.indexOf("\n", idx);
      if (idx == -1) {
        return sb.toString();
      } else {
        idx++;
      }
    }
    return sb.substring(idx);
  }

  /**
   * Connections closed while statements were still open, kept with their records after leaving the
   * open set.
   */
  protected Map<Connection, ConnectionDebugInformation> mClosedConnectionWithUnclosedStatement =
  new LinkedHashMap<Connection, ConnectionDebugInformation>();
  protected Map<DataSource, DataSourceDebugInformation> mDataSourceMap =
  new LinkedHashMap<DataSource, DataSourceDebugInformation>();
  private Map<DataSource, DataSourceDebugInformation> mClosedDataSourceWithUnclosedConnection =
  new LinkedHashMap<DataSource, DataSourceDebugInformation>();
  private Date mMonitorCreationDate;
  private String mMonitorCreationStackTrace;
  /**
   * These three flags decide whether new records capture a creation trace. They start on and are
   * read only when a record is built.
   */
  private boolean mShouldStoreConnectionCreationStackTrace = true;
  private boolean mShouldStoreDataSourceCreationStackTrace = true;
  private boolean mShouldStoreStatementCreationStackTrace = true;
  private UUID mUUID;
  private IJdbcResourceLeakageHandler mJdbcResourceLeakageHandler;

  protected IJdbcResourceLeakageHandler getJdbcResourceLeakageHandler() {
    return mJdbcResourceLeakageHandler;
  }

  protected void setJdbcResourceLeakageHandler(IJdbcResourceLeakageHandler pJdbcResourceLeakageHandler) {
    mJdbcResourceLeakageHandler = pJdbcResourceLeakageHandler;
  }

  protected AbstractJdbcResourceMonitor() {
    super();
    mMonitorCreationStackTrace = computeStackTraceMessage(0);
    mMonitorCreationDate = new Date();
    mUUID = UUID.randomUUID();
  }

  /**
   * Removes the connection from its data source's record. If statements remain, the record is
   * parked in mClosedConnectionWithUnclosedStatement before the handler runs. A handler that
   * throws therefore still leaves the connection out of the open counts.
   */
  @Override
  public synchronized void aboutToCloseConnection(DataSource pParentDataSource, Connection pConnection) {
    DataSourceDebugInformation dsDebugInfo = getDataSourceDebugInformation(pParentDataSource);
    if (dsDebugInfo!=null) {
      ConnectionDebugInformation cdi = getDataSourceDebugInformation(pParentDataSource).removeConnection(pConnection);
      if (cdi == null) {
        // connection not tracked (probably closed twice): log its current state
        String isClosed = null;
        try {
          isClosed = String.valueOf(pConnection.isClosed());
        } catch (SQLException ex) {
          isClosed = ex.getMessage();
        }
        LOGGER.debug("Connection closed twice?? already closed:" + isClosed);
      } else if (!cdi.getStatements().isEmpty()) {
        // still open statements attached to this connection
        mClosedConnectionWithUnclosedStatement.put(pConnection, cdi);
        if (mJdbcResourceLeakageHandler != null) {
          mJdbcResourceLeakageHandler.connectionClosedWithUnclosedStatements(pParentDataSource, pConnection, cdi);
        }
      }
    }
    else {
      //datasource already released
      LOGGER.debug("Connection closed after datasource");
    }
  }

  /**
   * Closing a statement after its connection or data source is gone only logs a debug message.
   */
  @Override
  public synchronized void aboutToCloseStatement(DataSource pParentDataSource, Connection pParentConnection,
                                                 Statement pStatement) {
    // A data source that was already released has no record here.
    DataSourceDebugInformation dsDebugInfo = getDataSourceDebugInformation(pParentDataSource);
    if (dsDebugInfo!=null && dsDebugInfo.getConnectionDebugInformation(pParentConnection)!=null){
      getDataSourceDebugInformation(pParentDataSource).
        getConnectionDebugInformation(pParentConnection).removeStatement(pStatement);
    }
    else{
      //connection or datasource already closed
      LOGGER.debug("Statement closed after connection");
    }
  }

  /**
   * Expects dataSourceCreated to have registered this data source, since the removed record is
   * used without a null check. Connections still recorded under it are reported as leaked.
   */
  @Override
  public synchronized void aboutToReleaseDataSource(DataSource pDataSource) {
    DataSourceDebugInformation dbi = mDataSourceMap.remove(pDataSource);
    if (!dbi.getConnections().isEmpty()) {
      mClosedDataSourceWithUnclosedConnection.put(pDataSource, dbi);
      if (mJdbcResourceLeakageHandler != null) {
        mJdbcResourceLeakageHandler.dataSourceReleasedWithUnclosedConnections(pDataSource, dbi);
      }
    }
  }

  /**
   * Expects the parent data source to be registered. The new record captures a trace according to
   * the connection flag.
   */
  @Override
  public synchronized void connectionCreated(DataSource pParentDataSource, Connection pConnection) {
    getDataSourceDebugInformation(pParentDataSource).addConnection(pConnection);
  }

  @Override
  public synchronized void dataSourceCreated(DataSource pDataSource) {
    // Reporting the same data source again replaces its record, dropping any connections already
    // recorded under it.
    mDataSourceMap.put(pDataSource, new DataSourceDebugInformation(mShouldStoreDataSourceCreationStackTrace));
  }

  private DataSourceDebugInformation getDataSourceDebugInformation(DataSource pParentDataSource) {
    return mDataSourceMap.get(pParentDataSource);
  }

  public Date getMonitorCreationDate() {
    return mMonitorCreationDate;
  }

  public String getMonitorCreationStackTrace() {
    return mMonitorCreationStackTrace;
  }

  /**
   * Sums the connection records over every open data source. Connections of released data sources
   * are not counted.
   */
  public synchronized int getOpenConnectionCount() {
    int count = 0;
    for (Iterator<DataSourceDebugInformation> dataSourceMapEntryDIterator = mDataSourceMap.values().iterator();
         dataSourceMapEntryDIterator.hasNext(); ) {
      DataSourceDebugInformation info = dataSourceMapEntryDIterator.next();
      count += info.getConnections().size();
    }
    return count;
  }

  public synchronized int getOpenDataSourceCount() {
    return mDataSourceMap.size();
  }

  /**
   * Walks each open data source and each of its connections, adding their statement counts. Every
   * connection key has a record because addConnection inserts both together.
   */
  public synchronized int getOpenStatementCount() {
    int count = 0;
    for (Iterator<DataSourceDebugInformation> dataSourceMapEntryDIterator = mDataSourceMap.values().iterator();
         dataSourceMapEntryDIterator.hasNext(); ) {
      DataSourceDebugInformation info = dataSourceMapEntryDIterator.next();
      for (Iterator<Connection> connectionsIterator = info.getConnections().iterator();
           connectionsIterator.hasNext(); ) {
        Connection conn = connectionsIterator.next();
        count += info.getConnectionDebugInformation(conn).getStatements().size();
      }
    }
    return count;
  }

  protected UUID getUUID() {
    return mUUID;
  }

  public synchronized boolean isShouldStoreConnectionCreationStackTrace() {
    return mShouldStoreConnectionCreationStackTrace;
  }

  public synchronized boolean isShouldStoreDataSourceCreationStackTrace() {
    return mShouldStoreDataSourceCreationStackTrace;
  }

  public synchronized boolean isShouldStoreStatementCreationStackTrace() {
    return mShouldStoreStatementCreationStackTrace;
  }

  public synchronized void setShouldStoreConnectionCreationStackTrace(boolean pShouldStoreConnectionCreationStackTrace) {
    mShouldStoreConnectionCreationStackTrace = pShouldStoreConnectionCreationStackTrace;
  }

  public synchronized void setShouldStoreDataSourceCreationStackTrace(boolean pShouldStoreDataSourceCreationStackTrace) {
    mShouldStoreDataSourceCreationStackTrace = pShouldStoreDataSourceCreationStackTrace;
  }

  public synchronized void setShouldStoreStatementCreationStackTrace(boolean pShouldStoreStatementCreationStackTrace) {
    mShouldStoreStatementCreationStackTrace = pShouldStoreStatementCreationStackTrace;
  }

  /**
   * Expects both the parent data source and the connection to be recorded. The statement record
   * takes its trace according to the statement flag.
   */
  @Override
  public synchronized void statementCreated(DataSource pParentDataSource, Connection pParentConnection,
                                            Statement pStatement) {
    ConnectionDebugInformation cdi =
      getDataSourceDebugInformation(pParentDataSource).getConnectionDebugInformation(pParentConnection);
    cdi.addStatement(pStatement);
  }
}
