/*
 * Static helpers used by the agent runtime, with no state of their own. They dequeue sessions and
 * read session status from the SNP_SESSION table, wait for running agent tasks to finish, and
 * detect the repository database engine to choose a lock type. They also start stale-session
 * cleanup, check stop permissions, and fire failure-injection hooks for HA testing. Several
 * helpers bind or remove an Authentication on an OdiInstance security manager for the current
 * thread, so calls come in pairs. getAuthenticatedTargetOdiInstance goes with
 * clearAuthenticationToken, and createOdiInstance goes with closeOdiInstance.
 */
package oracle.odi.runtime.agent.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.lang.reflect.Proxy;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import javax.sql.DataSource;
import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.logging.OdiLevels;
import oracle.odi.query.IVariableValue;
import oracle.odi.runtime.agent.DatabaseType;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.response.OdiCleanStaleSessionsAckType;
import oracle.odi.runtime.agent.locks.GenericDbRowLock;
import oracle.odi.runtime.agent.locks.IDBLock;
import oracle.odi.runtime.agent.locks.OracleDbmsLock;
import oracle.odi.runtime.agent.processor.impl.CleanStaleSessionsUtils;
import oracle.odi.runtime.agent.utils.AgentDataSourceCreatorConfig;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;

import org.springframework.util.Assert;

/**
 * Declared abstract with only static members, so it serves as a namespace and is never
 * instantiated.
 */
public abstract class InternalAgentUtils
{
    /**
     * Poll interval in milliseconds between checks of the running task count.
     */
    private static final int INTERRUPTED_STEP = 100;

    /**
     * Blocks until the running agent task count drops to zero, polling every 100 ms; a pTimeout of
     * zero or less waits with no limit.
     */
    public static void waitForAllRunningAgentTaskToFinish(long pTimeout,  ISessionInformation pSessionInfo)
    {
        // Absolute deadline, e.g. a start of 5000 ms and pTimeout 1000 gives 6000, reached after
        // about ten polls.
        long timeToStop = System.currentTimeMillis() + pTimeout;
        // If nothing is running at entry the loop is skipped and the method returns at once
        // without sleeping.
        boolean test =  pSessionInfo.getRunningAgentTaskCount() != 0;
        while (test)
        {
            // Wait a little before checking the running task count again
            try
            {
                // An interrupt is swallowed and the flag is not restored, so the loop keeps
                // polling instead of ending early.
                Thread.sleep(INTERRUPTED_STEP);
            }
            catch (InterruptedException e)
            {
                // No exception
            }
            
            // Only a positive timeout is checked against the deadline; otherwise the count alone
            // decides when to stop.
            if (pTimeout > 0)
            {
                // Once the deadline passes the method returns even if tasks are still running, so
                // callers cannot assume the count is zero.
                if (System.currentTimeMillis() >= timeToStop)
                {
                    // Timeout reached!
                    test = false;
                }
                else
                {
                    // Keep testing
                    test = pSessionInfo.getRunningAgentTaskCount() > 0;
                }
            }
            else
            {
                // Keep testing
                test = pSessionInfo.getRunningAgentTaskCount() > 0;
            }
        }
    }

    
    /**
     * Default dequeue that moves a queued session to running status "R".
     */
    public static boolean lockSessionForDequeue(boolean pAutoCommit, DwgConnectConnection pRepositoryConnection, DbInt sessNo, DwgSecurityManager pSecurityToken) throws SecurityAccessException, Exception
    {       
        return lockSessionForDequeue(pAutoCommit, pRepositoryConnection, "R", sessNo,  pSecurityToken);
    }

    /**
     * Claims a session by a conditional UPDATE, so only one caller can move it out of its expected
     * status; returns true only if a row changed.
     */
    @SuppressWarnings("deprecation")
    public static boolean lockSessionForDequeue(boolean pAutoCommit, DwgConnectConnection pRepositoryConnection, String newStatus, DbInt sessNo, DwgSecurityManager pSecurityToken) throws SecurityAccessException, Exception
    {       
        // Failure-injection hook labelled "before.dequeue", which runs only when the repository
        // data source is the agent's instrumented proxy.
        checkForInstrumentedFailureInjection(pRepositoryConnection,"before.dequeue");
        
        SnpsQuery query = new SnpsQuery();

        // SQL update query: if state of session when has been retrieved is 'Q' we can update it to 'R'
        // Else, session has been stopped by somebody else
        
        StringBuilder sqlUpdate= new StringBuilder();
        
        // LAST_DATE takes the database-specific date function of the repository technology instead
        // of a bound value, so the database's clock is used.
        sqlUpdate.append("UPDATE SNP_SESSION SET SESS_STATUS = :SESS_STATUS, " + 
                "LAST_USER= :LAST_USER, " +
                "LAST_DATE= ").append(pRepositoryConnection.getConnectionTechno().getDateFct());
        
        // The WHERE clause restricts which statuses may change: "R" is taken only from 'Q', so a
        // session already stopped by someone else is left alone and the update counts zero rows.
        if ("R".equals(newStatus)) 
        {
        	sqlUpdate.append(" WHERE SESS_STATUS = 'Q' AND SESS_NO = :SESS_NO");        
        }
        else if ("E".equals(newStatus))
        {
        	// "E" may replace either 'W' or 'Q'.
        	sqlUpdate.append(" WHERE SESS_STATUS IN ('W', 'Q' ) AND SESS_NO = :SESS_NO");
        }
        else
        {
        	// Any other status may replace 'W', 'Q' or 'E', e.g. a newStatus other than "R" or "E"
        	// on a session in 'E' still matches.
        	sqlUpdate.append(" WHERE SESS_STATUS IN ('W', 'Q', 'E') AND SESS_NO = :SESS_NO");
        }
            
        query.setDbConnection(pRepositoryConnection.getConnectConnection());
        query.setSqlTxt(sqlUpdate.toString());
        query.addParam(new SnpsParam(newStatus,Types.VARCHAR,"SESS_STATUS"));
        query.addParam(new SnpsParam(pSecurityToken.getUserName(),Types.VARCHAR,"LAST_USER"));
        // Session number is bound as NUMERIC, matching the SESS_NO column type used by every query
        // here.
        query.addParam(new SnpsParam(sessNo,Types.NUMERIC,"SESS_NO"));
        
        int updateRowCount = 0;
        // Number of rows the update changed: 0 means the session is missing or not in an allowed
        // status, and 1 means this caller won it.
        updateRowCount = query.executeUpdate();
      
        // Closed before the second hook so the injected failure happens after the update was sent
        // but with the query already released.
        query.close();
        // Second hook, "during.dequeue", fires after the update and before the result is returned
        // or logged.
        checkForInstrumentedFailureInjection(pRepositoryConnection,"during.dequeue");
        if (updateRowCount > 0)
        {
            AgentLogger.log(OdiLevels.FINE, "Session with id = {0} is dequeued (status set to \"{1}\")", sessNo, newStatus);
        }
        return updateRowCount > 0;
    }
    
    /**
     * Gets the current status of the session from the database
     * @param pRepositoryConnection - connection to the work repository
     * @param sessNo - the session id
     * @return the session status or null if not found
     */
    public static String getCurrentSessionStatus(DwgConnectConnection pRepositoryConnection, DbInt sessNo)
      throws SnpsQueryException, SQLException {
      // Stays null when no row matches the session number.
      String result = null;
      
      SnpsQuery query = new SnpsQuery();

      query.setDbConnection(pRepositoryConnection.getConnectConnection());
      query.setSqlTxt("SELECT SESS_STATUS FROM SNP_SESSION WHERE SESS_NO = :SESS_NO");
      query.addParam(new SnpsParam(sessNo,Types.NUMERIC,"SESS_NO"));
      
      ResultSet rs;
      rs = query.executeQuery();
      // Only the first row is read, since SESS_NO identifies one session.
      if (rs.next()) {
        result = rs.getString(1);
      }
      // Closes are not in a finally block, so a query exception leaves the result set and query
      // open.
      rs.close();
      query.close();
      return result;
    }
    
    /**
     * Gets the current status of the session from the database
     * @param pOdiInstance - the Work repository to use
     * @param sessNo - the session id
     * @return the session status or null if not found
     */
    public static String getCurrentSessionStatus(OdiInstance pOdiInstance, DbInt sessNo) {
        // The definition is built with mandatory propagation and passed to the transactional
        // template, unlike the auto-commit templates used elsewhere in this class.
        ITransactionDefinition pTransDef = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
        TransactionalDwgObjectTemplate pTemplate = new TransactionalDwgObjectTemplate(pOdiInstance, pTransDef);
        // The template supplies the security token and both repository connections to the
        // callback; only the work repository connection is used.
        Object result = pTemplate.execute(new IWorkRepositoryDwgObjectCallback() 
          {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
            {
              String result = null;
              SnpsQuery query = new SnpsQuery();

              try {
                query.setDbConnection(pWorkRepository.getConnectConnection());
                query.setSqlTxt("SELECT SESS_STATUS FROM SNP_SESSION WHERE SESS_NO = :SESS_NO");
                query.addParam(new SnpsParam(sessNo,Types.NUMERIC,"SESS_NO"));
                
                ResultSet rs;
                rs = query.executeQuery();
                if (rs.next()) {
                  result = rs.getString(1);
                }
                rs.close();
                query.close();
                return result;
              }
              catch (RuntimeException ex)
              {
                  // Unchecked exceptions pass through unchanged, while checked ones are wrapped
                  // below because doAction declares none.
                  throw ex;
              }
              catch (Exception ex)
              {
                  throw new OdiRuntimeException(ex);
              }
            }
          }
        );
      // The callback result is Object, so the String status or null is cast back here.
      return (String) result;
    }


  /**
   * Checks if there are any running or queued sessions for the agent
   * @param pRepositoryConnection - connection to the work repository
   * @param pAgentName - the agent name
   * @return true if there is at least one running or queued session; otherwise false
   * @throws SnpsQueryException
   * @throws SQLException
   */
  public static boolean isAnyRunningOrQueuedSessionForAgent(DwgConnectConnection pRepositoryConnection, String pAgentName)
                throws SnpsQueryException, SQLException {
    // Holds the status of the row being scanned; several rows can exist for one agent.
    String result = null;
    SnpsQuery query = null;
    ResultSet rs = null;
    try {
      query = new SnpsQuery();
      query.setDbConnection(pRepositoryConnection.getConnectConnection());
      // Reads every session of the agent and filters in Java, so the cost grows with the agent's
      // session history.
      query.setSqlTxt("SELECT SESS_STATUS FROM SNP_SESSION WHERE AGENT_NAME = :AGENT_NAME");
      query.addParam(new SnpsParam(pAgentName, Types.VARCHAR,"AGENT_NAME"));

      rs = query.executeQuery();
      while (rs.next()) {
        result = rs.getString(1);
        // Returns on the first 'R', 'Q' or 'W' row, so waiting sessions count as well; e.g.
        // statuses 'D','W' give true on the second row.
        if ("R".equals(result) || "Q".equals(result) || "W".equals(result)) {
          return true;
        }
      }
    } finally {
      // Close failures are ignored so they cannot hide the true or false result or an earlier
      // query exception.
      if (rs != null) {
        try {
          rs.close();
        } catch(SQLException ex) {
          // we do not care about it
        }
      }
      if (query != null) {
        try {
          query.close(); 
        } catch(SQLException ex) {
          // we do not care about it
        }
      }
    }
    // Reached only when no row has 'R', 'Q' or 'W', including when the agent has no sessions.
    return false;
  }
  
    /**
     * Hook for HA testing: it acts only when the connection's data source is a JDK dynamic proxy
     * whose handler is the agent's DataSourceInvocationHandler; otherwise it does nothing.
     */
    public static void checkForInstrumentedFailureInjection(DwgConnectConnection pConnection, String type)
    {
        DataSource ds = pConnection.getDataSource();
        // Checking the proxy class first avoids the IllegalArgumentException getInvocationHandler
        // throws for a non-proxy object.
        if (Proxy.isProxyClass(ds.getClass())) {
          Object invocationHandler = Proxy.getInvocationHandler(ds);
          
          if (invocationHandler instanceof AgentDataSourceCreatorConfig.DataSourceInvocationHandler) {
            AgentDataSourceCreatorConfig dataSourceCreator =  ((AgentDataSourceCreatorConfig.DataSourceInvocationHandler)invocationHandler).getParentDataSourceCreator();
            // Hands the label, such as "before.dequeue", and the raw JDBC connection to the data
            // source creator, which decides what failure to inject.
            dataSourceCreator.doInstrumentation(type,pConnection.getConnectConnection().getdBConnection());
          }
        }
    }
    
    /**
     * Lists the work repositories registered in the master repository through an auto-commit
     * template and a master-repository callback.
     */
    public static Vector<SnpRemRep> getAllWorkRepos(OdiInstance pOdiInstance) throws SQLException, Exception
    {
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        // Auto-commit is set on the template because the callback only reads.
        template.setUseAutoCommit(true);
        
        return (Vector<SnpRemRep>) template.execute(new IMasterRepositoryDwgObjectCallback()
        {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            {
                Vector<SnpRemRep> workRepositories = null;
                
                try
                {
                   // Any failure is wrapped in OdiRuntimeException because doAction declares no
                   // checked exceptions.
                   workRepositories  = SnpRemRep.getObjectLst(null, null, pMasterRepository, pSecurityToken, null);
                   return workRepositories;
                }
                catch (Exception e)
                {
                    // Don't swallow the exception
                    throw new OdiRuntimeException(e);
                }
            }
          }
        );
    }

    /**
     * Returns the cached work instance for the repository name and ensures it has an
     * authentication for the calling thread.
     */
    public static OdiInstance getAuthenticatedTargetOdiInstance(OdiInstanceCache pOdiInstanceCache, String pWorkRepoName, String pOdiUser, IAgentCredential pAgentCredential)
    {
        OdiInstance targetOdiInstance =  pOdiInstanceCache.getWorkInstance(pWorkRepoName);
        // An existing authentication is reused unchanged, so the agent credential and pOdiUser
        // matter only when none is set yet.
        if ( targetOdiInstance.getSecurityManager().getCurrentAuthentication() == null )
        {
            String odiSupervisorUser = pAgentCredential.getOdiUser();
            char[] odiSupervisorPassword = pAgentCredential.getOdiPassword();
            // Logs in with the agent's credential, passing pOdiUser as the third argument, which
            // createOdiInstance uses as the run-as user.
            Authentication auth = targetOdiInstance.getSecurityManager().createAuthentication(odiSupervisorUser,odiSupervisorPassword,pOdiUser);
            // The binding stays on the instance until clearAuthenticationToken or another call
            // removes it.
            targetOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
            
        }
        return targetOdiInstance;
    }
    
    /***
     * Clears Authentication Token from OdiInstance instance
     */
    public static void clearAuthenticationToken(OdiInstance pOdiInstance)
    {
        if (pOdiInstance != null)
        {
          if(pOdiInstance != null && pOdiInstance.getSecurityManager().getCurrentAuthentication() != null)
          {
            // The token is read before clearing, since after the clear the security manager no
            // longer returns it.
            Authentication auth = pOdiInstance.getSecurityManager().getCurrentAuthentication();
            // The binding is removed first and the token closed afterwards, so a thread never
            // stays bound to a closed token.
            pOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
            auth.close();
            auth = null;
          }        
        }    
    }
    /**
     * Try to terminate the DB session associated with the given connection.
     * Obviously the killConnectionDML command is database specific. To be used only for testing HA failover.
     * 
     * @param pAdminDataSource  datasource we can use to try to kill the connection
     * @param pConn the connection one is trying to terminate
     * @param pConnectionInfoQuery Query to be run to retrieve retry connection information: The database query issued must return one row with columns for each query parameter you wish to include in replacements.
     * @param pKillConnectionDML DML command that contains query parameter placements that will terminate the connection that the conection info query just returned information about.
     */
    public static boolean killConnection(DataSource pAdminDataSource, Connection pConn, String pConnectionInfoQuery, String pKillConnectionDML) 
    {
        // Number of columns the info query returns; each becomes a placeholder value for the kill
        // command.
        int      connInfoColCount;
        Object   connInfo[];
        
        // Any missing input returns false before a statement is created.
        if  (pAdminDataSource == null || pConnectionInfoQuery == null || pKillConnectionDML == null )
        {
            return false;
        }

        
        Statement        infoStatement = null;
        ResultSet        rset = null;

        Connection       adminConnection = null;  //we need an admin connection that has rights to kill the session
        Statement        adminStatement = null;
        
        try 
        {
            // Retrieve information about the connection we want to terminate
            infoStatement = pConn.createStatement();
            // The info query runs on the connection being targeted, so it describes that
            // connection's own database session.
            rset = infoStatement.executeQuery(pConnectionInfoQuery);
            
            connInfoColCount = rset.getMetaData().getColumnCount();
            rset.next();   // reading the columns below fails if no row is returned, returning a row is a requirement of the query
            connInfo = new Object[connInfoColCount];
            
            // Create a connection with kill privlidges
            adminConnection = pAdminDataSource.getConnection();
            
            String killConnectionDML = pKillConnectionDML;
            // Column i replaces every "%i" in the DML, e.g. columns 12 and 34 turn "KILL %1,%2"
            // into "KILL 12,34".
            for (int i=1;i<=connInfoColCount;i++)
            {

                connInfo[i-1] = rset.getObject(i);
                killConnectionDML = killConnectionDML.replace("%"+i, connInfo[i-1].toString());
            }
            
            // Run the command to terminate the other connection
            adminStatement = adminConnection.createStatement();

            // Logged at WARNING on both sides of the kill so the log shows whether the command
            // returned.
            AgentLogger.log(OdiLevels.WARNING, "Agent retry proxy instrumentation TERMINATING CONNECTION: " + killConnectionDML);            
            adminStatement.execute(killConnectionDML);
            AgentLogger.log(OdiLevels.WARNING, "Agent retry proxy instrumentation TERMINATED CONNECTION!");

        }
        catch ( Exception ex ) 
        {
            // Every failure, including an empty info result, ends here as an INFO log and a false
            // result rather than an exception.
            AgentLogger.log(OdiLevels.INFO, "Agent HA retry proxy: Attempt to kill connection via instrumented error injection failed: " + ex.getMessage());
            return false;
        }
        finally
        {
            // Resources close in reverse order of use, and each close error is ignored so the
            // others still run.
            if ( rset != null )
            {
                try { rset.close(); } catch (SQLException exc) { }
            }
            if ( infoStatement != null )
            {
                try { infoStatement.close(); } catch (SQLException exc) { }
            }
            if ( adminStatement != null )
            {
                try { adminStatement.close(); } catch (SQLException exc) { }
            }
            if ( adminConnection != null )
            {
                try { adminConnection.close(); } catch (SQLException exc) { }
            }
  
          }

        // True means the kill command ran without error, not that the database confirmed the
        // session ended.
        return true;
    }
    
    /**
     * Heavier weight method to discover the database engine the work reposiory resides on 
     */
    public static final DatabaseType getDatabaseType(OdiInstanceCache pOdiInstanceCache, String pWorkRepName)
    {
        // Resolves the cached work instance by repository name and delegates the detection to the
        // overload below.
        OdiInstance workOdiInstance = pOdiInstanceCache.getWorkInstance(pWorkRepName); 
        return getDatabaseType(workOdiInstance);

    }
    
    /**
     * Opens a work-repository connection and reads the JDBC product name, so it costs a repository
     * round trip.
     */
    public static final DatabaseType getDatabaseType(OdiInstance workOdiInstance)
    {
        DwgObjectTemplate template = new DwgObjectTemplate(workOdiInstance);
        // Auto-commit is set because only metadata is read.
        template.setUseAutoCommit(true);
        
        return (DatabaseType) template.execute(new IWorkRepositoryDwgObjectCallback() 
          {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) 
            throws SQLWorkReposException, SQLMasterReposException
            {
                
                Connection workConn = pWorkRepository.getConnectConnection().getdBConnection();
                try
                {
                    DatabaseMetaData metaData = workConn.getMetaData();
                    String databaseProductName = metaData.getDatabaseProductName();
                    // Case-insensitive match of "Oracle"; any other product, e.g. "Microsoft SQL
                    // Server", maps to OTHERS.
                    if (databaseProductName.equalsIgnoreCase("Oracle"))
                    {
                        return DatabaseType.ORACLE;
                    }
                    
                    return DatabaseType.OTHERS;
                }
                catch (SQLException e)
                {
                    throw new OdiRuntimeException(e);
                }
            }
          });

    }
    
    /**
     * Picks the lock type for the repository engine, caching the engine per work repository name
     * in the session information.
     */
    public static IDBLock getDBLock(OdiInstance pWorkOdiInstance, String pLockId, String pUpdateQuery, IVariableValue[] pBindParams, ISessionInformation pSessInfo)
    {
       Assert.notNull(pWorkOdiInstance);
       Assert.notNull(pWorkOdiInstance.getWorkRepository());
       // A cached type avoids the metadata round trip of getDatabaseType on later calls.
       DatabaseType databaseType = pSessInfo.getDatabaseType(pWorkOdiInstance.getWorkRepository().getName());
       if (databaseType == null)
       {
           // Looked up only on a cache miss and stored under the repository name, so later calls
           // for that repository skip the lookup.
           databaseType = getDatabaseType(pWorkOdiInstance);
           pSessInfo.setDatabaseType((pWorkOdiInstance.getWorkRepository().getName()), databaseType);
       }
       
       IDBLock loadPlanLock = null;
       if (databaseType == DatabaseType.ORACLE)
       {
           // Oracle uses a DBMS lock keyed by pLockId, and the update query and bind parameters
           // are not used.
           loadPlanLock = new OracleDbmsLock(pLockId);
       }
       else
       {
           // Other engines use a row lock driven by the given update query and bind values, and
           // pLockId is not used.
           loadPlanLock = new GenericDbRowLock(pUpdateQuery, pBindParams);
       }

       return loadPlanLock;
    }
    
    /**
     * Runs stale-session cleanup for each named work repository in turn; a null array does
     * nothing.
     */
    public static void launchCleanStaleSessions(OdiInstanceCache pOdiInstanceCache, String[] pWorkRepNames, String pAgentName, 
      ISessionInformation pSessInfo, IAgentCredentialProvider pAgentCredProvider)
    {
      int size =  pWorkRepNames != null ? pWorkRepNames.length : 0;
      for (int i = 0; i < size; i++)
      {
          String workRepName = pWorkRepNames[i];
          // Blank or null names are skipped.
          if (SnpsStringTools.hasText(workRepName))
          {
              OdiInstance pWorkInstance =  pOdiInstanceCache.getWorkInstance(workRepName);
              // The per-repository call logs its own errors and returns null on failure, so one
              // bad repository does not stop the rest.
              launchCleanStaleSessions(pWorkInstance, workRepName, pAgentName, pSessInfo, pAgentCredProvider);
          }
      }    
    }
    
    /**
     * Cleans stale sessions of one work repository, running as the agent's supervisor when the
     * caller's authentication is missing or not a supervisor.
     */
    public static JAXBElement<OdiCleanStaleSessionsAckType> launchCleanStaleSessions(OdiInstance pOdiInstance, String pWorkRepoName, String pAgentName,
            ISessionInformation pSessInfo, IAgentCredentialProvider pAgentCredProvider)
    {
        JAXBElement<OdiCleanStaleSessionsAckType> result = null;
        
        try
        {
            Authentication requestAuthToken =  pOdiInstance.getSecurityManager().getCurrentAuthentication();
            // The second test only runs when the token is non-null, so the condition reads as no
            // token or a non-supervisor token.
            if (requestAuthToken == null || (requestAuthToken != null && !requestAuthToken.isSupervisor()))
            {
                Authentication supervisorToken = null;
                try
                {
                    IAgentCredential agentCredential = pAgentCredProvider.getCredential();
                    String odiSupervisorUser = agentCredential.getOdiUser();
                    char[] odiSupervisorPassword = agentCredential.getOdiPassword();
                    supervisorToken = pOdiInstance.getSecurityManager().createAuthentication(odiSupervisorUser, odiSupervisorPassword);
                    // Any existing binding is cleared before the supervisor token is bound in its
                    // place.
                    if (pOdiInstance.getSecurityManager().hasCurrentThreadAuthentication())
                    {
                        pOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                    }
                    pOdiInstance.getSecurityManager().setCurrentThreadAuthentication(supervisorToken);
                    
                    
                    // The supervisor path returns from inside the try, so the finally block
                    // restores authentication before the result reaches the caller.
                    return CleanStaleSessionsUtils.cleanStaleSessions(pOdiInstance, pWorkRepoName, false, false, pSessInfo, pAgentName, null, pAgentCredProvider);            
                    
                }
                finally
                {
                    if (supervisorToken != null)
                    {
                        supervisorToken.close();
                        // Supervisor token is closed and unbound, leaving the thread with no
                        // binding for a moment.
                        pOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                    }
                    
                    // The caller's token is bound again only if it existed and nothing else is
                    // bound; a caller with no token ends with no binding.
                    if (requestAuthToken != null && !pOdiInstance.getSecurityManager().hasCurrentThreadAuthentication())
                    {
                        pOdiInstance.getSecurityManager().setCurrentThreadAuthentication(requestAuthToken);
                    }
                }
            }
    
            // Reached only when the caller is already a supervisor; the cleanup then runs under
            // the caller's own token.
            result = CleanStaleSessionsUtils.cleanStaleSessions(pOdiInstance, pWorkRepoName, false, false, pSessInfo, pAgentName, null, pAgentCredProvider);            
        }
        catch (Exception e)
        {
            // Failures are logged with the agent and repository names and the method returns null
            // instead of throwing.
            OdiAgentException agentException = new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR, e, pAgentName , pWorkRepoName );
            AgentLogger.log( agentException);
        }
        return result;
    }

    /**
     * Checks whether the user may stop sessions by looking up the stop method's privilege on the
     * session object type.
     */
    public static boolean isAuthorizedToStopSession(StopType pStopType, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository,
                                                    DwgSecurityManager pSecurityToken)     throws SQLException, Exception
    {
        // Check if method is autorized for user
          String objectName = SnpSession.class.getName();
          // The method name depends on the stop type; an unknown stop type gives null.
          String methodName = getMethodName(pStopType);   
         
          SnpMethod method = pSecurityToken.getMethodByObject(pWorkRepository, pMasterRepository, methodName, objectName, null, null);
          // A missing method entry counts as not authorized.
          if ((method != null) && method.isAuthorized())
          {
              return true;
          }
          
          return false;
    
    }
    
    /**
     * Maps NORMAL to "kill" and IMMEDIATE to "killimmediate"; other values give null, and a null
     * argument throws from equals.
     */
    public static String getMethodName(StopType pStopType)
    {
        String  stopMethodName = null;
        if (pStopType.equals(StopType.NORMAL)) 
        {
            stopMethodName = "kill";
       } 
        else if (pStopType.equals(StopType.IMMEDIATE))
        {
           stopMethodName = "killimmediate";
       } 
        
        return stopMethodName;
 }

    /**
     * Builds a new instance on the same repositories and data source settings with the given
     * limited persistence flag, logged in as the current user of the source instance.
     */
    public static OdiInstance createOdiInstance(OdiInstance pOdiInstance, boolean pLimitedPersistenceSupport)
    {
		OdiInstanceConfig config = pOdiInstance.getConfig();
        // Master and work database info, default timeout and data source selector are copied, and
        // only pLimitedPersistenceSupport can differ.
        OdiInstanceConfig newConfig = new OdiInstanceConfig(config.getMasterRepositoryDbInfo(), config.getWorkRepositoryDbInfo(), config.getDefaultDataSourceTimeout(), config.getDataSourceSelector(),pLimitedPersistenceSupport);
        OdiInstance newInst = OdiInstance.createInstance(newConfig);
        oracle.odi.core.security.SecurityManager newSecMgr = newInst.getSecurityManager();
        // Log in to the new instance with the credentials of the current authentication
        oracle.odi.core.security.SecurityManager secMgr = pOdiInstance.getSecurityManager();
        // The source instance must have a current authentication of type InternalAuthentication; a
        // null causes a NullPointerException below and another type a ClassCastException.
        Authentication auth = secMgr.getCurrentAuthentication();
        IOdiCipher        odiCipher = CipherFactory.getOdiTransientCipher();
        InternalAuthentication iAuth = (InternalAuthentication) auth;
        char[]            loginUserPassword = null;
        try {
            // The login password is stored as cipher text and decrypted with the transient cipher
            // so the new instance can log in again.
            loginUserPassword = odiCipher.decryptPassword(iAuth.getLoginUserPasswordCipherText());
        }
        catch (GeneralSecurityException ex) {
          // A decryption failure is rethrown unchecked and no authentication is set on the new
          // instance.
          throw new RuntimeException(ex);
        }
        
	    if (secMgr.isUsingAnyExternalAuthentication())
	    {
	    	// Set up the security manager for if we are using external-authenticationn
	        String username = auth.getLoginUserName();
	        String runAsUser = auth.getRunAsUserName();
	        Authentication newAuth = null;			
	        // The run-as user is kept when present, so the new instance acts as the same effective
	        // user.
	        if (runAsUser != null)
	        {
	            newAuth = newSecMgr.createAuthentication(username, loginUserPassword, runAsUser);
	        }
	        else
	        {
	            newAuth = newSecMgr.createAuthentication(username, loginUserPassword);
	        }
	        newSecMgr.setCurrentThreadAuthentication(newAuth);
	    }
	    else
	    {
	    	//Set up the security manager for if we are NOT using external-authentication
	        String odiUser = null;
	        char[] odiPassword = null;
	        String runAsUser = null;
	        boolean isRunAsStrategy = false;

	        odiUser = auth.getLoginUserName();
	        runAsUser = auth.getRunAsUserName();
	
	        // Run-as is used only when the source authentication has a run-as user name.
	        isRunAsStrategy = ((runAsUser == null) ? false : true);
	         
	        Authentication newAuth = (isRunAsStrategy) ? newSecMgr.createAuthentication(odiUser, loginUserPassword, runAsUser) :
	            newSecMgr.createAuthentication(odiUser, loginUserPassword);               

	        newSecMgr.setCurrentThreadAuthentication(newAuth);
	    }
        // The caller owns the returned instance and its thread binding, and should release both
        // through closeOdiInstance.
        return newInst;
    }

    public static void closeOdiInstance(OdiInstance pOdiInstance)
    {
	    // A null instance is ignored so callers can close in a finally block without checking.
	    if (pOdiInstance == null)
	    {
	    	return;
	    }
	    oracle.odi.core.security.SecurityManager secMgr = pOdiInstance.getSecurityManager();
	    // The thread's authentication is closed and unbound before the instance itself is closed.
	    if (secMgr.hasCurrentThreadAuthentication())
	    {
            Authentication auth = secMgr.getCurrentAuthentication();
	        auth.close();
	        secMgr.clearCurrentThreadAuthentication();
	    }
        	pOdiInstance.close();
    }
}
