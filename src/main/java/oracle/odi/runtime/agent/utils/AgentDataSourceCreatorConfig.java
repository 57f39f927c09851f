package oracle.odi.runtime.agent.utils;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.FileInputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.jdbc.rowset.OracleCachedRowSet;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.logging.OdiLevels;

/**
 * The DataSource Creator associated with the Agent.
 * Add the artificial retry logics into Proxy way.
 */
public class AgentDataSourceCreatorConfig extends OdiInstanceProxyConfig {
	// Instrumentation properties
   private Properties m_params = null;
	 
	private boolean m_instrumentationEnabled = false;
	 
	 /** The following hashmaps store remaining success and failure counts and repeat delay counts for
	  *  each instrumented type.
	  *  The failure count and success count can have special values to indicate different conditions:
	  *	-1 means not yet initialized from config, 0 means no success or failure left for this type.
	  */
	 private static HashMap<String, Integer> m_successCountMap = null;
	 private static HashMap<String, Integer> m_failureCountMap = null;
	 private static HashMap<String, Integer> m_repeatDelayCountMap = null;
	 
   /** DataSource to be used to kill the connection.  This is the DataSource created by
    *  driver manager using the admin connection parameters.
    */
	 private static DataSource m_adminDataSource = null;
	 
	 /** connection_info_query is a SELECT statement that is used to retrieve the connection information for
	  *  the connection to be killed.  The SELECT statement must return a single row with one or more columns.
	  *  The data in the columns can then be used in the admin_connection_info_query and/or the
	  *  kill_connection_statement.
	  */
	 private static String m_connectionInfoQuery = null;
	 
	 /** admin_connection_info_query is a SELECT statement that is used to retrieve additional admin
	  *  information for the connection to be killed.  This statement can use the columns selected in
	  *  the connection_info_query as parameters for the SELECT criteria.  This optional step is
	  *  necessary if the information required to issue the kill connection statement requires
	  *  information other than that returned by the connection_info_query.
	  */
	 private static String m_adminConnectionInfoQuery = null;
	 
	 /** The following is the string which will be issued via the admin DataSource.connection to
	  *  kill a connection.  The statement can make use of the columns selected in both queries
	  *  using the string templates %1, %2, etc. for the connection_info_query columns
	  *  and %{1+n_1}, %{2+n_1}, etc for the admin_connection_info_query columns, where n_1 is
	  *  the number of columns selected in the connection_info_query.
	  */
	 private static String m_killConnectionDML = null;
	 
	 private static boolean m_resetInstrumentation = false;
	 
   public static final String INSTRUMENT_TYPE_STATEMENT_EXECUTEUPDATE = "statement.executeUpdate";
   public static final String INSTRUMENT_TYPE_STATEMENT_EXECUTEBATCH = "statement.executeBatch";
   public static final String INSTRUMENT_TYPE_STATEMENT_HANDLE_RESULTSET = "statement.handleResultSet";
   public static final String INSTRUMENT_TYPE_STATEMENT_AFTER_RESULTSET = "connection.afterHandlerResultSet";
	 public static final String INSTRUMENT_TYPE_CONNECTION_PREPARESTATEMENT = "connection.prepareStatement";
   public static final String INSTRUMENT_TYPE_CONNECTION_CREATESTATEMENT = "connection.createStatement";
   public static final String INSTRUMENT_TYPE_CONNECTION_PREPARECALL = "connection.prepareCall";
   public static final String INSTRUMENT_TYPE_BEFORE_DEQUEUE = "before.dequeue";
	 public static final String INSTRUMENT_TYPE_DURING_DEQUEUE = "during.dequeue";

	/// end of instrumentation properties
	
	static class ConnectionInfo {
		public String mJdbcDriver = null;
    public String mUrl = null;
    public String mUser = null;
    public String mPassword = null;
    public ConnectionInfo() {}
    public ConnectionInfo(String jdbcdriver, String url, String user, String password) {
    	mJdbcDriver = jdbcdriver;
    	mUrl = url;
    	mUser = user;
    	mPassword = password;
    }
    
    /**
     * Complete only when all four values are present and not empty.
     */
    public boolean isComplete() {
    	return (mJdbcDriver != null && mJdbcDriver.length() > 0
    	    && mUrl != null && mUrl.length() > 0
    	    && mUser != null && mUser.length() > 0
    	    && mPassword != null && mPassword.length() > 0);
    }
    
    public String toString() {
   	  // The password is masked, so the object can be logged as it is.
   	  return (mUser + "/******@" + mUrl);
    }
	}
	
  static class MethodCallInfo {
    Method m_method = null;
    Object[] m_args = null;
    public Method getMethod() {
    	return m_method;
    }
    
    public Object[] getArgs() {
  	  return m_args;
    }
    
    public MethodCallInfo(Method pMethod, Object[] pArgs) {
  	  m_method = pMethod;
  	  m_args = pArgs;
    }
  }
  
  public AgentDataSourceCreatorConfig(MasterRepositoryDbInfo pMasterRepositoryDbInfo,
            WorkRepositoryDbInfo           pWorkRepositoryDbInfo) {
    super(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo);
    initInstrumentation();
  }
  
  public AgentDataSourceCreatorConfig(MasterRepositoryDbInfo pMasterRepositoryDbInfo,
      WorkRepositoryDbInfo                 pWorkRepositoryDbInfo,
      int                          pDataSourceTimeout,
      String                       pDataSourceSelector,
      boolean                      pLimitedPersistenceSupport) {
    super(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo, pDataSourceTimeout, pDataSourceSelector, pLimitedPersistenceSupport);
    initInstrumentation();
  }
  
   /**
    * Instrumentation is set up only when the odi.agent.retry.instrumentation_enabled system
    * property is "TRUE". The property file is read from java.io.tmpdir. Without an admin data
    * source and a kill statement, instrumentation is turned off.
    */
   private void initInstrumentation() {
	  // Set up instrumentation
    String instrumentationEnabledStr = System.getProperty("odi.agent.retry.instrumentation_enabled");
    if ("TRUE".equalsIgnoreCase(instrumentationEnabledStr)) {
      m_instrumentationEnabled = true;
      // Each constructor call creates the static count maps again, so all instances share the most
      // recent ones.
      m_successCountMap = new LinkedHashMap<String,Integer>();
      m_failureCountMap = new LinkedHashMap<String,Integer>();
      m_repeatDelayCountMap = new LinkedHashMap<String,Integer>();
      try {
        String tmpDir = System.getProperty("java.io.tmpdir");
        String fileSep = System.getProperty("file.separator");
        String propFileName = tmpDir + fileSep + "odi_agent_connection_retry_instrumentation.properties";
        m_params = new Properties();
        FileInputStream in = new FileInputStream(propFileName);
        m_params.load(in);
        AgentLogger.log(OdiLevels.FINE, "Agent connection retry instrumentation property file found: " + propFileName);
      }
      catch (Exception ex) {
      	AgentLogger.log(OdiLevels.FINE, "Agent connection retry instrumentation property file not found.");
        m_params = null;
      }
      AgentLogger.log(OdiLevels.FINE, "Agent connection retry instrumentation is enabled.");
      // The admin settings are static and load only once. Later instances keep the first values
      // found.
      if (m_adminDataSource == null) {
        try {
          String jdbcDriver = getStringParameterValue("admin.driver");
          String url = getStringParameterValue("admin.url");
          String username = getStringParameterValue("admin.username");
          String password = getStringParameterValue("admin.password");
          ConnectionInfo connInfo = new ConnectionInfo(jdbcDriver, url, username, password);
          m_adminDataSource = createDataSource(connInfo);
          m_connectionInfoQuery = getStringParameterValue("admin.connection_info_query");
          m_adminConnectionInfoQuery = getStringParameterValue("admin.admin_connection_info_query");
          m_killConnectionDML = getStringParameterValue("admin.kill_connection_statement");
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      if (m_adminDataSource == null || m_killConnectionDML == null) {
        AgentLogger.log(OdiLevels.WARNING, "Agent connection retry instrumentation initialization failed, instrumentation will be disabled");
        m_instrumentationEnabled = false;
      }
    }
  }
  
  /**
   * An odi.agent.retry.<key> system property takes precedence over the property file. Returns null
   * when neither has the key.
   */
  public String getStringParameterValue(String key) {
    String sysPropertyValue = System.getProperty("odi.agent.retry." + key);
    if (sysPropertyValue != null) {
    	return sysPropertyValue;
    }
    if (m_params == null) {
    	return null;
    }
    String value = null;
    try {
      value = m_params.getProperty(key);
    }
    catch (Exception ex) {
    }
    return value;
  }
  
  /**
   * Changes only a value that already exists, either in the system property or in the file. A key
   * that does not exist anywhere is never created.
   */
  public void setStringParameterValue(String key, String value) {
	    String sysPropertyValue = System.getProperty("odi.agent.retry." + key);
	    if (sysPropertyValue != null) {
	      System.setProperty("odi.agent.retry." + key, value);
	      return;
	    }
	    if (m_params == null) {
	    	return;
	    }
	    String oldValue = null;
	    try {
	      oldValue = m_params.getProperty(key);
	    }
	    catch (Exception ex) {
	    }
	    if (oldValue != null) {
	      m_params.setProperty(key, value);
	    }
	  }
  
  /**
   * Returns -1 when the value is missing or not a number. Callers read -1 as "not set".
   */
  public int getIntParameterValue(String key) {
    String valueStr = getStringParameterValue(key);
    int value = -1;
    try {
      value = Integer.parseInt(valueStr);
    }
    catch (Exception ex) {
      // keep -1 when the value is missing or not a number
    }
    return value;
  }
  
  public DataSource createDataSource(ConnectionInfo connInfo) {
	  DriverManagerDataSource ds = new DriverManagerDataSource();
	  ds.setDriverClassName(connInfo.mJdbcDriver);
	  ds.setUrl(connInfo.mUrl);
	  ds.setUsername(connInfo.mUser);
	  ds.setPasswordAsCharArray((connInfo.mPassword != null ? connInfo.mPassword.toCharArray() : null));
	  return ds;
  }
  
  /**
   * Returns 0 when the type is not enabled, 1 when it is enabled with no count given, and -1 when
   * the count is not a number.
   */
  private int getInstrumentedFailureCount(String instrumentFailureType) {
	 int count = 0;
   try {
     String failureEnabledKey = instrumentFailureType + ".failure_enabled";
     String failureEnabledStr = getStringParameterValue(failureEnabledKey);
     if (failureEnabledStr != null && failureEnabledStr.equalsIgnoreCase("TRUE")) {
       count = 1;
       String failureCountKey = instrumentFailureType + ".failure_count";
       String failureCountStr = getStringParameterValue(failureCountKey);
       if (failureCountStr != null) {
    	   count = getIntParameterValue(failureCountKey);
       }
     }
   }
   catch (Exception ex) {
	  //don't do anything 
   }
   return count;
  }
  
  /**
   * Returns -1 when the type is not enabled, 0 when it is enabled with no count given, and
   * otherwise the configured value.
   */
  private int getInstrumentedSuccessCount(String instrumentFailureType) {
    int count = -1;
    try {
      String failureEnabledKey = instrumentFailureType + ".failure_enabled";
      String failureEnabledStr = getStringParameterValue(failureEnabledKey);
      if (failureEnabledStr != null && failureEnabledStr.equalsIgnoreCase("TRUE")) {
        count = 0;
        String successCountKey = instrumentFailureType + ".success_count";
        String successCountStr = getStringParameterValue(successCountKey);
        if (successCountStr != null) {
          count = getIntParameterValue(successCountKey);
        }
      }
    }
    catch (Exception ex) {
      //don't do anything 
    }
    return count;
  }
  
  private int getInstrumentedRepeatDelayCount(String instrumentFailureType) {
    int result = 0;
    try {
        String failureEnabledKey = instrumentFailureType + ".failure_enabled";
        String failureEnabledStr = getStringParameterValue(failureEnabledKey);
        if (failureEnabledStr != null && failureEnabledStr.equalsIgnoreCase("TRUE")) {
          result = 0;
          String repeatDelayKey = instrumentFailureType + ".pattern_repeat_delay_count";
          String repeatDelayStr = getStringParameterValue(repeatDelayKey);
          if (repeatDelayStr != null) {
          	result = getIntParameterValue(repeatDelayKey);
          }
       }
     }
     catch (Exception ex) {
        //don't do anything 
     }
     return result;
  }
  
  private boolean instrumentedFailureEnabled(String instrumentFailureType) {
	    String failureEnabledKey = instrumentFailureType + ".failure_enabled";
	    String failureEnabledStr = getStringParameterValue(failureEnabledKey);
	    return (failureEnabledStr != null && failureEnabledStr.equalsIgnoreCase("TRUE"));
  }
  
  /** Perform the actual kill connection operation.  This method gets the information from the connection
   *  using the connection_info_query, optionally gets additional information from the admin tables using
   *  the admin_connection_info_query, and then kills the connection using the kill_connection_statement
   *  through the admin connection.  
   */
  private boolean killConnection(Connection pConn) {
  	// Connection info comes only from the first row of each query. Columns are put in as %1..%n in
  	// order, so with more than 9 columns "%1" also matches the start of "%10".
  	if (!(m_adminDataSource == null || m_connectionInfoQuery == null || m_killConnectionDML == null)) {
      Statement adminStatement = null;
      Connection adminConnection = null;
  		try {
  			Statement s = pConn.createStatement();
      	ResultSet rset = s.executeQuery(m_connectionInfoQuery);
      	int connInfoColCount = rset.getMetaData().getColumnCount();
      	rset.next();
      	Object[] connInfo = new Object[connInfoColCount];
      	for (int i=1; i<=connInfoColCount; i++) {
      		connInfo[i-1] = rset.getObject(i);
      	}
        s.close();
  			
      	// Run admin query.
        adminConnection = m_adminDataSource.getConnection();
        if (m_adminConnectionInfoQuery != null && m_adminConnectionInfoQuery.length() > 0) {
          String adminConnectionInfoQuery = m_adminConnectionInfoQuery;
          for (int i=1; i<=connInfoColCount; i++) {
            // Column values are inserted as plain text. A null column value throws a
            // NullPointerException, which is caught below and makes the kill report false.
            adminConnectionInfoQuery = adminConnectionInfoQuery.replace("%"+i, connInfo[i-1].toString());
          }
          Statement adminStmt = adminConnection.createStatement();
          ResultSet adminRset = adminStmt.executeQuery(adminConnectionInfoQuery);
          int adminConnInfoColCount = adminRset.getMetaData().getColumnCount();
          adminRset.next();
          Object[] adminConnInfo = new Object[adminConnInfoColCount];
          for (int i=1; i<=adminConnInfoColCount; i++) {
            adminConnInfo[i-1] = adminRset.getObject(i);
          }
          adminStmt.close();

          // combine
          int newConnInfoColCount = connInfoColCount + adminConnInfoColCount;
          Object[] newConnInfo = new Object[newConnInfoColCount];
          System.arraycopy(connInfo, 0, newConnInfo, 0, connInfoColCount);
          System.arraycopy(adminConnInfo,0,newConnInfo,connInfoColCount,adminConnInfoColCount);
          // The admin columns follow the connection columns. For example, with 2 connection
          // columns and 1 admin column, %3 refers to the first admin column.
          connInfo = newConnInfo;
          connInfoColCount = newConnInfoColCount;
        }
      	String killConnectionDML = m_killConnectionDML;
      	for (int i=1; i<=connInfoColCount; i++) {
      		killConnectionDML = killConnectionDML.replace("%"+i, connInfo[i-1].toString());
      	}
        adminStatement = adminConnection.createStatement();
        AgentLogger.log(OdiLevels.WARNING, "Agent retry proxy instrumentation TERMINATING CONNECTION: " + killConnectionDML);
        // The kill statement runs on a separate admin connection, because the connection being
        // killed cannot end itself.
        adminStatement.execute(killConnectionDML);
        AgentLogger.log(OdiLevels.WARNING, "Agent retry proxy instrumentation TERMINATED CONNECTION!");
        adminStatement.close();
        adminConnection.close();
  		}
  		catch (Exception ex) {
  			AgentLogger.log(OdiLevels.INFO, "Agent HA retry proxy: Attempt to kill connection via instrumented error injection failed: " + ex.getMessage());
  			return false;
  		}
  		finally {
  			if (adminStatement != null) {
		        try {
		          adminStatement.close();
		          adminConnection.close();
		        } catch (SQLException e) {
		        	AgentLogger.log(OdiLevels.INFO, "Agent HA retry proxy: Attempt to close connection failed: " + e.getMessage());
		        }
		      }
  		}
  		return true;
  	}
  	return false;
  }
  
  /**
   * Injects test failures by killing the given connection according to per-type counts. It is a
   * no-op unless instrumentation is enabled and the connection is in auto-commit mode. Each call
   * for an enabled type also runs the "randomFailure" type first, and that one kills the
   * connection on a separate thread.
   */
  public void doInstrumentation(String instrumentType, Connection pConn) {
	  if (!m_instrumentationEnabled) {
		  // Do nothing
		  return;
	  }
	  
	  // Fast path:  if not in auto-commit mode, ignore as this level of failure is not supported anyway!
	  try {
		  // Killed connections can be retried only in auto-commit mode, so injection is skipped on
		  // any connection that is not in auto-commit.
		  if (pConn.getAutoCommit() == false) {
			  return;
		  }
	  }
	  catch (SQLException e) {
		  throw new OdiRuntimeException(e);
	  }
	  
	  /** check to see if connection failure was done randomly: 
	   *  If random, then kill the connection in a separate thread.
	   */
	  if (!"randomFailure".equals(instrumentType)) {
		doInstrumentation("randomFailure", pConn);
	  }
	  
	  /** check to see if connection failure is enabled: if not, do nothing.
	   */
	  if (!instrumentedFailureEnabled(instrumentType)) {
		  return;
	  }
	  
	  // If reset_instrumentation is set to true, the counts are reloaded from configuration. The
	  // flag is then set back to false, which only works when the key is held in the property
	  // file.
	  boolean resetInstrumentation = "TRUE".equalsIgnoreCase(getStringParameterValue("reset_instrumentation"));
	  if (m_resetInstrumentation || resetInstrumentation) {
	    // Reset the instrumentation hash and tell the parameter that you did it!
	    // Note: if property file does not exist then this call will do nothing.
	    m_successCountMap.clear();
	    m_failureCountMap.clear();
	    setStringParameterValue("reset_instrumentation", "false");
	    m_resetInstrumentation = false;
	  }
	  Integer successCountInt = m_successCountMap.get(instrumentType);
	  int successCount = (successCountInt == null ? -1 : successCountInt.intValue());
	  Integer failureCountInt = m_failureCountMap.get(instrumentType);
	  int failureCount = (failureCountInt == null ? -1 : failureCountInt.intValue());
	  // -1/-1 means this type is used for the first time or a pattern has just restarted, so the
	  // counts are read again from configuration.
	  if (successCount == -1 && failureCount == -1) {
	      /** This is the first time for this instrumentType.  The values for the success
	       *  and failure maps (static variables) are setup using the values from the
	       *  properties file (using the current instrumentation parameter getter methods).
	       */
		  failureCount = getInstrumentedFailureCount(instrumentType);
		  successCount = getInstrumentedSuccessCount(instrumentType);
		  AgentLogger.log(OdiLevels.INFO, "Set up instrumentation for type '" + instrumentType + "': failure count=" + failureCount + ", success count=" + successCount);
	  }

	  // A failure is injected only once the successes before it are used up. For example, with
	  // success_count=2 and failure_count=1 the first two calls pass and the third kills the
	  // connection.
	  if (failureCount > 0 && (successCount == -1 || successCount == 0)) {
		  /** If the quota says that this is the time for failure, inject a fault into the
	  	   *  connection on this statement and reduce the failure count for this failure type.
	       *  Always decrement the failure count no matter what!
	       *  This is logged in the log file as only information.
	       */
		  AgentLogger.log(OdiLevels.INFO, "Agent connection retry instrumentation: forcing failure for " + instrumentType + "'!");
		  if ("randomFailure".equals(instrumentType)) {
			// If random, then kill the connection in a separate thread.
			// Note: instrumentation of failure abruptly kills the connection
			  final Connection fConn = pConn;
			  Thread killConnectionThread = new Thread(new Runnable() {
				      public void run() {
				          killConnection(fConn);
				      }
				    });
			  killConnectionThread.start();
		  }
		  else {
			  killConnection(pConn);
		  }
		  // The failure count drops even if the kill failed, so a kill that does not work cannot
		  // cause endless injection attempts.
		  failureCount = failureCount - 1;
		  AgentLogger.log(OdiLevels.INFO, "Agent connection retry: remaining instrumented FAILURE count for " + instrumentType + " = " + failureCount);
		  if (failureCount == 0) {
			  // count (from parameter file) the delay after the pattern repeats.
			  int repeatDelayCount = getInstrumentedRepeatDelayCount(instrumentType);
			  m_repeatDelayCountMap.put(instrumentType, repeatDelayCount);
		  }		  
	  }
	  if (successCount > 0) {
		successCount = successCount - 1;
		AgentLogger.log(OdiLevels.INFO, "Agent connection retry: remaining instrumented SUCCESS count for " + instrumentType + " = " + successCount);
	  }

	  // When both counts reach zero, the pattern_repeat_delay_count calls that follow count down.
	  // At zero, both counts are set to -1 and the pattern starts again on the next call. A delay
	  // of 0 or less means the pattern never repeats.
	  if ((successCount == 0 || successCount == -1) && failureCount == 0) {
		  // Did the pattern just complete?  Check the repeat delay count
		  //  to see if we are ready to start over
		  Integer repeatDelayInt = m_repeatDelayCountMap.get(instrumentType);
		  if (repeatDelayInt != null && repeatDelayInt.intValue() > 0) {
			  int repeatDelayCount = repeatDelayInt.intValue() - 1;
			  m_repeatDelayCountMap.put(instrumentType, repeatDelayCount);
			  if (repeatDelayCount == 0) {
				  // Restart the pattern: success and failure counts are
				  //   reloaded from the file on the next call
			      AgentLogger.log(OdiLevels.INFO, "Agent HA retry proxy: restarting instrumented success/failure pattern for '" + instrumentType + "'");
			      successCount = -1;
			      failureCount = -1;
			  }
		  }
	  }
	  // The counts are held in static maps, so all instances of this class share one injection
	  // pattern per type.
	  m_successCountMap.put(instrumentType, successCount);
	  m_failureCountMap.put(instrumentType, failureCount);
  }
	 
	 // end of instrumentation methods
	 
	protected String mValidationQuery = null;
	int m_retryCount = 0;
	int m_retryDelay = 0;
	
	private void setValidationQuery(String query) {
		// This one query is replaced by "SELECT 1 FROM DUAL". Any other query is kept exactly as
		// given.
		if (query.equalsIgnoreCase("SELECT SYSDATE FROM DUAL")) {
			query = "SELECT 1 FROM DUAL";
		}
		mValidationQuery = query;
	}
	
  public String getValidationQuery() {
	  return mValidationQuery;
  }
  
  public void setRetryCount(int retryCount) {
    m_retryCount = retryCount;
  }
  
  public int getRetryCount() {
    return m_retryCount;
  }
  
  public void setRetryDelay(int retryDelay) {
    m_retryDelay = retryDelay;
  }
  
  public int getRetryDelay() {
    return m_retryDelay;
  }
	
	/** Create a DataSourceInvocationHandler that will intercept invocations on the underlying
     * DataSource as well as any connections returned from the DataSource's getConnection <i>(any of 
     * the call forms)</i> method.
     * 
     * It keeps track of the getConnection call used for each connection.  If a connection
     * retrieved from its wrapped DataSource encounters a failure, this handler will be able to
     * re-acquire a new connection through the same getConnection call.
     */
    public static class DataSourceInvocationHandler implements InvocationHandler
    {
	  	public DataSourceInvocationHandler(AgentDataSourceCreatorConfig creator, DataSource pDataSource) {
	  	  m_parentCreator = creator;
		  mActualDataSource = pDataSource;
        }
	    
	  	public AgentDataSourceCreatorConfig getParentDataSourceCreator() {
	  		return m_parentCreator;
	  	}
	  	
      /** This is the method that is invoked by Java's Reflection Proxy mechanism to run a method on the
       * underlying (wrapped) actual DataSource.  
       */
       public Object invoke(Object proxy, Method pMethod, Object[] pArgs)
       throws java.lang.Throwable
       {
         try
         {
           if (pMethod.getName().equals("getConnection"))
           {
             Connection c = (Connection) invokeMethodWithRetry(pMethod, pArgs);
             
             // If the connection returned is null, no need to proxy it.
             if (c == null) {
               return (null);
             }
             
             /* Create a ConnectionInvocationHandler for this method and create a proxy Connection so
              *	that the ConnectionInvocationHandler will be able to re-establish the connection in
             case it fails.  Statements created by the connection are proxied as well, so that a failed
             execution can be rerun on a recreated statement over a new connection.
             */
             MethodCallInfo recreateConnectionMethodCallInfo = new MethodCallInfo(pMethod, pArgs);
             Connection proxiedConnection =
               (Connection) Proxy.newProxyInstance
                              (
                               getClass().getClassLoader(),
                               new Class[] { Connection.class, ConnectionRetryProxy.class},
                               new ConnectionInvocationHandler(this, recreateConnectionMethodCallInfo, mActualDataSource, c)
                             );
             return (proxiedConnection);
           }
           else
           {
             return (invokeMethodWithRetry(pMethod, pArgs));
           }
         }
         catch (InvocationTargetException ex)
         {
           // Throw the actual exception that was thrown by the underlying datasource
           throw (ex.getTargetException());
         }
       }
       
       public Object invokeMethodWithRetry(Method pMethod, Object[] pArgs) throws Throwable
       {
         Object result = null;
         int retryCount = m_parentCreator.getRetryCount();
         int retryDelay = m_parentCreator.getRetryDelay();
         // With a retry count of N there are up to N+1 attempts, and each failed attempt waits
         // retryDelay milliseconds first.
         while (retryCount >= 0) {
		   try
		   {
		     result = pMethod.invoke(mActualDataSource, pArgs);
			 // Verify a newly retrieved connection immediately and retry when it is dead
			 if (pMethod.getName().equals("getConnection")) {
				    Connection c = (Connection)result;
				    if (!isConnectionValid(c, m_parentCreator.getValidationQuery())) {
				    	if (c != null) {
				    		c.close();
				    	}
				    	AgentLogger.log(OdiLevels.WARNING, "Receieved dead connection from connection pool: Retry method '" + pMethod.getName() + "': Retry count = " + retryCount + ", retry delay = " + retryDelay);
				    	try {
				    		Thread.sleep(retryDelay);
				    	}
				    	catch (InterruptedException intEx) {
				    		AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy retry sleep is interrupted!  Skipping remaining retries.");
				    		// An interrupt ends the retries straight away and the
				    		// InterruptedException goes to the caller.
				    		throw intEx;
				    	}
				    	if (--retryCount >= 0) {
				    		continue;
				    	}
				    	AgentLogger.log(OdiLevels.WARNING, "Agent HA datasource proxy: Datasource retries all done, always dead connection is being retrieved");
				    	throw new OdiRuntimeException("Agent HA datasource proxy: Datasource retries all done, always dead connection is being retrieved");
				    }
			 }
		   }
		   catch (InvocationTargetException ex)
		   {
		      Throwable tgtEx = ex.getTargetException();
			  // Only SQLExceptions are retried. Any other exception from the data source is
			  // rethrown without a delay.
			  if (tgtEx instanceof SQLException) {
				  AgentLogger.log(OdiLevels.WARNING, "Agent HA connection proxy: Retry method '" + pMethod.getName() + "': Retry count = " + retryCount + ", retry delay = " + retryDelay);
				  try {
					  Thread.sleep(retryDelay);
				  }
				  catch (InterruptedException intEx) {
				      AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy retry sleep is interrupted!  Skipping remaining retries.");
				      throw tgtEx;
				  }
				  if (--retryCount >= 0) {
                      continue;
				  }
				  else {
                      AgentLogger.log(OdiLevels.WARNING, "Agent HA datasource proxy: Datasource retries all done, exception will be rethrown: " + tgtEx.getMessage());
                      throw tgtEx;
				  }
			  }
			  else {
				  AgentLogger.log(OdiLevels.WARNING, "Agent HA datasource proxy: Datasource retries all done, exception will be rethrown: " + tgtEx.getMessage());
				  throw tgtEx;
			  }
		   }
		   // Reached only after an attempt succeeds, so the loop ends with the valid result.
		   break;
         } // end while loop

		 return (result);
       }
       
	   /**
	    * Closes the old connection, ignoring errors, and makes the getConnection call again with
	    * the same arguments. It returns null if there is no data source or no recorded call. The
	    * new connection is not validated here.
	    */
	   public Connection recreateConnection(ConnectionInvocationHandler oldConnHandler)
			   throws java.lang.Throwable
	   {
         // Clean up the old connection (just in case it is still alive)
         Connection oldConn = oldConnHandler.mConnection;

         try
         {
           if (oldConn != null)
           {
	           oldConn.close();
           }
         }
         catch (SQLException ex)
         {
           // we don't care about problems closing the connection..
         }
         
         // If our underlying DataSource is no longer available, just return. We can't do anything more than this..
         if (this.mActualDataSource == null)
         {
           return (null);
         }
         
         // Now, we create the new connection.  We need the args we used to get the old connection to know which
         // connection to get.  This is captured as the proxy for the DataSource intercepts the call to the
         // getConnection()
         MethodCallInfo getConnectionCallInfo = oldConnHandler.getRecreateConnectionCallInfo();
         if (getConnectionCallInfo == null)
         {
           // We have nothing to work with, so just return..
           return (null);
         }
         
         Connection newConnection = null;
         try
         {
           AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy: Attempting to restore connection for data source " + mActualDataSource.toString());
           newConnection = (Connection) (getConnectionCallInfo.getMethod().invoke(mActualDataSource, getConnectionCallInfo.getArgs()));
           AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy: Connection restored!");
           return (newConnection);
         }
         catch (InvocationTargetException ex)
         {
           AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy: Failed to restore connection: " + ex.getTargetException().getMessage());
           throw (ex.getTargetException());
         }
	   }
	   
	    /** This method returns the underlying (wrapped) actual DataSource.
	     */
	    public DataSource getActualDataSource()
	    {
	      return (this.mActualDataSource);
	    }
	    
        /**
         * First tries JDBC 4 isValid with a 10 second timeout, then runs the validation query if
         * one is set. A driver that does not support isValid only causes a FINE log entry. With no
         * query, passing isValid alone is enough.
         */
        public static boolean isConnectionValid(Connection pConnection, String pValidationQuery) {
        	boolean isValid = true;
            try {
            	// JDBC 4.0 api!
                isValid = pConnection.isValid(10);
                if (!isValid) {
                	return false;
                }
            } catch (Throwable ex) {
              AgentLogger.log(OdiLevels.FINE, "AgentDataSourceCreatorConfig.isConnectionValid: Connection.isValid(int) call not supported.  " + ex.getMessage());
            }
        	// An empty validation query means the isValid result stands on its own.
        	if (SnpsStringTools.isEmpty(pValidationQuery)) {
        		return true;
        	}
        	Statement stmt = null;
        	try {
        		stmt = pConnection.createStatement();
        		stmt.execute(pValidationQuery);
        		isValid = true;
        	}
        	catch (SQLException ex) {
        		AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy retry: Connection has failed! Connection: " + pConnection.toString());
        		isValid = false;
        	}
        	finally {
        		if (stmt != null) {
        			try {
        				stmt.close();
        			} catch (SQLException e) {
        			}
        		}
        	}
        	return isValid;
        }
        
      /** The actual DataSource that is to be wrapped.  This implementation assumes
       * a single DataSource is used per DataSourceInvocationHandler instance.
       */
      private DataSource mActualDataSource = null;
      
      private AgentDataSourceCreatorConfig m_parentCreator;
      
    } // end of DataSourceInvocationHandler definition
    
    /** This class is a workhorse for the connection retry proxy.  It intercepts method calls on the
     * Connection interface at run time and performs retries when difficulties are encountered.
     * Statements it creates are wrapped so that their executions can be retried as well.
     */
    private static class ConnectionInvocationHandler implements InvocationHandler
    {
      public ConnectionInvocationHandler(DataSourceInvocationHandler parentHandler, MethodCallInfo pRecreateConnectionCallInfo,
                                         DataSource pDataSource, Connection pConnection)
      {
        m_parentDataSourceHandler = parentHandler;
        m_recreateConnectionCallInfo = pRecreateConnectionCallInfo;
        mDataSource = pDataSource;
        mConnection = pConnection;
      }

      public MethodCallInfo getRecreateConnectionCallInfo()
      {
        return (m_recreateConnectionCallInfo);
      }
      
      public Object invoke(Object proxy, Method pMethod, Object[] pArgs)
       throws java.lang.Throwable
      {
        try
        {
          if (pMethod.getName().equals("setConnectionRetryEnabled")) {
        	  // setConnectionRetryEnabled, isConnectionRetryEnabled, isConnectionValid and
        	  // getConnectionRetryCount come from ConnectionRetryProxy and are handled here, never
        	  // passed on to the JDBC connection.
        	  mConnRetryEnabled = ((Boolean)pArgs[0]).booleanValue();
        	  return null;
          }
          else if (pMethod.getName().equals("isConnectionRetryEnabled")) {
        	  return mConnRetryEnabled;
          }
          else if (pMethod.getName().equals("isConnectionValid")) {
        	  return this.isConnectionValid();
          }
          else if (pMethod.getName().equals("getConnectionRetryCount")) {
        	  return m_parentDataSourceHandler.m_parentCreator.getRetryCount();
          }
          // If we are trying to close the Connection close it but don't throw errors if this fails
          else if (pMethod.getName().equals("close"))
          {
            // Errors from close are swallowed and logged at FINE, so closing a dead connection
            // does not throw.
            try
            {
              pMethod.invoke(mConnection, pArgs);
              return null;
            }
            catch (Exception ex)
            {
              AgentLogger.log(OdiLevels.FINE, "Unable to close connection " + mConnection);
              return null;
            }
          }
          else if (pMethod.getName().equals("createStatement"))
          {
            // Retrieve the statement returned by the underlying connection method.
            // If this statement fails, we will recreate our own statement on the underlying connection.
            // To do this, we need to know how the statement was created - ex. was it called with
            // the method 'preparedStatement(sql, resultSetType, resultSetConcurrency)'.  Once we know this
            // information, we can reinvoke this method upon the new connection to reget the prepared statement
            // on the new connection.
            Statement statement = (Statement) invokeMethodWithRetry(pMethod, pArgs);

            // A null statement is an error
            if (statement == null) {
              throw (new OdiRuntimeException("AgentDataSourceCreatorConfig.ConnectionInvocationHandler.invoke: null statement returned from createStatement."));
            }
            
            // Otherwise, wrap the statement so that its method calls can be intercepted and acted on
            // (for example, if the invocation throws an exception, we can attempt to reget a statement and rerun the
            // the execute methods..
            MethodCallInfo recreateStatementCallInfo = new MethodCallInfo(pMethod, pArgs);
            Statement proxiedStatement =
              (Statement) Proxy.newProxyInstance
                              (
                               statement.getClass().getClassLoader(),
                               new Class[] { Statement.class},
                               new StatementInvocationHandler(this, recreateStatementCallInfo, mDataSource, mConnection, statement)
                             );
            return (proxiedStatement);
          }
          else if (pMethod.getName().equals("prepareStatement"))
          {
            PreparedStatement statement = (PreparedStatement) invokeMethodWithRetry(pMethod, pArgs);
            
            // A null statement is an error
            if (statement == null) {
              throw (new OdiRuntimeException("AgentDataSourceCreatorConfig.ConnectionInvocationHandler.invoke: null statement returned from prepareStatement."));
            }
            // Otherwise, wrap the statement so that its method calls can be intercepted and acted on
            // (for example, if the invocation throws an exception, we can attempt to reget a statement and rerun the
            // the execute methods..
            MethodCallInfo recreateStatementCallInfo = new MethodCallInfo(pMethod, pArgs);
            PreparedStatement proxiedStatement =
              (PreparedStatement) Proxy.newProxyInstance
                              (
                               statement.getClass().getClassLoader(),
                               new Class[] { PreparedStatement.class},
                               new StatementInvocationHandler(this, recreateStatementCallInfo, mDataSource, mConnection, statement)
                             );
            return (proxiedStatement);
          }
          else if (pMethod.getName().equals("prepareCall"))
          {
            CallableStatement statement = (CallableStatement) invokeMethodWithRetry(pMethod, pArgs);
            // A null statement is an error
            if (statement == null) {
              throw (new OdiRuntimeException("AgentDataSourceCreatorConfig.ConnectionInvocationHandler.invoke: null statement returned from prepareCall."));
            }
            // Otherwise, wrap the statement so that its method calls can be intercepted and acted on
            // (for example, if the invocation throws an exception, we can attempt to reget a statement and rerun the
            // the execute methods..
            MethodCallInfo recreateStatementCallInfo = new MethodCallInfo(pMethod, pArgs);
            CallableStatement proxiedStatement =
              (CallableStatement) Proxy.newProxyInstance
                              (
                               statement.getClass().getClassLoader(),
                               new Class[] { CallableStatement.class},
                               new StatementInvocationHandler(this, recreateStatementCallInfo, mDataSource, mConnection, statement)
                             );
            return (proxiedStatement);
          }
          else if (pMethod.getName().equals("setAutoCommit"))
          {
            // mIsAutoCommitOn is updated only after the underlying call succeeds, so a failed
            // setAutoCommit leaves the retry rules unchanged.
            boolean value = ((Boolean) pArgs[0]).booleanValue();
            Object result = invokeMethodWithRetry(pMethod, pArgs, value);
            this.mIsAutoCommitOn = value;
            return (result);
          }
          else // Not in any of the above case, just perform a simple retry of the command upon exception...
          {
            return (invokeMethodWithRetry(pMethod, pArgs));
          }
        }
        catch (InvocationTargetException ex)
        {
          // Throw the actual exception that was thrown by the underlying datasource
          throw (ex.getTargetException());
        }
      }
      
      public Object invokeMethodWithRetry(Method pMethod, Object[] pArgs) throws Throwable
      {
        return (invokeMethodWithRetry(pMethod, pArgs, false));
      }
      
      /**
       * pForceAutoCommit lets setAutoCommit(true) be retried even though mIsAutoCommitOn still
       * holds the old value. It is updated only after the call succeeds.
       */
      public Object invokeMethodWithRetry(Method pMethod, Object[] pArgs, boolean pForceAutoCommit) throws Throwable
      {
        Object result = null;
        int retryCount = m_parentDataSourceHandler.m_parentCreator.getRetryCount();
        int retryDelay = m_parentDataSourceHandler.m_parentCreator.getRetryDelay();
        while (retryCount >= 0) {
		  try
          {
            // One time failure instrumentation!
        	if (pMethod.getName().equals("prepareStatement")) {
        		m_parentDataSourceHandler.m_parentCreator.doInstrumentation(INSTRUMENT_TYPE_CONNECTION_PREPARESTATEMENT, mConnection);
        	}
        	else if (pMethod.getName().equals("prepareCall")) {
        		m_parentDataSourceHandler.m_parentCreator.doInstrumentation(INSTRUMENT_TYPE_CONNECTION_PREPARECALL, mConnection);
        	}
        	else if (pMethod.getName().equals("createStatement")) {
        		m_parentDataSourceHandler.m_parentCreator.doInstrumentation(INSTRUMENT_TYPE_CONNECTION_CREATESTATEMENT, mConnection);
        	}
            result = pMethod.invoke(mConnection, pArgs);
            break;
          }
          catch (InvocationTargetException ex)
          {
            Throwable tgtEx = ex.getTargetException();
			if (tgtEx instanceof SQLException) {
				// A reconnect is tried only when auto-commit is on (or forced), retry is enabled,
				// and the connection fails validation. Any other SQLException is rethrown right
				// away.
				if ((pForceAutoCommit || this.mIsAutoCommitOn) && mConnRetryEnabled && !isConnectionValid()) {
					// In auto-commit mode, we can attempt a retry on a new connection if the connection is no longer valid.
					AgentLogger.log(OdiLevels.WARNING, "Agent HA connection proxy: JDBC connection call has failed with exception: " + tgtEx.getMessage());
					AgentLogger.log(OdiLevels.WARNING, "Agent HA connection proxy: Retry method '" + pMethod.getName() + "': Retry count = " + retryCount + ", retry delay = " + retryDelay);
					try {
						Thread.sleep(retryDelay);
					}
					catch (InterruptedException intEx) {
						AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy retry sleep is interrupted!  Skipping remaining retries.");
						throw tgtEx;
					}
					/* try to get a new connection */
				    getNewConnection();
				    if (--retryCount >= 0) {
				      continue;
				    }
				}
				else if (!mConnRetryEnabled && !isConnectionValid()) {
					// Connection Retry is not enabled connection - no point to keep retrying like the above, just exit..
					AgentLogger.log(OdiLevels.WARNING, "Agent HA connection proxy: Connection Retry is not enabled for this connection, exception will be rethrown without retries: " + tgtEx.getMessage());
					throw tgtEx;
				}
				AgentLogger.log(OdiLevels.WARNING, "Agent HA connection proxy: Connection retries all done, exception will be rethrown: " + tgtEx.getMessage());
				throw tgtEx;
			}
			else {
				AgentLogger.log(OdiLevels.WARNING, "Agent HA connection proxy: Connection retries all done, exception will be rethrown: " + tgtEx.getMessage());
				throw tgtEx;
		    }
          }
        } // end while loop

          return (result);
      }
      
      public boolean isConnectionValid() {
    	  return DataSourceInvocationHandler.isConnectionValid(mConnection, m_parentDataSourceHandler.m_parentCreator.getValidationQuery());
       }
      
      public Connection getNewConnection() throws Throwable
      {
        // Just ask my parent DataSourceInvocationHandler to reestablish a new connection for me
        Connection newConnection = m_parentDataSourceHandler.recreateConnection(this);
        if (newConnection == null) {
        	return null;
        }
        
        mConnection = newConnection;
        return (newConnection);
      }
      
      public String getArgsString(Object[] pArgs) {
    	if (pArgs == null) {
    		return "";
    	}
    	String result = "";
        int il = pArgs.length;
        for (int i = 0; i < il; i++)
        {
          if (result.length() > 0) {
        	  result = result + ", ";
          }
          result = result + "Args[" + i + "] = " + pArgs[i].toString();
        }
        return result;
      }
      
      /**
       * Calls reset() on every Reader argument. A reader that cannot be reset stops the replay with
       * an OdiRuntimeException.
       */
      public void processArgsForRecreate(Object[] pArgs) {
    	if (pArgs == null) {
    		return;
    	}
        int il = pArgs.length;
        for (int i = 0; i < il; i++)
        {
          if (pArgs[i] instanceof Reader)
          {
            try
            {
              ((Reader) pArgs[i]).reset();
            }
            catch (Exception ex)
            {
              throw new OdiRuntimeException(ex);
            }
          }
        }
      }
      
      /**
       * Closes the old statement and switches this handler to a new connection. It then recreates
       * the statement with the original factory call and replays the recorded build calls (set,
       * addBatch) in the order they were made.
       */
      public Statement recreateStatement(StatementInvocationHandler oldStatementHandler) throws java.lang.Throwable
      {
        // Close the statement if it is not null.
        Statement oldStatement = oldStatementHandler.mStatement;
        try
        {
          if (oldStatement != null)
          {
            oldStatement.close();
          }
        }
        catch (SQLException ex)
        {
        }
        
        // Obtain a new connection
        getNewConnection();
      
        // Now recreate the statement.  To do this, we need to know how the statement was created - ex. was it called
        // with the method 'preparedStatement(sql, resultSetType, resultSetConcurrency)'.  Once we know this
        // information, we can reinvoke this method upon the new connection to reget the prepared statement
        // on the new connection and then reset the statement with the methods.
        MethodCallInfo createStatementCallInfo = oldStatementHandler.getRecreateStatementCallInfo();
        Method createStatementMethod = createStatementCallInfo.getMethod();
        Object[] args = createStatementCallInfo.getArgs();
        AgentLogger.log(OdiLevels.INFO, "Recreating statement: " + getArgsString(args));

        // Now we ask the new connection (this ConnectionInvocationHandler's mConnection) to recreate the statement.
        // We use the invokeMethodWithRetry so that if anything goes wrong, the methods will be retried on
        // the new connection (which will be replaced if errors occur in their execution).
        Statement newStatement = (Statement) invokeMethodWithRetry(createStatementMethod, args);
        
        if (newStatement == null) {
            throw (new OdiRuntimeException("AgentDataSourceCreatorConfig.ConnectionInvocationHandler.recreateStatement: no statement returned."));
        }
        // Now that the statement has been obtained, retrieve the batch of method calls used to build the statement
        // and set the method calls upon it.        
        List<MethodCallInfo> buildStatementCallInfoList = oldStatementHandler.getBuildStatementCallInfoList();
        
        if (buildStatementCallInfoList != null) {
          // loop over the build statements calls and reperform them on the new statement object
          AgentLogger.log(OdiLevels.INFO, "Recreating statement batch method calls.");
          for (MethodCallInfo callInfo : buildStatementCallInfoList)
          {
      	        Method setMethod = callInfo.getMethod();
      	        Object[] setArgs = callInfo.getArgs();
      	        // Reader arguments are rewound before replay, so a stream that was already read is
      	        // sent again from its start.
      	        processArgsForRecreate(setArgs);
      	        // Build calls are replayed directly on the new statement, without the retry loop.
      	        // A failure here goes to the caller.
      	        setMethod.invoke(newStatement, setArgs);
      	        AgentLogger.log(OdiLevels.INFO, "Adding batch method: " + setMethod.getName() + ", args[0] = " + (setArgs == null || setArgs.length == 0 ? "null" : setArgs[0]) + ", args[1] = " + (setArgs == null || setArgs.length <= 1 ? "null" : setArgs[1]));
          }
          AgentLogger.log(OdiLevels.INFO, "Statement recreated.");
        }
      
        return (newStatement);
      }
        
      private DataSource mDataSource = null;
      private Connection mConnection = null;
      private boolean mIsAutoCommitOn = true;
      private DataSourceInvocationHandler m_parentDataSourceHandler = null;
      private MethodCallInfo m_recreateConnectionCallInfo;
      private boolean mConnRetryEnabled = true; // Default is a connection retry is enabled on this connection!

    } // end of ConnectionInvocationHandler definition
    
    private static class StatementInvocationHandler implements InvocationHandler
    {
      public StatementInvocationHandler(
                                        ConnectionInvocationHandler parentHandler,
                                        MethodCallInfo pRecreateStatementCallInfo,
                                        DataSource pDataSource,
                                        Connection pConnection,
                                        Statement pStatement
                                       )
      {
        m_parentConnectionHandler = parentHandler;
        m_recreateStatementCallInfo = pRecreateStatementCallInfo;
        mStatement = pStatement;
      }
      
      public MethodCallInfo getRecreateStatementCallInfo()
      {
        return (m_recreateStatementCallInfo);
      }
      
      public List<MethodCallInfo> getBuildStatementCallInfoList()
      {
        if (m_buildStatementCallInfoList == null)
        {
          m_buildStatementCallInfoList = new ArrayList<MethodCallInfo>();
        }
        return (m_buildStatementCallInfoList);
      }
      
      public void resetBuildStatementCallInfoList()
      {
        if (m_buildStatementCallInfoList != null) {
            m_buildStatementCallInfoList.clear();
        }
      }
      
      /**
       * Removes only recorded calls whose name contains "addBatch", mirroring clearBatch. Recorded
       * set calls stay, so a recreated statement still gets the current parameters.
       */
      public void resetBatchCallInfoList() {
    	  // only remove "addBatch" method calls as these are used to rebuild batch on connection recreation
    	  Iterator<MethodCallInfo> iter1 = getBuildStatementCallInfoList().iterator();
    	  while (iter1.hasNext()) {
    		  MethodCallInfo methodCall = iter1.next();
    		  if (methodCall.getMethod().getName().contains("addBatch")) {
    			  iter1.remove();
    		  }
    	  }
      }
      
      /**
       * Removes only recorded calls whose name starts with "set", so a rebuilt statement gets no
       * parameter values from before clearParameters. Calls without the prefix, such as addBatch,
       * stay in the list.
       */
      public void resetParameterCallInfoList() {
    	  // only remove "set*" method calls as these are used to rebuild batch parameter values on connection recreation
    	  Iterator<MethodCallInfo> iter1 = getBuildStatementCallInfoList().iterator();
    	  while (iter1.hasNext()) {
    		  MethodCallInfo methodCall = iter1.next();
    		  if (methodCall.getMethod().getName().startsWith("set")) {
    			  iter1.remove();
    		  }
    	  }
      }
      
      public Object invoke(Object proxy, Method pMethod, Object[] pArgs)
       throws java.lang.Throwable
      {
    	Object result = null;
    	int retryCount = m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.getRetryCount();
        int retryDelay = m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.getRetryDelay();
        int failureCount = -1;
        int successCount = -1;

        try
        {
          // If we are trying to close the Statement close it but don't throw errors if this fails
          if (pMethod.getName().equals("close"))
          {
            try
            {
              result = pMethod.invoke(mStatement, pArgs);
              return null;
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
              return null;
            }
          }
          else if (pMethod.getName().equals("addBatch")) {
        	  // Each addBatch is recorded before it runs, so redoExecution can rebuild the whole
        	  // pending batch on a new connection. The list is emptied only after executeBatch
        	  // succeeds.
        	  this.getBuildStatementCallInfoList().add(new MethodCallInfo(pMethod, pArgs));
        	  return (pMethod.invoke(mStatement, pArgs));
          }
          else if (pMethod.getName().equals("clearBatch")) {
        	  // clearBatch drops the recorded addBatch calls and then falls through to
        	  // invokeMethodWithRetry, so the statement's own batch is cleared as well.
        	  this.resetBatchCallInfoList();
          }
          else if (pMethod.getName().startsWith("set"))
          {
            // record the set method so it can be replayed on a recreated statement
            this.getBuildStatementCallInfoList().add(new MethodCallInfo(pMethod, pArgs));
          }
          else if (pMethod.getName().equals("clearParameters")) {
        	  this.resetParameterCallInfoList();
          }
          // Every call that did not return early, including the recorded set calls, runs through
          // the retry loop. The retry and failure counts declared above are not used on this path.
          result = invokeMethodWithRetry(pMethod, pArgs);
          return result;
        }
        catch (InvocationTargetException ex)
        {
          throw (ex.getTargetException());
        }
      }
      
      public Object invokeMethodWithRetry(Method pMethod, Object[] pArgs) throws Throwable
      {
        Object result = null;
        int retryCount = m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.getRetryCount();
        int retryDelay = m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.getRetryDelay();
        boolean redo = false;
        while (retryCount >= 0) {
          try
          {
            // The first pass runs on the current statement. After a retryable failure, redo is
            // true and every later pass first rebuilds the statement on a new connection.
            result = doExecution(pMethod, pArgs, redo);
            // Result sets are copied into a cached row set inside the retry loop. A connection
            // failure while reading rows is then retried like a failure during execute.
            result = handleResultSet(result, retryCount, retryDelay);
          }
          catch (SQLException sqlEx)
          {
            // In auto-commit mode, we can attempt a retry if the connection is no longer valid
        	// AND connection retry is enabled.
            if (this.m_parentConnectionHandler.mIsAutoCommitOn && this.m_parentConnectionHandler.mConnRetryEnabled && !this.m_parentConnectionHandler.isConnectionValid()) {
            	AgentLogger.log(OdiLevels.WARNING, "Agent HA statement proxy: JDBC statement execution has failed with exception: " + sqlEx.getMessage());
            	AgentLogger.log(OdiLevels.WARNING, "Agent HA statement proxy: Retry method '" + pMethod.getName() + "':  Retry count = " + retryCount + ", retry delay = " + retryDelay);
            	try {
            		Thread.sleep(retryDelay);
            	}
            	catch (InterruptedException intEx) {
                    AgentLogger.log(OdiLevels.WARNING, "Agent HA proxy statement execution retry sleep is interrupted!  Skipping remaining retries.");
                    throw sqlEx;
            	}
                // With a retry count of 2 this gives at most 3 executions: the first run plus 2
                // redone runs.
                retryCount--;
                redo = true;  // redo the statement execution in the next iteration
                if (retryCount >= 0) {
                  continue;
                }
                AgentLogger.log(OdiLevels.WARNING, "Agent HA statement proxy: Statement retries all done, exception will be rethrown: " + sqlEx.getMessage());
            }
            // Connection Retry is not enabled for this connection. No point to keep retrying like the above, just exit..
            else if (!this.m_parentConnectionHandler.mConnRetryEnabled && !this.m_parentConnectionHandler.isConnectionValid()) {
                AgentLogger.log(OdiLevels.WARNING, "Agent HA connection proxy: Connection Retry is not enabled for this connection, the query will not be reried, exception will be thrown without retries: " + sqlEx.getMessage()); 
              	throw sqlEx;
            }
            // Any SQLException that is not retried ends up here, including one thrown when the
            // retries run out.
            throw sqlEx;
          }
          break;
        }
        
        return (result);
      }
        
        public Object doExecution(Method pMethod, Object[] pArgs, boolean redo) throws Throwable {
        	if (!redo){
        		return doExecution(pMethod, pArgs);
        	}
        	else {
        		return redoExecution(pMethod, pArgs);
        	}
        }
        
        public Object doExecution(Method pMethod, Object[] pArgs) throws Throwable {
            Object result = null;
			boolean previousAutoCommit = false;
			try {
				// One time failure instrumentation!
				if (pMethod.getName().equals("executeUpdate")) {
					m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.doInstrumentation(INSTRUMENT_TYPE_STATEMENT_EXECUTEUPDATE, m_parentConnectionHandler.mConnection);
				}
				// executeBatch saves the auto-commit flag so that the batch can be committed in
				// one step and the flag put back afterwards.
				if (pMethod.getName().equals("executeBatch")) {
				  // get the connection previous autocommit state in case we need to set it back
				  previousAutoCommit = m_parentConnectionHandler.mConnection.getAutoCommit();
          // If we are supposed to use autocommit = true, change the autocommit to false and commit the batch explicitly,
          // i.e. simulate auto-commit.
          if (previousAutoCommit) {
            // Auto-commit is turned off during the batch, so the batch is committed as a whole by
            // the explicit commit below and not statement by statement.
            m_parentConnectionHandler.mConnection.setAutoCommit(false);
          }
					// Batch instrumentation runs after auto-commit is switched off.
					// doInstrumentation returns at once when auto-commit is off, so this call
					// never injects a failure.
					m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.doInstrumentation(INSTRUMENT_TYPE_STATEMENT_EXECUTEBATCH, m_parentConnectionHandler.mConnection);
				}
				result = pMethod.invoke(mStatement, pArgs);
				if (pMethod.getName().equals("executeBatch")) {
				  // If we overrode autocommit, commit explicitly
				  if (previousAutoCommit) {
                      // The commit stands in for auto-commit and runs only if auto-commit was on
                      // before the batch.
                      m_parentConnectionHandler.mConnection.commit();
				  }
				  // reset the stored add batch method calls upon success
				  this.resetBuildStatementCallInfoList();
				  try {
					  // Restore the auto-commit value the connection had before,
					  // only if it was set to true to begin with.
            if (previousAutoCommit) {
                // A failure to turn auto-commit back on is only logged, so the batch result is
                // still returned.
                m_parentConnectionHandler.mConnection.setAutoCommit(previousAutoCommit);
            }
				  }
				  catch (Exception ex) {
					  AgentLogger.log(OdiLevels.WARNING, "Exception thrown when resetting auto commit to true for executeBatch: " + ex.getMessage());
				  }
				}
			}
			catch (InvocationTargetException ex) {
				restoreAutoCommitAfterFailedBatch(previousAutoCommit);
				throw ex.getTargetException();
			}
			catch (SQLException ex) {
				restoreAutoCommitAfterFailedBatch(previousAutoCommit);
				throw ex;
			}
			return result;
        }
        
        private void restoreAutoCommitAfterFailedBatch(boolean previousAutoCommit) {
            if (previousAutoCommit) {
                try {
                    m_parentConnectionHandler.mConnection.rollback();
                    m_parentConnectionHandler.mConnection.setAutoCommit(true);
                }
                catch (Exception ex) {
                    AgentLogger.log(OdiLevels.WARNING, "Exception thrown when resetting auto commit to true for executeBatch: " + ex.getMessage());
                }
            }
        }
        
        public Object redoExecution(Method pMethod, Object[] pArgs) throws Throwable {
            // recreate the statement on the new connection
            Statement newStatement = m_parentConnectionHandler.recreateStatement(this);
            if (newStatement == null) {
                return null;
            }
            // The handler switches to the recreated statement, so later calls through the same
            // proxy go to the new connection.
            mStatement = newStatement;
            
            // run the execution again on the recreated statement
            return doExecution(pMethod, pArgs);
        }
      
      public Object handleResultSet(Object result, int retryCount, int retryDelay) throws SQLException {
    	if (result == null) {
    		return null;
    	}
        if (result instanceof ResultSet) {
          ResultSet rset = (ResultSet)result;
          return handleResultSet(rset, retryCount, retryDelay);
        }
        else if (result instanceof ResultSet[]) {
          ResultSet[] rsets = (ResultSet[]) result;
          Vector<ResultSet> resultVector = new Vector<ResultSet>();
          for (ResultSet rset : rsets) {
            // create a cached result set for each one
            ResultSet newRset = handleResultSet(rset, retryCount, retryDelay);
            resultVector.add(newRset);
          }
          ResultSet[] newRsets = new ResultSet[resultVector.size()];
          resultVector.copyInto(newRsets);
          return (newRsets);
        }
        return (result);
      }
      
      public ResultSet handleResultSet(ResultSet rset, int retryCount, int retryDelay) throws SQLException {
    	// Save the retrieved rows in a cached row set so that any
        // rs.next() call will get cached rows.
        OracleCachedRowSet cachedRowSet = null;
        cachedRowSet = new OracleCachedRowSet();
        m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.doInstrumentation(INSTRUMENT_TYPE_STATEMENT_HANDLE_RESULTSET, m_parentConnectionHandler.mConnection);
        cachedRowSet.populate(rset);
        m_parentConnectionHandler.m_parentDataSourceHandler.m_parentCreator.doInstrumentation(INSTRUMENT_TYPE_STATEMENT_AFTER_RESULTSET, m_parentConnectionHandler.mConnection);
        return (cachedRowSet);
      }
      
      private Statement mStatement = null;
      
      private ConnectionInvocationHandler m_parentConnectionHandler = null;
      
      private MethodCallInfo m_recreateStatementCallInfo;
      
      private ArrayList<MethodCallInfo> m_buildStatementCallInfoList = null;
    }

    public DataSource newProxyDataSourceInstance(final DataSource pDataSource) {
  	  DataSourceInvocationHandler dataSourceInvocationHandler = new DataSourceInvocationHandler(this, pDataSource);
	  return ((DataSource)
	            Proxy.newProxyInstance
	                (
	                  pDataSource.getClass().getClassLoader(),
	                  new Class[] { DataSource.class, DataSourceRetryProxy.class},
	                  dataSourceInvocationHandler
		        ));
    }

    /**
     * Returns the DataSource wrapped by the given proxied DataSource.
     */
    public DataSource getActualDataSource(DataSource pProxiedDataSource) {
      // The argument must be a proxy made by newProxyDataSourceInstance. Otherwise the cast fails.
      DataSourceInvocationHandler handler = (DataSourceInvocationHandler)Proxy.getInvocationHandler(pProxiedDataSource);
      return handler.getActualDataSource();
    }
    
    /**
     * Returns null for a data source that is not a dynamic proxy. Any other proxy class causes a
     * ClassCastException.
     */
    public static DataSourceInvocationHandler getInvocationHandler(DataSource dataSrc) {
    	if (!Proxy.isProxyClass(dataSrc.getClass())) {
    	     return null;
    	}
    	
    	Proxy proxy = (Proxy)dataSrc;
    	return (DataSourceInvocationHandler)Proxy.getInvocationHandler(dataSrc);
    }

    /**
     * Wraps the master DataSource in a retry proxy and sets the validation query from its technology.
     */
	@Override
	public DataSource newMasterDataSourceProxy(DataSource pMasterDs) {
		DataSource proxy = this.newProxyDataSourceInstance(pMasterDs);
		// The repository connection opened here is used only to look up the technology, and the
		// finally block closes it again.
		DwgConnectConnection masterDwgConnect = DwgConnectConnection.createMasterDwgConnectConnection(pMasterDs, true);
		try {
			// The validation query is the technology's get-date request. If it cannot be found,
			// the proxy is returned with no validation query and relies only on isValid.
			setValidationQuery(masterDwgConnect.getConnectionTechno().getGetDateRequest());
		} catch (Exception ex) {
			// return the proxy without a validation query
			AgentLogger.log(OdiLevels.FINER, ex.getLocalizedMessage(), ex);
			return proxy;
		}
		finally {
			if (masterDwgConnect != null) {
				masterDwgConnect.getConnectConnection().disconnect();
			}
		}
		return proxy;
	}

    /**
     * Wraps the work DataSource in a retry proxy and sets the validation query from its technology.
     */
	@Override
	public DataSource newWorkDataSourceProxy(DataSource pMasterDs, DataSource pWorkDs) {
		DataSource proxy = this.newProxyDataSourceInstance(pWorkDs);
		DwgConnectConnection masterConn = null;
		DwgConnectConnection workConn = null;
		try {
			masterConn = DwgConnectConnection.createMasterDwgConnectConnection(pMasterDs, true);
			workConn = DwgConnectConnection.createWorkDwgConnectConnection(masterConn, pWorkDs, true);
			try {
				setValidationQuery(workConn.getConnectionTechno().getGetDateRequest());
			}
			catch (Exception ex) {
				AgentLogger.log(OdiLevels.FINER, ex.getLocalizedMessage(), ex);
			}
		}
		finally {
			// Both helper connections are closed after the lookup. Only the proxy stays in use.
			if (masterConn != null) {
				masterConn.getConnectConnection().disconnect();
			}
			if (workConn != null) {
				workConn.getConnectConnection().disconnect();
			}
		}
		return proxy;
	}
	
	/** Marker interface implemented by the DataSource proxies
	 * created by newProxyDataSourceInstance.
	 */
	public interface DataSourceRetryProxy
	{
	}

	public interface ConnectionRetryProxy
	{
		void setConnectionRetryEnabled(boolean enabled);
		boolean isConnectionRetryEnabled();
		boolean isConnectionValid();
		int getConnectionRetryCount();
	}
	
}
