package oracle.odi.runtime.agent.loadplan;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpParamLpiRun;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputVariables;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.OdiSQLTranslator;
import oracle.odi.query.VariableValueImpl;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.locks.IDBLock;
import oracle.odi.runtime.agent.support.InternalAgentUtils;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;
import oracle.odi.runtime.agent.utils.AgentDataSourceCreatorConfig;

public class RepositoryUtil {

    private static final int MAX_LP_CACHE_ENTRIES = 100;
    private static boolean cLpiCacheEnabled = true;
    /**
     * This is an access-ordered LinkedHashMap (third argument true). Each get moves an entry to
     * the end, so the entry evicted first is the least recently used. Values are soft references,
     * so the garbage collector can also reclaim them. The map is static and shared by every
     * RepositoryUtil instance, so every access is guarded by the RepositoryUtil class lock.
     */
    private static HashMap<Long, SoftReference<LoadPlanInstance>> cLpiCacheMap = new LinkedHashMap<Long, SoftReference<LoadPlanInstance>>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, SoftReference<LoadPlanInstance>> eldest) {
            // At most MAX_LP_CACHE_ENTRIES entries are kept; the 101st put removes the eldest
            // entry.
            boolean removeEldestEntry = size() > MAX_LP_CACHE_ENTRIES;
            if (removeEldestEntry) {
                AgentLogger.finer("Removing oldest LPI cache entry.  Lpi=" + eldest.getKey());
            }
            return removeEldestEntry;
        }
    };

    private static boolean cLpRunCacheEnabled = true;
    /**
     * This is an LRU cache of load plan runs with the same rules as the instance cache. Keys have
     * the form "lpId,runNo" (see toLpRunKey); clearLPCaches depends on the "lpId," prefix.
     */
    private static HashMap<String, SoftReference<LoadPlanRun>> cLpRunCacheMap = new LinkedHashMap<String, SoftReference<LoadPlanRun>>(16, 0.75f,
                                                true) {
        private static final long serialVersionUID = 1L;
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<LoadPlanRun>> eldest) {
            boolean removeEldestEntry = size() > MAX_LP_CACHE_ENTRIES;
            if (removeEldestEntry) {
                AgentLogger.finer("Removing oldest LPRun cache entry.  Lpi,Run=" + eldest.getKey());
            }
            return removeEldestEntry;
        }
    };

    public static int MAX_VAR_VALUE_LEN = 250;

    private String   currentDateSql;
    private String   currentDateFunction;
    private DwgConnectConnection dwgWorkRepConnection;
    private Connection workRepConnection;
    private DwgConnectConnection txDwgWorkRepConnection;
    private Connection txWorkRepConnection;
    private DwgConnectConnection txDwgMasterRepConnection;
    private Connection txMasterRepConnection;
    private JDBCTemplate template;
    private JDBCTemplate txTemplate;
    private DwgSecurityManager securityToken;
    private LoadPlanTransaction lockTx;
    
    private LoadPlanTransaction autoCommitTx;  // Transaction for autocommit mode
    private String connName;
    private OdiInstance odiInst;
    private OdiRepositoryUtil odiRepUtil;
    private IDBLock loadPlanLock;
    private ISessionInformation sessInfo;
    
    
    
    /* Constructor */
    RepositoryUtil(OdiInstance odiInst, OdiRepositoryUtil pOdiRepUtil) {
        this.odiInst = odiInst;
        this.odiRepUtil = pOdiRepUtil;
        this.connName = odiInst.getWorkRepository().getName();
    }

    
    /* Constructor */
    RepositoryUtil(OdiInstance odiInst, OdiRepositoryUtil pOdiRepUtil, ISessionInformation pSessInfo) {
        this.odiInst = odiInst;
        this.odiRepUtil = pOdiRepUtil;
        this.connName = odiInst.getWorkRepository().getName();
        this.sessInfo = pSessInfo;
    }

    /**
     * @return the OdiRepositoryUtil which this RepositoryUtil uses
     */
    OdiRepositoryUtil getOdiRepositoryUtil() {
        return odiRepUtil;
    }

    /** set DwgConnectConnection
     * @param workRepConnection the work repository DwgConnectConnection
     */
    void setDwgWorkRepConnection(DwgConnectConnection workRepConnection) {
        this.dwgWorkRepConnection = workRepConnection;
        this.workRepConnection = workRepConnection.getConnectConnection().getdBConnection();
        this.template = JDBCTemplate.createJDBCTemplate(this.workRepConnection);
    }

    /** get java.sql.Connection from DwgConnectConnection
     *
     */
    Connection getConnection() {
        return workRepConnection;
    }

    DwgConnectConnection getDwgWorkRepConnection() {
        return dwgWorkRepConnection;
    }
    
    /**
     * Set the DwgConnectConnection to be used when starting/completing a
     * transaction.
     *
     * @param newConnection  the <code>DwgConnectConnection</code> to use
     */
    void setTransactionalDwgWorkRepConnection (DwgConnectConnection newConnection) {
        this.txDwgWorkRepConnection = newConnection;
        this.txWorkRepConnection = newConnection.getConnectConnection().getdBConnection();
        this.txTemplate = JDBCTemplate.createJDBCTemplate(this.txWorkRepConnection);
    }
    
    /**
     * Get the transactional DwgConnectConnection.
     *
     * @return the DwgConnectConnection or <<code>null</code> if there was none
     *         set yet
     */
    DwgConnectConnection getTransactionalDwgWorkRepConnection() {
        return this.txDwgWorkRepConnection;
    }
    
    /**
     * Set the DwgConnectConnection to be used when starting/completing a
     * transaction.
     *
     * @param newConnection  the <code>DwgConnectConnection</code> to use
     */
    void setTransactionalDwgMasterRepConnection (DwgConnectConnection newConnection) {
        this.txDwgMasterRepConnection = newConnection;
        this.txMasterRepConnection = newConnection.getConnectConnection().getdBConnection();
    }
    
    /**
     * Get the transactional DwgConnectConnection.
     *
     * @return the DwgConnectConnection or <<code>null</code> if there was none
     *         set yet
     */
    DwgConnectConnection getTransactionalDwgMasterRepConnection() {
        return this.txDwgMasterRepConnection;
    }
    
    /**
     * Get the transactional Connection.
     *
     * @return the Connection or <<code>null</code> if there was none
     *         set yet
     */
    Connection getTransactionalMasterRepConnection() {
        return this.txMasterRepConnection;
    }
    
    /**
     * Get the transactional Connection.
     *
     * @return the Connection or <<code>null</code> if there was none 
     *         set yet
     */
    Connection getTransactionalWorkRepConnection() {
        return this.txWorkRepConnection;
    }

    void setSecurityToken(DwgSecurityManager pSecurityToken) {
        this.securityToken = pSecurityToken;
    }    
    
    DwgSecurityManager getSecurityToken() {
        return this.securityToken;
    }
    
    /** load the last run for a load plan instance
     * @param lpi The load plan instance id
     * @return the run no and status of the last run for this load plan instance (null if none have been run before)
     */
    NBRunStatus getNBRunAndStatus(long lpi) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        NBRunStatus result = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("SELECT NB_RUN, STATUS FROM SNP_LPI_RUN WHERE I_LP_INST = :I_LP_INST AND NB_RUN= (SELECT MAX(NB_RUN) FROM SNP_LPI_RUN WHERE I_LP_INST = :I_LP_INST)");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpi));  //$NON-NLS-1$
            rs = template.executeQuery(query, params, statement);
            if(rs.next()) {
              result = new NBRunStatus(rs.getLong("NB_RUN"), LoadPlanRun.Status.forString(rs.getString("STATUS")));  //$NON-NLS-1$ //$NON-NLS-2$
            } else {
              result = null;
            }
        } catch(SQLException e) {
            handleSQLException(e,lpi);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                handleSQLException(e,lpi);
            }
        }
        return result;
    }

    static final class NBRunStatus {
        public long nbRun;            // Run Number
        public LoadPlanRun.Status status;               // Status of run
        NBRunStatus(long nbRun, LoadPlanRun.Status status) {
            this.nbRun = nbRun;
            this.status = status;
        }
    }
    
    /** log the beginning of a load plan instance run
     * @param lpi The load plan instance id
     * @param nbrun The run number to use
     * @return true if the run was successfully created
     */
    boolean logNewLoadPlanRun(long lpi,long nbrun, String loadplanName, String userName, String physicalAgent, String contextCode, Integer logLevel) {
        PreparedStatement statement = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("INSERT INTO SNP_LPI_RUN (GLOBAL_ID,I_LP_INST,NB_RUN,LOAD_PLAN_NAME,START_DATE,STATUS,USER_NAME,PAGENT_NAME,CONTEXT_CODE,EXEC_MODE) VALUES(:GLOBAL_ID, :I_LP_INST, :NB_RUN, :LOAD_PLAN_NAME ,:START_DATE, 'W', :USER_NAME, :PAGENT_NAME, :CONTEXT_CODE, :EXEC_MODE)", "START_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$ //$NON-NLS-2$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("GLOBAL_ID", Types.VARCHAR, UUID.randomUUID().toString()));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpi));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, nbrun));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("LOAD_PLAN_NAME", Types.VARCHAR, loadplanName));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("USER_NAME", Types.VARCHAR, userName));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("PAGENT_NAME", Types.VARCHAR, physicalAgent));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("CONTEXT_CODE", Types.VARCHAR, contextCode));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("EXEC_MODE", Types.NUMERIC, logLevel));  //$NON-NLS-1$
            template.executeUpdate(query, params, statement );
            return true;
        } catch(SQLIntegrityConstraintViolationException icve) {
            return false;
        } catch(SQLException e) {
            handleSQLException(e,lpi);
        } finally {
            if(statement != null) {
              try {
                statement.close();
              } catch (SQLException e) {
                handleSQLException(e,lpi);
              }
            }
        }
        return true;
    }

    /** marks the start time of a load plan instance run
     * @param lpId The load plan instance id
     * @param runNo The run number to use
     * @return the number of run records switched from waiting to running
     */
    int logLoadPlanStarting(long lpId, long runNo) {
        int recordsUpdated = 0;
        PreparedStatement statement = null;
        try {
            // Only a run still waiting ('W') is moved to running. A return of 0 means another
            // process already started it or the row does not exist.
            OdiSQLTranslator query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_RUN SET STATUS= 'R',START_DATE= :START_DATE WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND STATUS='W'","START_DATE",this.getCurrentDateFunction()));  //$NON-NLS-1$ //$NON-NLS-2$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            recordsUpdated = template.executeUpdate(query, params, statement);
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
        return recordsUpdated;
    }

    /** update the cache seq id for a lpRun table
     * @param lpId The load plan instance id
     * @param runNo The run number to use
     */
    private int updateLPRunCacheSeqIdForUpdate(long lpId, long runNo, long nextCacheSeqId) {
        int recordsUpdated = 0;
        PreparedStatement statement = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("UPDATE SNP_LPI_RUN SET CACHE_SEQ_ID= :CACHE_SEQ_ID WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("CACHE_SEQ_ID", Types.NUMERIC, nextCacheSeqId));  //$NON-NLS-1$
            recordsUpdated = template.executeUpdate(query, params, statement);
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
        return recordsUpdated;
    }
    
    /** used to set the initial value of a variable just before running the load plan
     *  @param lpi The load plan instance id
     *  @param name The name of the variable
     *  @param value The new value for the variable
     */
    void setVarInitialValue(long lpi,String name,String value) {
        PreparedStatement statement = null;
        try {
          //  First Try updating by storing value in VAR_VALUE
          OdiSQLTranslator query = new OdiSQLTranslator(SQL.QUERY_02_non_long_type);
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          InputVariables params = new InputVariables();
          String alpha_value;
          // The value is truncated to MAX_VAR_VALUE_LEN so the VARCHAR update can be tried. If
          // that update hits a row, the full length is checked again and the call fails instead of
          // keeping a silently truncated value.
          if (value != null && value.length() > MAX_VAR_VALUE_LEN) {
              alpha_value = value.substring(0, MAX_VAR_VALUE_LEN);
          } else {
              alpha_value = value;
          }
          params.addVariable(new VariableValueImpl("VAR_VALUE", Types.VARCHAR, alpha_value));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpi));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("VAR_NAME", Types.VARCHAR, name));  //$NON-NLS-1$
          int updateCount = template.executeUpdate(query, params, statement);
          // Zero rows updated means the variable is not a non-long type, so the full untruncated
          // value is stored in the CLOB column instead.
          if (updateCount > 0) {
            // a non-long variable cannot hold a value longer than MAX_VAR_VALUE_LEN
            if (value != null && value.length() > MAX_VAR_VALUE_LEN) {
              String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages",  //$NON-NLS-1$
                      "SnpStep.YourTextIsTooLongPleaseShortenItOrChooseDataTypeLongTxt")  //$NON-NLS-1$
                      + "  value.length() > " + MAX_VAR_VALUE_LEN + ".  value:\n" + value;  //$NON-NLS-1$  //$NON-NLS-2$
              throw new OdiRuntimeException(msg);
            }
            return;
          }
          // nothing updated - try storing the value in VAR_LONG_VALUE
          statement.close();  // close previous preparedStatement.
          query = new OdiSQLTranslator(SQL.QUERY_02_long_type);
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          params = new InputVariables();
          params.addVariable(new VariableValueImpl("VAR_LONG_VALUE", Types.CLOB, value));  // $NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpi));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("VAR_NAME", Types.VARCHAR, name));  //$NON-NLS-1$
          updateCount = template.executeUpdate(query, params, statement);
          // If neither update hits a row, the variable does not exist for this instance.
          if (updateCount < 1) {
            RepositoryDataConsistencyException ex = 
              new RepositoryDataConsistencyException(AgentExceptionKey.AGENT_LOADPLAN_START_VARIABLES,
                          name, String.valueOf(lpi));
            AgentTracker.reportAgent(ex);
            throw ex;
          }
        } catch(SQLException e) {
            handleSQLException(e,lpi);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpi);
            }
        }
    }

    /** clear the caches.
     * @param pLpId  if non-null and non-zero, then clear the cache for the specified lp inst id.
     *               else if pLpSummary is non-null then lp inst id is parsed from the summary string
     *               else the entire caches are cleared.
     */
    void clearLPCaches(Long pLpId, String pLpSummary) {
        long lpInstId;
        // An id that is null, 0 or negative falls through to the summary. If the summary can't be
        // parsed, lpInstId becomes 0 and both caches are cleared entirely.
        if ((pLpId != null) && (pLpId > 0)) {
            lpInstId = pLpId;
        } else if (pLpSummary != null) {
            try {
                LPInfo lpInfo = new LPInfo(pLpSummary);
                lpInstId = lpInfo.lpInstId;
            } catch (Throwable th) {
                lpInstId = 0L;
            }
        } else {
            lpInstId = 0L;
        }
        synchronized (RepositoryUtil.class) {
        AgentLogger.finer("Clearing lpi cache (initial size:" + cLpiCacheMap.size() + ") and lprun cache (initial size:" + cLpRunCacheMap.size() +
                          ") for lpInstId=" + lpInstId + ".  Input pLpId=" + pLpId + ", pLpSummary=" + pLpSummary);
        
        if (lpInstId > 0) {
            cLpiCacheMap.remove(lpInstId);
            // The trailing comma stops id 12 from matching the keys of id 123.
            String lpRunLpiPartKey = lpInstId+",";
            Iterator<Map.Entry<String, SoftReference<LoadPlanRun>>> it = cLpRunCacheMap.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getKey().startsWith(lpRunLpiPartKey)) {
                    it.remove();
                }
            }
            AgentLogger.finer("Cleared lpi cache (final size:" + cLpiCacheMap.size() + ") and lprun cache (final size:" + cLpRunCacheMap.size() +
                              ") for lpInstId=" + lpInstId);
        } else {
            cLpiCacheMap.clear();
            cLpRunCacheMap.clear();
            AgentLogger.finer("Cleared all lpi and lprun cache.");
        }
        }
    }

    private static synchronized LoadPlanInstance getCachedLpInstance(long lpId) {
        SoftReference<LoadPlanInstance>  lpiRef = cLpiCacheMap.get(lpId);
        if (lpiRef == null) {
            return null;
        }
        return lpiRef.get();
    }
    
    /** load the structural information about a load plan instance
     *  @param lpi The load plan instance id
     *  @return null if the load plan instance doesn't exist<br>
     *          else the structure of the load plan instance in object format
     */
    LoadPlanInstance loadLPInstance(long lpi) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        LoadPlanInstance lp = null;
        try {
          InputVariables param = new InputVariables();
          param.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpi));  //$NON-NLS-1$
          OdiSQLTranslator query = new OdiSQLTranslator("SELECT IND_SESS_LOG,IND_STEP_LOG,TASK_LOG_LEVEL,SESS_KEYWORDS,LOAD_PLAN_NAME FROM SNP_LP_INST WHERE I_LP_INST = :I_LP_INST");  //$NON-NLS-1$
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          rs = template.executeQuery(query, param, statement);
          // If the instance row is gone, its stale cache entry is removed too. The existence check
          // runs before the cache lookup, so a deleted instance is never served from the cache.
          if(!rs.next()) {
            synchronized (RepositoryUtil.class) { cLpiCacheMap.remove(lpi); }
            return null;
          }
          // The instance is read from the cache only after it is confirmed to exist in the
          // repository. Instance structures have no sequence id, so a cache hit is returned
          // without checking whether it is current.
          LoadPlanInstance cachedLpInstance = getCachedLpInstance(lpi);
          if (cachedLpInstance != null) {
            AgentLogger.finer("Using cached structure for LPInstance="+lpi);
            return cachedLpInstance;
          }
          lp = new LoadPlanInstance();
          lp.sessLog           = parseIndSessLog(rs.getString("IND_SESS_LOG"));  //$NON-NLS-1$
          lp.stepLog           = parseIndSessStepLog(rs.getString("IND_STEP_LOG"));  //$NON-NLS-1$
          lp.taskLogLevel      = rs.getInt("TASK_LOG_LEVEL");  //$NON-NLS-1$
          // getInt returns 0 for SQL NULL. wasNull tells a real 0 apart from "not set".
          if(rs.wasNull()) { lp.taskLogLevel = null; }
          lp.loadPlanName     = rs.getString("LOAD_PLAN_NAME");  //$NON-NLS-1$
          lp.keywords     = rs.getString("SESS_KEYWORDS");  //$NON-NLS-1$
          rs.close();
          statement.close();
          
          query = new OdiSQLTranslator("SELECT VAR_NAME,VAR_DATATYPE,REFRESH_SQL,LSCHEMA_NAME,VAR_VALUE,VAR_LONG_VALUE FROM SNP_LPI_VAR WHERE I_LP_INST = :I_LP_INST");  //$NON-NLS-1$
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          rs = template.executeQuery(query, param, statement);
          while(rs.next()) {
            LoadPlanInstance.Variable var = new LoadPlanInstance.Variable();
            var.name = rs.getString("VAR_NAME");  //$NON-NLS-1$
            try {
              var.dataType = LoadPlanInstance.Variable.DataType.forString(rs.getString("VAR_DATATYPE"));  //$NON-NLS-1$
            } catch(IllegalArgumentException iae) {
              throwDataConsistencyException("Unknown variable datatype: " + iae.getMessage(),true,lpi,-1);  //$NON-NLS-1$
            }
            var.txtSql = rs.getString("REFRESH_SQL");  //$NON-NLS-1$
            if(rs.wasNull()) { var.txtSql = null; }
            var.logicalSchemaName = rs.getString("LSCHEMA_NAME");  //$NON-NLS-1$
            var.value = rs.getString("VAR_VALUE");  //$NON-NLS-1$
            if(rs.wasNull()) { var.value = null; }
            var.txtValue = rs.getString("VAR_LONG_VALUE");  //$NON-NLS-1$
            if(rs.wasNull()) { var.txtValue = null; }
            lp.addVariable(var);
          }
          rs.close();
          statement.close();
          
          query = new OdiSQLTranslator("SELECT I_LP_STEP,VAR_NAME,VAR_VALUE,VAR_LONG_VALUE,IND_REFRESH FROM SNP_LPI_STEP_VAR WHERE I_LP_INST = :I_LP_INST");  //$NON-NLS-1$
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          rs = template.executeQuery(query, param, statement);
          Map<Long,List<LoadPlanInstance.StepVar>> mapStepVar = new LinkedHashMap<Long,List<LoadPlanInstance.StepVar>>();
          while(rs.next()) {
            // Step variables are grouped by step id before the steps are read, so each step can
            // attach its list directly. A step with no variables gets a null list.
            Long id = rs.getLong("I_LP_STEP");  //$NON-NLS-1$
            List<LoadPlanInstance.StepVar> listStepVar = mapStepVar.get(id);
            if(listStepVar == null) {
              listStepVar = new ArrayList<LoadPlanInstance.StepVar>();
              mapStepVar.put(id, listStepVar);
            }
            LoadPlanInstance.StepVar stepVar = new LoadPlanInstance.StepVar();
            stepVar.name              = rs.getString("VAR_NAME");  //$NON-NLS-1$
            stepVar.value             = rs.getString("VAR_VALUE");  //$NON-NLS-1$
            if(rs.wasNull()) { stepVar.value = null; }
            stepVar.txtValue          = rs.getString("VAR_LONG_VALUE");  //$NON-NLS-1$
            if(rs.wasNull()) { stepVar.txtValue = null; }
            stepVar.refresh           = "1".equals(rs.getString("IND_REFRESH"));  //$NON-NLS-1$  //$NON-NLS-2$
            listStepVar.add(stepVar);
          }
          rs.close();
          statement.close();
          
          query = new OdiSQLTranslator("SELECT I_LP_STEP,LP_STEP_NAME,LP_STEP_TYPE,PAR_I_LP_STEP,IND_ENABLED,LAGENT_NAME,CONTEXT_CODE,RESTART_TYPE,STEP_ORDER,STEP_PRIORITY,STEP_TIMEOUT,MAX_PAR_ERROR,SCEN_NO,SCEN_NAME,SCEN_VERSION,VAR_NAME,VAR_OP,VAR_VALUE,I_LP_STEP_EXCEPT,EXCEPT_BEHAVIOR,SESS_KEYWORDS,VAR_LONG_VALUE FROM SNP_LPI_STEP WHERE I_LP_INST = :I_LP_INST");  //$NON-NLS-1$
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          rs = template.executeQuery(query, param, statement);
          HashMap<Long,WrapperStep> stepsMap = new LinkedHashMap<Long, WrapperStep>();
          long nDisabledContainers = 0;
          while(rs.next()) {
            LoadPlanInstance.Step s = new LoadPlanInstance.Step(lp);
            s.id                  = rs.getLong("I_LP_STEP");  //$NON-NLS-1$
            s.stepVar             = mapStepVar.get(s.id);
            s.name                = rs.getString("LP_STEP_NAME");  //$NON-NLS-1$
            try {
              s.type                = LoadPlanInstance.Step.Type.forString(rs.getString("LP_STEP_TYPE"));  //$NON-NLS-1$
            } catch(IllegalArgumentException iae) {
              throwDataConsistencyException("Unknown step type: " + iae.getMessage(),true,lpi,-1);  //$NON-NLS-1$
            }
            if(s.isWhenElseStep()) {
              // only one internal child (serial root of When/Else)
              s.children = new ArrayList<LoadPlanInstance.Step>(1);
            } else if(s.isContainerStep()) {
              s.children = new ArrayList<LoadPlanInstance.Step>();
            }
            long parentId           = rs.getLong("PAR_I_LP_STEP");  //$NON-NLS-1$
            // Exception steps also have parentId 0, so they are excluded from the root-step check.
            if(parentId == 0 && s.type != LoadPlanInstance.Step.Type.EX) {  // root step has no parent (exception steps are not attached to a parent)
              if(lp.rootStep != null) {
                throwDataConsistencyException("Load Plan Instance '" + lpi + "' has two different root steps: '" + lp.rootStep + "' and '" + s + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
              } else {
                lp.rootStep = s;
                if(s.type != LoadPlanInstance.Step.Type.SE) {
                  throwDataConsistencyException("Step '" + s + "' is the root step, but its type is not '" + LoadPlanInstance.Step.Type.SE.toDisplayText() + "' (it is '" + s.type.toDisplayText() + "').",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                }
              }
            }
            if(parentId != 0 && s.type == LoadPlanInstance.Step.Type.EX) {
              LoadPlanInstance.Step parentStep = lp.getStep(parentId);
              throwDataConsistencyException("Step '" + s + "' is of type '" + LoadPlanInstance.Step.Type.EX.toDisplayText() + "' yet it has a parent '" + (parentStep != null?parentStep.toString():parentId) + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
            }
            s.agentName           = rs.getString("LAGENT_NAME");  //$NON-NLS-1$
            s.contextCode         = rs.getString("CONTEXT_CODE");  //$NON-NLS-1$
            try {
              s.restart           = LoadPlanInstance.Step.Restart.forString(rs.getString("RESTART_TYPE"));  //$NON-NLS-1$
            } catch(IllegalArgumentException iae) {
              throwDataConsistencyException("Unknown step restart: " + iae.getMessage(),true,lpi,-1);  //$NON-NLS-1$
            }
            s.order               = rs.getLong("STEP_ORDER");  //$NON-NLS-1$
            s.priority            = rs.getLong("STEP_PRIORITY");  //$NON-NLS-1$
            s.timeout             = rs.getLong("STEP_TIMEOUT");  //$NON-NLS-1$
            s.maxParErrors        = rs.getLong("MAX_PAR_ERROR");  //$NON-NLS-1$

            s.scenarioName        = rs.getString("SCEN_NAME");  //$NON-NLS-1$
            s.scenarioVersion     = rs.getString("SCEN_VERSION");  //$NON-NLS-1$
            String variableName   = rs.getString("VAR_NAME");  //$NON-NLS-1$
            if(s.type == LoadPlanInstance.Step.Type.CS) {
              // variable definition must already be loaded
              LoadPlanInstance.Variable variable = lp.getVariable(variableName);
              if(variable == null) {
                throwDataConsistencyException("'" + LoadPlanInstance.Step.Type.CS.toDisplayText() + "' step  '" + s + "' has reference to variable '" + variableName + "', but the variable definition was not found.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
              } else {
                s.var = variable;
              }
            } else {
              if(variableName != null) {
                throwDataConsistencyException("Variables can only be specified for '" + LoadPlanInstance.Step.Type.CS.toDisplayText() + "' steps, but the type of step '" + s + "' is '" + s.type.toDisplayText() + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
              }
            }
            if(s.type == LoadPlanInstance.Step.Type.CW) {
              try {
                s.varOperator       = LoadPlanInstance.Step.Operator.forString(rs.getString("VAR_OP"));  //$NON-NLS-1$
              } catch(IllegalArgumentException iae) {
                throwDataConsistencyException("Unknown var operator: " + iae.getMessage(),true,lpi,-1);  //$NON-NLS-1$
              }
              s.varValue            = rs.getString("VAR_VALUE");  //$NON-NLS-1$
              if (rs.wasNull()) {
                 s.varValue         =  rs.getString("VAR_LONG_VALUE");  //$NON-NLS-1$
                 if (rs.wasNull()) {
                    s.varValue = null;
                 }
              }
            } else {
              if(rs.getString("VAR_OP") != null) {  //$NON-NLS-1$
                throwDataConsistencyException("Variable operators can only be specified for '" + LoadPlanInstance.Step.Type.CW.toDisplayText() + "' steps, but the type of step '" + s + "' is '" + s.type.toDisplayText() + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
              }
              if(rs.getString("VAR_VALUE") != null || rs.getString("VAR_LONG_VALUE") != null) {  //$NON-NLS-1$  //$NON-NLS-2$
                throwDataConsistencyException("Variable values can only be specified for '" + LoadPlanInstance.Step.Type.CW.toDisplayText() + "' steps, but the type of step '" + s + "' is '" + s.type.toDisplayText() + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
              }
            }
            // getLong returns 0 for NULL, and later code reads 0 as "no exception handler" (excId
            // > 0).
            Long exceptionId   = rs.getLong("I_LP_STEP_EXCEPT");  //$NON-NLS-1$
            try {
              s.exceptionBehavior = LoadPlanInstance.Step.ExceptionBehavior.forString(rs.getString("EXCEPT_BEHAVIOR"));  //$NON-NLS-1$
            } catch(IllegalArgumentException iae) {
              throwDataConsistencyException("Unknown exception behavior: " + iae.getMessage(),true,lpi,-1);  //$NON-NLS-1$
            }
            s.keywords = rs.getString("SESS_KEYWORDS");  //$NON-NLS-1$

            boolean enabled = "1".equals(rs.getString("IND_ENABLED"));  //$NON-NLS-1$  //$NON-NLS-2$
            stepsMap.put(s.id, new WrapperStep(s, parentId, exceptionId, enabled));
            if(!enabled && s.isContainerStep()) { nDisabledContainers++; }
          }
          // Every step whose parent chain reaches a disabled container is treated as disabled. If
          // the root step is disabled, every step is dropped.
          if(!stepsMap.get(lp.rootStep.id)._enabled) {
            // root step has been disabled, nothing to run
            stepsMap.clear();
          } else if(nDisabledContainers > 0) { // worst case - walk parent tree to make sure all children are enabled
            // mark all children of disabled containers as disabled
            for(WrapperStep ws : stepsMap.values()) {
              if(!ws._enabled) { continue; }
              WrapperStep walk = ws;
              // keep track of traversed steps so that we can mark them as disabled if a disabled parent is found
              ArrayList<Long> stepPaths = new ArrayList<Long>();
              Long parentId = walk._parentId;
              boolean enabled = true;
              // A parentId of 0 marks a root or exception step, so the walk stops there.
              while(parentId != 0 && enabled) {
                stepPaths.add(walk._step.id);
                walk = stepsMap.get(parentId);
                parentId = walk._parentId;
                enabled = walk._enabled;
              }
              if(!enabled) {
                for(Long id : stepPaths) {
                  stepsMap.get(id)._enabled = false;
                }
              }
            }
          }
          ArrayList<WrapperStep> enabledSteps = new ArrayList<WrapperStep>();
          for(WrapperStep ws : stepsMap.values()) {
            if(!ws._enabled) { continue; }
            enabledSteps.add(ws);
            LoadPlanInstance.Step s = ws._step;
            lp.addStep(s.id,s);
          }
          // Link Steps and Parent Steps
          for(WrapperStep ws : enabledSteps) {
            LoadPlanInstance.Step s = ws._step;
            long parentId = ws._parentId;
            if(parentId > 0) {
              LoadPlanInstance.Step parent = lp.getStep(parentId);
              if(parent == null) {
                throwDataConsistencyException("Reference to inexistent step with id '" + parentId + "' as parent of step '" + s + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
              }
              s.parent = parent;
              if(parent.children == null) {
                throwDataConsistencyException("Step '" + s + "' has as parent step '" + parent + "', but the parent's type is '" + parent.type.toDisplayText() + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
              }
              // When/Else and exception steps may have exactly one child. A second child is
              // reported with both children named.
              if(parent.children.size() > 0 && (parent.isWhenElseStep() || parent.type == LoadPlanInstance.Step.Type.EX)) {
                // WhenElse and Exception Handler steps can have only one child.  The others must have no limit.
                throwDataConsistencyException("Step '" + parent + "' is of type '" + parent.type.toDisplayText() + "', but it has more than one child: '" + parent.children.get(parent.children.size() - 1) + "' and '" + s + "'." ,true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$
              }
              if(parent.type == LoadPlanInstance.Step.Type.EX && s.type != LoadPlanInstance.Step.Type.SE) {
                throwDataConsistencyException("Step '" + s + "' has as parent step '" + parent + "' of type '" + LoadPlanInstance.Step.Type.EX.toDisplayText() + "', but its type is not '" + LoadPlanInstance.Step.Type.SE.toDisplayText() + "' (it is '" + s.type.toDisplayText() + "').",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$
              }
              parent.children.add(s);
            }
          }
          // Process FK steps
          for(WrapperStep ws : enabledSteps) {
            LoadPlanInstance.Step s = ws._step;
            long excId = ws._exceptionId;
            // Check Exception handler linkage
            if(excId > 0 && (stepsMap.get(excId) == null || stepsMap.get(excId)._enabled) ) {
              LoadPlanInstance.Step exception = lp.getStep(excId);
              if(exception == null) {
                throwDataConsistencyException("Reference to inexistent step with id '" + excId + "' as exception handler of step '" + s + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
              }
              s.exceptionStep = exception;
              if(exception.type != LoadPlanInstance.Step.Type.EX) {
                throwDataConsistencyException("Step '" + exception + "' is marked as exception handler for step '" + s + "', but this step's type is '" + exception.type.toDisplayText() + "'.",true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
              }
            }
          }
          //  Exception Handler and When/Else Steps must have a child
          //    Serial step children must be sorted
          for(WrapperStep ws : enabledSteps) {
            LoadPlanInstance.Step s = ws._step;
            // Children of SE and CS steps are sorted with OrderComparator. An
            // IllegalArgumentException from the sort is reported as a definition consistency
            // error.
            if(s.type == LoadPlanInstance.Step.Type.SE || s.type == LoadPlanInstance.Step.Type.CS) {
              try {
                Collections.sort(s.children, new LoadPlanInstance.Step.OrderComparator(s));
              } catch(IllegalArgumentException iae) {
                throwDataConsistencyException(iae.getMessage(),true,lpi,-1);
              }
            } else if((s.type == LoadPlanInstance.Step.Type.EX || s.type == LoadPlanInstance.Step.Type.CW || s.type == LoadPlanInstance.Step.Type.CE) && s.children.size() == 0) {
              throwDataConsistencyException("Step '" + s + "' is of type '" + s.type.toDisplayText() + "' and should have one internal child serial root step.  However, the internal child step is either disabled or missing." ,true,lpi,-1);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
            }
          }
        } catch(SQLException e) {
            handleSQLException(e,lpi);
        } finally {
            try {
              if (rs != null) { rs.close(); }
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpi);
            }
        }

        // cache the loaded result
        if (cLpiCacheEnabled) {
          synchronized (RepositoryUtil.class) { cLpiCacheMap.put(lpi, new SoftReference<LoadPlanInstance>(lp)); }
          AgentLogger.finer("Loaded and cached structure for LPInstance="+lpi);
        }
        return lp;
    }

    private static OdiLoadPlan.SessionLogsBehavior parseIndSessLog(String dbValue) {
        if (dbValue == null) { return null; }
        if("AK".equals(dbValue)) { return OdiLoadPlan.SessionLogsBehavior.ALWAYS; }  //$NON-NLS-1$
        if("AR".equals(dbValue)) { return OdiLoadPlan.SessionLogsBehavior.NEVER; }  //$NON-NLS-1$
        if("RS".equals(dbValue)) { return OdiLoadPlan.SessionLogsBehavior.ERROR; }  //$NON-NLS-1$
        return null;
    }
    
    private static OdiLoadPlan.SessionStepLogsBehavior parseIndSessStepLog(String dbValue) {
        if (dbValue == null) { return null; }
        if("AK".equals(dbValue)) { return OdiLoadPlan.SessionStepLogsBehavior.BY_SCENARIO_SETTINGS; }  //$NON-NLS-1$
        if("AR".equals(dbValue)) { return OdiLoadPlan.SessionStepLogsBehavior.NEVER; }  //$NON-NLS-1$
        if("RS".equals(dbValue)) { return OdiLoadPlan.SessionStepLogsBehavior.ERROR; }  //$NON-NLS-1$        
        return null;
    }
    
    private static String toLpRunKey(long lpId, long runNo) {
      return lpId + "," + runNo;
    }

    private static synchronized LoadPlanRun getCachedLpRun(long lpId, long runNo) {
        SoftReference<LoadPlanRun> lprRef = cLpRunCacheMap.get(toLpRunKey(lpId, runNo));
        if (lprRef == null) {
          return null;
        }
        return lprRef.get();
    }
    
    /** load the run information about a particular run of a load plan instance
     * @param lpi The load plan instance id
     * @param nbrun The run number
     * @return the run information including steplogs and varlogs
     */
    LoadPlanRun loadLPRunForUpdateInLock(long lpi, long nbrun) {
      return loadLPRun(lpi, nbrun, true, true, true);
    }
    
    /** load the run information about a particular run of a load plan instance
     * @param lpi The load plan instance id
     * @param nbrun The run number
     * @param loadStepInfo true to load step information (status, per scenario information, etc)
     * @param loadSessionInfo true to load the session information of the steps
     * @return the run information including steplogs and varlogs
     */
    LoadPlanRun loadLPRun(long lpi, long nbrun, boolean loadStepInfo, boolean loadSessionInfo) {
      return loadLPRun(lpi, nbrun, loadStepInfo, loadSessionInfo, false);
    }
    
    /** load the run information about a particular run of a load plan instance
     * @param lpi The load plan instance id
     * @param nbrun The run number
     * @param loadStepInfo true to load step information (status, per scenario information, etc)
     * @param loadSessionInfo true to load the session information of the steps
     * @param pFullyLoadForUpdateInLpLock true if loading is being done for the intent 
     *                            of updating within a lpi sync lock
     * @return the run information including steplogs and varlogs
     */
      private LoadPlanRun loadLPRun(long lpi, long nbrun, boolean loadStepInfo, boolean loadSessionInfo, boolean pFullyLoadForUpdateInLpLock) {
      PreparedStatement statement = null;
      ResultSet rs = null;
      LoadPlanRun run = null;
      try {
        InputVariables params = new InputVariables();
        params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpi));  //$NON-NLS-1$
        params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, nbrun));  //$NON-NLS-1$
        OdiSQLTranslator query = new OdiSQLTranslator("SELECT LOAD_PLAN_NAME,PAGENT_NAME,CONTEXT_CODE,START_DATE,STATUS,RETURN_CODE,USER_NAME,EXEC_MODE,CACHE_SEQ_ID FROM SNP_LPI_RUN WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
        statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
        rs = template.executeQuery(query, params, statement);
        if(!rs.next()) {
          synchronized (RepositoryUtil.class) { cLpRunCacheMap.remove(toLpRunKey(lpi, nbrun)); }
          return null;
        }

        // The cached run is reused only if its CACHE_SEQ_ID still equals the repository's value.
        // Otherwise the counter is bumped, so any copy cached elsewhere sees a different id and
        // reloads. Example: the repository holds 7 and the cache holds 6, so the cache entry is
        // dropped and the value is set to 8.
        if (pFullyLoadForUpdateInLpLock) {
          long repoCacheSeqId = rs.getLong("CACHE_SEQ_ID");
          LoadPlanRun cachedRun = getCachedLpRun(lpi, nbrun);
          if ((cachedRun != null) && (cachedRun.cacheSeqId == repoCacheSeqId)) {
            AgentLogger.finer("Using cached structure for LPRun="+toLpRunKey(lpi, nbrun) + ".  Cache Seq Id="+repoCacheSeqId);
            return cachedRun;
          }
          synchronized (RepositoryUtil.class) { cLpRunCacheMap.remove(toLpRunKey(lpi, nbrun)); }

          // bump cache seq id.
          rs.close();
          updateLPRunCacheSeqIdForUpdate(lpi, nbrun, repoCacheSeqId+1);
          rs = template.executeQuery(query, params, statement);
          if(!rs.next()) {
            return null;
          }
        }

        run = new LoadPlanRun();
        run.cacheSeqId   = rs.getLong("CACHE_SEQ_ID");    //$NON-NLS-1$
        run.loadplanName = rs.getString("LOAD_PLAN_NAME");  //$NON-NLS-1$
        run.physicalAgent = rs.getString("PAGENT_NAME");  //$NON-NLS-1$
        run.contextCode  = rs.getString("CONTEXT_CODE");  //$NON-NLS-1$
        run.startDate   = rs.getTimestamp("START_DATE");  //$NON-NLS-1$
        run.status   = LoadPlanRun.Status.forString(rs.getString("STATUS"));  //$NON-NLS-1$
        run.returnCode  = rs.getString("RETURN_CODE");  //$NON-NLS-1$
        run.userName  = rs.getString("USER_NAME");  //$NON-NLS-1$
        // A stored EXEC_MODE of 0 is read back as null. This is the inverse of logNewLoadPlanRun,
        // where a null log level is written as NULL and reads back as 0.
        run.execMode  = rs.getInt("EXEC_MODE") == 0 ? null : rs.getInt("EXEC_MODE");  //$NON-NLS-1$  //$NON-NLS-2$
        rs.close();
        statement.close();
        // Runs loaded under the lock always get full step data, regardless of loadStepInfo.
        if(!loadStepInfo && !pFullyLoadForUpdateInLpLock) { return run; }
        query = new OdiSQLTranslator("SELECT I_LP_STEP,START_DATE,STATUS,SESS_NO,RETURN_CODE,ERROR_MESSAGE,SESS_KEYWORDS,NB_ROW,NB_INS,NB_UPD,NB_DEL,NB_ERR FROM SNP_LPI_STEP_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
        statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
        rs = template.executeQuery(query, params, statement);
        while(rs.next()) {
          LoadPlanRun.Step step = new LoadPlanRun.Step();
          step.id            = rs.getLong("I_LP_STEP");  //$NON-NLS-1$
          // -1 marks a normal step log. Exception-path rows set excId to the step that failed.
          step.excId         = -1;  // no exception by default

          step.startDate     = rs.getTimestamp("START_DATE");  //$NON-NLS-1$
          try {
            step.status      = LoadPlanRun.Status.forString(rs.getString("STATUS"));  //$NON-NLS-1$
          } catch(IllegalArgumentException iae) {
            throwDataConsistencyException("Unknown status when reading step '" + step + "', load plan id '" + lpi + "', run number '" + nbrun + "': " + rs.getString("STATUS"),false,lpi,nbrun);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
          }
          step.returnCode    = rs.getString("RETURN_CODE");  //$NON-NLS-1$
          step.errorMessage  = rs.getString("ERROR_MESSAGE");  //$NON-NLS-1$
          step.executedSessKeywords  = rs.getString("SESS_KEYWORDS");  //$NON-NLS-1$
          if (loadSessionInfo || pFullyLoadForUpdateInLpLock) {
              long sessNo        = rs.getLong("SESS_NO");  //$NON-NLS-1$
              if(sessNo > 0) {
                LoadPlanRun.Step.SessionInfo sessInfo = new LoadPlanRun.Step.SessionInfo();
                sessInfo.sessNo    = sessNo;
                sessInfo.nbRow     = rs.getLong("NB_ROW");  //$NON-NLS-1$
                sessInfo.nbIns     = rs.getLong("NB_INS");  //$NON-NLS-1$
                sessInfo.nbUpd     = rs.getLong("NB_UPD");  //$NON-NLS-1$
                sessInfo.nbDel     = rs.getLong("NB_DEL");  //$NON-NLS-1$
                sessInfo.nbErr     = rs.getLong("NB_ERR");  //$NON-NLS-1$
                step.sessionInfo   = sessInfo;
              }
          }
          run.addStep(step);
        }
        rs.close();
        statement.close();

        query = new OdiSQLTranslator("SELECT I_LP_STEP,I_LP_STEP_EXCEPT,START_DATE,STATUS,SESS_NO,RETURN_CODE,ERROR_MESSAGE,SESS_KEYWORDS,NB_ROW,NB_INS,NB_UPD,NB_DEL,NB_ERR FROM SNP_LPI_EXC_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
        statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
        rs = template.executeQuery(query, params, statement);
        while(rs.next()) {
          LoadPlanRun.Step step = new LoadPlanRun.Step();
          step.id            = rs.getLong("I_LP_STEP_EXCEPT");  //$NON-NLS-1$
          step.excId         = rs.getLong("I_LP_STEP");  //$NON-NLS-1$
          step.startDate     = rs.getTimestamp("START_DATE");  //$NON-NLS-1$
          try {
            step.status      = LoadPlanRun.Status.forString(rs.getString("STATUS"));  //$NON-NLS-1$
          } catch(IllegalArgumentException iae) {
            throwDataConsistencyException("Unknown status when reading step '" + step + "', load plan id '" + lpi + "', run number '" + nbrun + "': " + rs.getString("STATUS"),false,lpi,nbrun);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
          }
          step.returnCode    = rs.getString("RETURN_CODE");  //$NON-NLS-1$
          step.errorMessage  = rs.getString("ERROR_MESSAGE");  //$NON-NLS-1$
          step.executedSessKeywords  = rs.getString("SESS_KEYWORDS");  //$NON-NLS-1$
          if (loadSessionInfo || pFullyLoadForUpdateInLpLock) {
              long sessNo        = rs.getLong("SESS_NO");  //$NON-NLS-1$
              if(sessNo > 0) {
                LoadPlanRun.Step.SessionInfo sessInfo = new LoadPlanRun.Step.SessionInfo();
                sessInfo.sessNo    = sessNo;
                sessInfo.nbRow     = rs.getLong("NB_ROW");  //$NON-NLS-1$
                sessInfo.nbIns     = rs.getLong("NB_INS");  //$NON-NLS-1$
                sessInfo.nbUpd     = rs.getLong("NB_UPD");  //$NON-NLS-1$
                sessInfo.nbDel     = rs.getLong("NB_DEL");  //$NON-NLS-1$
                sessInfo.nbErr     = rs.getLong("NB_ERR");  //$NON-NLS-1$
                step.sessionInfo   = sessInfo;
              }
          }
          run.addStep(step);
        }
        rs.close();
        statement.close();
        query = new OdiSQLTranslator("SELECT I_LP_STEP,VAR_NAME,STATUS,VAR_VALUE,VAR_LONG_VALUE FROM SNP_LPI_VAR_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
        statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
        rs = template.executeQuery(query, params, statement);
        while(rs.next()) {
          long stepId = rs.getLong("I_LP_STEP");  //$NON-NLS-1$
          LoadPlanRun.VarValue var = new LoadPlanRun.VarValue();
          var.name = rs.getString("VAR_NAME");  //$NON-NLS-1$
          var.status = LoadPlanRun.Status.forString(rs.getString("STATUS"));  //$NON-NLS-1$
          var.value = rs.getString("VAR_VALUE");  //$NON-NLS-1$
          var.txtValue = rs.getString("VAR_LONG_VALUE");  //$NON-NLS-1$
          boolean b = run.addVarValue(stepId, -1, var);
          if(!b) {
            // this should not happen
            throwDataConsistencyException("Could not find step with id '" + stepId + "' to append variable value for variable '" + var.name + "'.",false,lpi,nbrun);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
          }
        }
        rs.close();
        statement.close();
        query = new OdiSQLTranslator("SELECT I_LP_STEP_EXCEPT,I_LP_STEP,VAR_NAME,STATUS,VAR_VALUE,VAR_LONG_VALUE FROM SNP_LPI_EC_VAR_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
        statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
        rs = template.executeQuery(query, params, statement);
        while(rs.next()) {
          long stepId = rs.getLong("I_LP_STEP_EXCEPT");  //$NON-NLS-1$
          long excPathId  = rs.getLong("I_LP_STEP");  //$NON-NLS-1$
          LoadPlanRun.VarValue var = new LoadPlanRun.VarValue();
          var.name = rs.getString("VAR_NAME");  //$NON-NLS-1$
          var.status = LoadPlanRun.Status.forString(rs.getString("STATUS"));  //$NON-NLS-1$
          var.value = rs.getString("VAR_VALUE");  //$NON-NLS-1$
          var.txtValue = rs.getString("VAR_LONG_VALUE");  //$NON-NLS-1$
          boolean b = run.addVarValue(stepId,excPathId,var);
          if(!b) {
            // this should not happen
            throwDataConsistencyException("Could not find exception step with id '" + stepId + "' Caused By: "+ excPathId  + " to append variable value for variable '" + var.name + "'.",false,lpi,nbrun);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
          }
        }
      } catch(SQLException e) {
          handleSQLException(e,lpi);
      } finally {
          try {
            if (rs != null) { rs.close(); }
            if(statement != null) {
              statement.close();
            }
          } catch (SQLException e) {
            handleSQLException(e,lpi);
          }
      }
      // Only full loads done under the lock are cached. Partial loads may lack step and session
      // data, so caching them would hand incomplete runs to later lock holders.
      if (pFullyLoadForUpdateInLpLock && cLpRunCacheEnabled) {
        synchronized (RepositoryUtil.class) { cLpRunCacheMap.put(toLpRunKey(lpi, nbrun), new SoftReference<LoadPlanRun>(run)); }
        AgentLogger.finer("Loaded and cached structure for LPRun=" + toLpRunKey(lpi, nbrun) + ".  Cache Seq Id=" + run.cacheSeqId);
      }
      return run;
    }

    /** check the list of parameters for a particular session
     * @param sessno The session id
     * @param paramName The parameter name
     * @return the value of the parameter or null if it wasn't found
     */
    String getLoadPlanInfo(long sessno, String paramName) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        String result = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("SELECT PARAM_VALUE FROM SNP_PARAM_SESS WHERE SESS_NO= :SESS_NO AND PARAM_NAME= :PARAM_NAME");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("SESS_NO", Types.NUMERIC, sessno));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("PARAM_NAME", Types.VARCHAR, paramName));  //$NON-NLS-1$
            rs = template.executeQuery(query, params, statement);
            if(rs.next()) {
                result = rs.getString("PARAM_VALUE");  //$NON-NLS-1$
            }
        } catch(SQLException e) {
            handleSQLException(e,-1);
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (statement != null) { statement.close(); }
            } catch (SQLException e) {
                handleSQLException(e,-1);
            }
        }
        return result;
    }

    void logScenStepCompleted(long lpId, long stepId, long runNo, LoadPlanRun.Status status, long exPathId, long sessNo) {
      this.logScenStepCompleted(lpId, stepId, runNo, status, exPathId, sessNo, null, null);
    }
    
    /** log the completion of a scenario step
     * @param lpId The load plan instance id
     * @param stepId The load plan step id
     * @param status The status of the step
     * @param sessNo The session number of the scenario step
     */
    void logScenStepCompleted(long lpId, long stepId, long runNo, LoadPlanRun.Status status, long exPathId, long sessNo, String returnCode, String errorMessage ) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("SELECT SESS_RC,NB_ROW,NB_INS,NB_UPD,NB_DEL,NB_ERR,ERROR_MESSAGE FROM SNP_SESSION WHERE SESS_NO= :SESS_NO");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables param = new InputVariables();
            param.addVariable(new VariableValueImpl("SESS_NO", Types.NUMERIC, sessNo));  //$NON-NLS-1$
            rs = template.executeQuery(query, param, statement);
            Long nbRow = null;
            Long nbIns = null;
            Long nbUpd = null;
            Long nbDel = null;
            Long nbErr = null;
            // If the session row is missing, the counters stay null and the caller's returnCode
            // and errorMessage are kept. A found session overrides both with its own values.
            if(!rs.next()) {
              AgentLogger.log(Level.WARNING,"Could not find session '" + sessNo + "' (for step '" + stepId + "',loadPlanInstance (" + lpId + "," + runNo + "). The step log will not be updated with the Session statistics");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$  //$NON-NLS-9$  //$NON-NLS-10$
            } else {
              returnCode = rs.getString("SESS_RC");  //$NON-NLS-1$
              nbRow = rs.getLong("NB_ROW");  //$NON-NLS-1$
              nbIns = rs.getLong("NB_INS");  //$NON-NLS-1$
              nbUpd = rs.getLong("NB_UPD");  //$NON-NLS-1$
              nbDel = rs.getLong("NB_DEL");  //$NON-NLS-1$
              nbErr = rs.getLong("NB_ERR");  //$NON-NLS-1$
              errorMessage = rs.getString("ERROR_MESSAGE");  //$NON-NLS-1$
            }
            // Only the statement is closed here. The result set is closed in finally, and closing
            // the statement has already closed it too.
            statement.close();
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, status.toString()));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("RETURN_CODE", Types.VARCHAR, returnCode));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("ERROR_MESSAGE", Types.CLOB, errorMessage));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_ROW", Types.NUMERIC, nbRow));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_INS", Types.NUMERIC, nbIns));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_UPD", Types.NUMERIC, nbUpd));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_DEL", Types.NUMERIC, nbDel));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_ERR", Types.NUMERIC, nbErr));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("SESS_NO", Types.NUMERIC, sessNo));  //$NON-NLS-1$
            if(exPathId < 0) {
              // While the status is R, END_DATE is set to itself so it stays unchanged. Any other
              // status stamps the database's current date.
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_STEP_LOG SET SESS_NO= :SESS_NO,END_DATE= :END_DATE,STATUS= :STATUS,RETURN_CODE= :RETURN_CODE,ERROR_MESSAGE= :ERROR_MESSAGE,NB_ROW= :NB_ROW,NB_INS= :NB_INS,NB_UPD= :NB_UPD,NB_DEL= :NB_DEL,NB_ERR= :NB_ERR WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP", "END_DATE", status==LoadPlanRun.Status.R?"END_DATE":this.getCurrentDateFunction()));  // END_DATE is kept unchanged while the step is still running.  //$NON-NLS-1$  //$NON-NLS-2$
            } else {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_EXC_LOG SET SESS_NO= :SESS_NO,END_DATE= :END_DATE,STATUS= :STATUS,RETURN_CODE= :RETURN_CODE,ERROR_MESSAGE= :ERROR_MESSAGE,NB_ROW= :NB_ROW,NB_INS= :NB_INS,NB_UPD= :NB_UPD,NB_DEL= :NB_DEL,NB_ERR= :NB_ERR WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :EXCEPT_PATH_ID AND I_LP_STEP_EXCEPT = :I_LP_STEP", "END_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            int updateCount = template.executeUpdate(query, params, statement);
            if(updateCount < 1) {
              throwDataConsistencyException("Could not find step with id '" + stepId + "' in load plan '" + lpId + "' for run '" + runNo + "', even though the step should have been already started.",false,lpId,runNo);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
            }

            // The cached run is updated after the database write succeeds, so the cached copy
            // stays in step with the rows it mirrors.
            LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
            if (cachedRun != null) {
              cachedRun.updateStepStatusReturnMsg(stepId, exPathId, status, returnCode, errorMessage );
              cachedRun.updateStepSessionInfo(stepId, exPathId, sessNo, nbRow, nbIns, nbUpd, nbDel, nbErr);
            }
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if (rs != null) { rs.close(); }
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }
    
    void logScenStepInvocationError(long lpId, long stepId, long runNo, LoadPlanRun.Status status, long exPathId, String returnCode, String errorMessage) {
        PreparedStatement statement = null;
        try {
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, status.toString()));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("RETURN_CODE", Types.VARCHAR, returnCode));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("ERROR_MESSAGE", Types.CLOB, errorMessage));  //$NON-NLS-1$
            OdiSQLTranslator query;
            if(exPathId < 0) {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_STEP_LOG SET STATUS= :STATUS,END_DATE=:END_DATE,RETURN_CODE=:RETURN_CODE,ERROR_MESSAGE=:ERROR_MESSAGE WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP", "END_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
            } else {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_EXC_LOG SET STATUS= :STATUS,END_DATE=:END_DATE,RETURN_CODE=:RETURN_CODE,ERROR_MESSAGE=:ERROR_MESSAGE WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :EXCEPT_PATH_ID AND I_LP_STEP_EXCEPT = :I_LP_STEP", "END_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            template.executeUpdate(query, params, statement);

            LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
            if (cachedRun != null) {
              cachedRun.updateStepStatusReturnMsg(stepId, exPathId, status, returnCode, errorMessage );
            }
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** record the status of a step after exception handling step has finished
     * @param lpId The load plan instance id
     * @param stepId The load plan step id
     * @param runNo The run no
     * @param status The status of the step after exception handler finished executing
     */
    void updateStepAfterExceptionHandler(long lpId, long stepId, long runNo, LoadPlanRun.Status status) {
        PreparedStatement statement = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_STEP_LOG SET END_DATE= :END_DATE, STATUS= :STATUS WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP", "END_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, status.toString()));  //$NON-NLS-1$
            template.executeUpdate(query, params, statement);
            LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
            if (cachedRun != null) {
              cachedRun.updateStatus(stepId, -1, status);
            }
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** update the session statistics on a step
     * @param lpId The load plan instance id
     * @param stepId The load plan step id
     * @param runNo The run no which should already exist
     * @param sessNo The session number of part of this step (could be multiple sessions)
     */
    void updateSessionInformation(long lpId, long stepId, long runNo, long exPathId, long sessNo) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("SELECT SESS_RC,NB_ROW,NB_INS,NB_UPD,NB_DEL,NB_ERR,ERROR_MESSAGE FROM SNP_SESSION WHERE SESS_NO= :SESS_NO");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables param = new InputVariables();
            param.addVariable(new VariableValueImpl("SESS_NO", Types.NUMERIC, sessNo));  //$NON-NLS-1$
            rs = template.executeQuery(query, param, statement);
            if(!rs.next()) {
              AgentLogger.log(Level.WARNING, "Could not find session '" + sessNo + "' (for step '" + stepId + "', LoadPlanInstance (" + lpId + "," + runNo + "). The step log will not be updated with the Session statistics");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$  //$NON-NLS-9$  //$NON-NLS-10$
            } else {
              long nbRow = rs.getLong("NB_ROW");  //$NON-NLS-1$
              long nbIns = rs.getLong("NB_INS");  //$NON-NLS-1$
              long nbUpd = rs.getLong("NB_UPD");  //$NON-NLS-1$
              long nbDel = rs.getLong("NB_DEL");  //$NON-NLS-1$
              long nbErr = rs.getLong("NB_ERR");  //$NON-NLS-1$
              // The statement is reused for the UPDATE, so the SELECT statement must be closed
              // first.
              statement.close();
              InputVariables params = new InputVariables();
              params.addVariable(new VariableValueImpl("NB_ROW", Types.NUMERIC, nbRow));  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("NB_INS", Types.NUMERIC, nbIns));  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("NB_UPD", Types.NUMERIC, nbUpd));  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("NB_DEL", Types.NUMERIC, nbDel));  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("NB_ERR", Types.NUMERIC, nbErr));  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
              if(exPathId < 0) {
                query = new OdiSQLTranslator("UPDATE SNP_LPI_STEP_LOG SET NB_ROW= :NB_ROW,NB_INS= :NB_INS,NB_UPD= :NB_UPD,NB_DEL= :NB_DEL,NB_ERR= :NB_ERR WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP"); //$NON-NLS-1$
              } else {
                query = new OdiSQLTranslator("UPDATE SNP_LPI_EXC_LOG SET NB_ROW= :NB_ROW,NB_INS= :NB_INS,NB_UPD= :NB_UPD,NB_DEL= :NB_DEL,NB_ERR= :NB_ERR WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :EXCEPT_PATH_ID AND I_LP_STEP_EXCEPT = :I_LP_STEP");  //$NON-NLS-1$
                params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
              }
              statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
              int updateCount = template.executeUpdate(query, params, statement);
              if(updateCount < 1) {
                throwDataConsistencyException("Could not find step with id '" + stepId + "' in load plan '" + lpId + "' for run '" + runNo + "', even though the step should have been already completed." ,false,lpId,runNo);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$

              } else {
                LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
                if (cachedRun != null) {
                  cachedRun.updateStepSessionInfo(stepId, exPathId, sessNo, nbRow, nbIns, nbUpd, nbDel, nbErr);
                }
              }
            }

        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if (rs != null) { rs.close(); }
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,-1);
            }
        }
    }

    
    /** log the completion of a load plan instance run
     * @param lpId The load plan instance id
     * @param runNo The run no which should already exist
     * @param runStatus The current status of the load plan instance run
     * @param returnCode The return code of the load plan instance run
     * @param message The return message of the load plan instance run
     */
    void logLoadPlanCompleted(long lpId, long runNo, Timestamp startDate, LoadPlanRun.Status runStatus, String returnCode, String message) {
        PreparedStatement statement = null;
        try {
          Timestamp t = executeCurrentDateSql();
          // The duration is in seconds, from the database clock to startDate. Example: 90500 ms
          // elapsed gives 90.5. It stays 0 if either date is missing.
          double duration = 0L;
          if(startDate != null && t != null) {
            duration = ((double)t.getTime()-(double)startDate.getTime())/1000.00;
          }
          OdiSQLTranslator query = new OdiSQLTranslator("UPDATE SNP_LPI_RUN SET END_DATE= :END_DATE,DURATION= :DURATION,STATUS= :STATUS,RETURN_CODE= :RETURN_CODE,ERROR_MESSAGE= :ERROR_MESSAGE WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          InputVariables params = new InputVariables();
          params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("END_DATE", Types.TIMESTAMP, t));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("DURATION", Types.NUMERIC, duration));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, runStatus.toString()));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("RETURN_CODE", Types.VARCHAR, returnCode));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("ERROR_MESSAGE", Types.CLOB, message));  //$NON-NLS-1$
          template.executeUpdate(query, params, statement);
          LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
          if (cachedRun != null) {
            cachedRun.status = runStatus;
            cachedRun.returnCode = returnCode;
          }
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }
    
    /** record the status of a container step once it is over - used for containers containing either exception handler or exception steps
     * 
     * @param lpId The load plan instance id
     * @param runNo The run no which should already exist
     * @param stepId Serial or Exception step id
     * @param status The status of the step
     * @param exPathId The step id of the step that failed and caused an exception to occur
     * @param returnCode
     * @param errorMessage
     */
    void logContainerStepCompleted(long lpId, long runNo, long stepId, LoadPlanRun.Status status, long exPathId, String returnCode, String errorMessage) {
        PreparedStatement statement = null;
        try {
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, status.toString()));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("RETURN_CODE", Types.VARCHAR, returnCode));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("ERROR_MESSAGE", Types.CLOB, errorMessage));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            OdiSQLTranslator query;
            if(exPathId < 0) {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_STEP_LOG SET END_DATE= :END_DATE,STATUS= :STATUS,RETURN_CODE= :RETURN_CODE,ERROR_MESSAGE= :ERROR_MESSAGE WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP", "END_DATE", status==LoadPlanRun.Status.R?"END_DATE":this.getCurrentDateFunction()));  // END_DATE is kept unchanged while the step is still running.  //$NON-NLS-1$  //$NON-NLS-2$
            } else {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_EXC_LOG SET END_DATE= :END_DATE,STATUS= :STATUS,RETURN_CODE= :RETURN_CODE,ERROR_MESSAGE= :ERROR_MESSAGE WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :EXCEPT_PATH_ID AND I_LP_STEP_EXCEPT = :I_LP_STEP", "END_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            template.executeUpdate(query, params, statement);

            LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
            if (cachedRun != null) {
              cachedRun.updateStepStatusReturnMsg(stepId, exPathId, status, returnCode, errorMessage );
            }
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** record the beginning of a container step (that contains serial root, exception step, or both)
     *  @param lpId The load plan instance id
     *  @param runNo The run no which should already exist
     *  @param stepId The serial step of this container
     *  @param exPathId The step id of the step that failed and caused an exception to occur
     *  @param executedSessKeywords The keywords used to decide if the step was ran during recovery
     */
    void logContainerStepStarted(long lpId, long runNo, long stepId, long exPathId, String executedSessKeywords) {
        PreparedStatement statement = null;
        try {
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("GLOBAL_ID", Types.VARCHAR, UUID.randomUUID().toString()));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("SESS_KEYWORDS", Types.VARCHAR, executedSessKeywords));  //$NON-NLS-1$
            OdiSQLTranslator query;
            if(exPathId < 0) {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("INSERT INTO SNP_LPI_STEP_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,START_DATE,STATUS,SESS_KEYWORDS) VALUES(:GLOBAL_ID, :I_LP_INST, :I_LP_STEP, :NB_RUN, :START_DATE, 'R', :SESS_KEYWORDS)", "START_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
            }
            else {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("INSERT INTO SNP_LPI_EXC_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,I_LP_STEP_EXCEPT,START_DATE,STATUS,SESS_KEYWORDS) VALUES(:GLOBAL_ID, :I_LP_INST, :EXCEPT_PATH_ID, :NB_RUN, :I_LP_STEP, :START_DATE, 'R', :SESS_KEYWORDS)", "START_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            template.executeUpdate(query, params, statement);
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** record that a step (i.e. a container step) was already completed in a prior run so it is not run again
     *  @param lpId The load plan instance id
     *  @param runNo The run no which should already exist
     *  @param stepId The either the root serial step of step type name 
     *  @param status The current execution status of the step
     *  @param returnCode The return code (if any)
     *  @param iTxtMess Not used
     *  @param executedSessKeywords The keywords used to decide if the step was ran during recovery
     */
    void logContainerStepAlreadyDone(long lpId, long runNo, long stepId, LoadPlanRun.Status status, String returnCode, long iTxtMess, String executedSessKeywords) {
        PreparedStatement statement = null;
        try {
          // The placeholder replacement is applied twice, so both START_DATE and END_DATE use the
          // database's current date.
          OdiSQLTranslator query = new OdiSQLTranslator(SQL.replaceParamWithSubquery(SQL.replaceParamWithSubquery("INSERT INTO SNP_LPI_STEP_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,START_DATE,END_DATE,STATUS, RETURN_CODE,ERROR_MESSAGE,SESS_KEYWORDS) VALUES(:GLOBAL_ID, :I_LP_INST, :I_LP_STEP, :NB_RUN, :START_DATE, :END_DATE, :STATUS, :RETURN_CODE, :ERROR_MESSAGE, :SESS_KEYWORDS)", "START_DATE", this.getCurrentDateFunction()), "END_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          InputVariables params = new InputVariables();
          params.addVariable(new VariableValueImpl("GLOBAL_ID", Types.VARCHAR, UUID.randomUUID().toString()));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, status.toString()));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("RETURN_CODE", Types.VARCHAR, returnCode));  //$NON-NLS-1$
          // The error message is written as an empty string, not NULL, and the cache gets the same
          // "".
          params.addVariable(new VariableValueImpl("ERROR_MESSAGE", Types.CLOB, ""));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("SESS_KEYWORDS", Types.VARCHAR, executedSessKeywords));  //$NON-NLS-1$
          template.executeUpdate(query, params, statement );
          LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
          if (cachedRun != null) {
            cachedRun.updateStepStatusReturnMsg(stepId, -1, status, returnCode, "");   //$NON-NLS-1$
          }
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** record that a step (i.e. a scenario step) was already completed in a prior run so it is not run again
     *  @param lpId The load plan instance id
     *  @param runNo The run no which should already exist
     *  @param stepId The either the root serial step of step type name 
     *  @param sessNo The session no of previous run step execution
     *  @param status The current execution status of the step
     *  @param returnCode The return code (if any)
     *  @param iTxtMess Not used
     *  @param nbRow 
     *  @param nbIns
     *  @param nbUpd
     *  @param nbDel
     *  @param nbErr
     *  @param executedSessKeywords The keywords used to decide if the step was ran during recovery
     */
    void logScenarioStepAlreadyDone(long lpId, long runNo, long stepId, long sessNo, LoadPlanRun.Status status, String returnCode, long iTxtMess, long nbRow, long nbIns, long nbUpd, long nbDel, long nbErr, String executedSessKeywords) {
        PreparedStatement statement = null;
        try {
          OdiSQLTranslator query = new OdiSQLTranslator(SQL.replaceParamWithSubquery(SQL.replaceParamWithSubquery("INSERT INTO SNP_LPI_STEP_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,START_DATE,END_DATE,STATUS,RETURN_CODE,ERROR_MESSAGE,SESS_NO,NB_ROW,NB_INS,NB_UPD,NB_DEL,NB_ERR,SESS_KEYWORDS) VALUES(:GLOBAL_ID, :I_LP_INST, :I_LP_STEP, :NB_RUN, :START_DATE, :END_DATE, :STATUS, :RETURN_CODE, :ERROR_MESSAGE, :SESS_NO, :NB_ROW, :NB_INS, :NB_UPD, :NB_DEL, :NB_ERR, :SESS_KEYWORDS)", "START_DATE", this.getCurrentDateFunction()), "END_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          InputVariables params = new InputVariables();
          params.addVariable(new VariableValueImpl("GLOBAL_ID", Types.VARCHAR, UUID.randomUUID().toString()));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, status.toString()));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("RETURN_CODE", Types.VARCHAR, returnCode));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("ERROR_MESSAGE", Types.CLOB, ""));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("SESS_NO", Types.NUMERIC, sessNo));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_ROW", Types.NUMERIC, nbRow));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_INS", Types.NUMERIC, nbIns));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_UPD", Types.NUMERIC, nbUpd));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_DEL", Types.NUMERIC, nbDel));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_ERR", Types.NUMERIC, nbErr));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("SESS_KEYWORDS", Types.VARCHAR, executedSessKeywords));  //$NON-NLS-1$
          template.executeUpdate(query, params, statement );

          LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
          if (cachedRun != null) {
            cachedRun.updateStepStatusReturnMsg(stepId, -1, status, returnCode, "");   //$NON-NLS-1$
            cachedRun.updateStepSessionInfo(stepId, -1, sessNo, nbRow, nbIns, nbUpd, nbDel, nbErr);
          }

        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** log that a step type scenario just started executed 
     *  @param lpId The load plan instance id
     *  @param runNo The run no which should already exist
     *  @param stepId The either the root serial step of step type name 
     *  @param exPathId The step id of step causing an exeption
     *  @param sessNo The session no of the step execution
     */
    void logScenarioStepStarted(long lpId, long runNo, long stepId, long exPathId, long sessNo) {
        PreparedStatement statement = null;
        try {
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("SESS_NO", Types.NUMERIC, sessNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, "R"));  //$NON-NLS-1$  //$NON-NLS-2$
            OdiSQLTranslator query;
            if(exPathId < 0) {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_STEP_LOG SET STATUS= :STATUS,START_DATE= :START_DATE,SESS_NO=:SESS_NO WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP", "START_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
            } else {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("UPDATE SNP_LPI_EXC_LOG SET STATUS= :STATUS,START_DATE= :START_DATE,SESS_NO=:SESS_NO WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :EXCEPT_PATH_ID AND I_LP_STEP_EXCEPT = :I_LP_STEP", "START_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            template.executeUpdate(query, params, statement );

            LoadPlanRun cachedRun = getCachedLpRun(lpId, runNo);
            if (cachedRun != null) {
              // The session counters start at zero when the session starts;
              // updateSessionInformation fills them in later.
              cachedRun.updateStepSessionInfo(stepId, exPathId, sessNo, 0,0,0,0,0);
            }

        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** log that a scenario step is waiting to be executed
     *  @param lpId The load plan instance id
     *  @param runNo The run no which should already exist
     *  @param stepId The either the root serial step of step type name
     *  @param exPathId The id of execution path to insert 
     *  @param executedSessKeywords The keywords use at startup to decide if the step is ran during a recovery
     */
    void logScenarioStepProcessed(long lpId, long runNo, long stepId, long exPathId, String executedSessKeywords) {
        PreparedStatement statement = null;
        try {
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("GLOBAL_ID", Types.VARCHAR, UUID.randomUUID().toString()));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, runNo));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("SESS_KEYWORDS", Types.VARCHAR, executedSessKeywords));  //$NON-NLS-1$
            OdiSQLTranslator query;
            if(exPathId < 0) {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("INSERT INTO SNP_LPI_STEP_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,START_DATE,STATUS,SESS_KEYWORDS) VALUES(:GLOBAL_ID, :I_LP_INST, :I_LP_STEP, :NB_RUN, :START_DATE, 'W', :SESS_KEYWORDS)", "START_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
            } else {
              query = new OdiSQLTranslator(SQL.replaceParamWithSubquery("INSERT INTO SNP_LPI_EXC_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,I_LP_STEP_EXCEPT,START_DATE,STATUS,SESS_KEYWORDS) VALUES(:GLOBAL_ID, :I_LP_INST, :EXCEPT_PATH_ID, :NB_RUN, :I_LP_STEP, :START_DATE, 'W', :SESS_KEYWORDS)", "START_DATE", this.getCurrentDateFunction()));  //$NON-NLS-1$  //$NON-NLS-2$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            template.executeUpdate(query, params, statement );
        } catch(SQLException e) {
            handleSQLException(e,lpId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
    }

    /** Used to update the log of a variable list
     * @param lpInstId load plan instance id
     * @param stepId step id
     * @param exPathId Exception Path used starting the step
     * @param nbRun Run Number
     * @param varName Variable Name
     * @param startDate Start date of the variable refresh
     * @param endDate End date of the variable refresh
     * @param status The status of the variable refresh operation
     * @param returnCode The return code of the variable refresh operation
     * @param request The query string
     * @param txtMessage The error message (in the case the status is error)
     * @param value The value of the variable as a string
     * @param txtValue The value of the variable in long text format
     */
    void logVariableStep(long lpInstId, long stepId, long exPathId, long nbRun, String varName, Timestamp startDate, Timestamp endDate, LoadPlanRun.Status status, int returnCode, String request, String txtMessage, String value, String txtValue) {
        PreparedStatement statement = null;
        try {
            double duration = 0;
            if(startDate != null && endDate != null) {
              duration = ((double)endDate.getTime()-(double)startDate.getTime())/1000.00;
            }
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("GLOBAL_ID", Types.VARCHAR, UUID.randomUUID().toString()));  //$NON-NLS-1$
            VariableValueImpl paramInstId = new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpInstId);  //$NON-NLS-1$
            VariableValueImpl paramNbRun = new VariableValueImpl("NB_RUN", Types.NUMERIC, nbRun);  //$NON-NLS-1$
            VariableValueImpl paramStepId = new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId);  //$NON-NLS-1$
            VariableValueImpl paramVarName = new VariableValueImpl("VAR_NAME", Types.VARCHAR, varName);  //$NON-NLS-1$
            params.addVariable(paramInstId);
            params.addVariable(paramNbRun);
            params.addVariable(paramStepId);
            params.addVariable(paramVarName);
            params.addVariable(new VariableValueImpl("START_DATE", Types.TIMESTAMP, startDate));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("END_DATE", Types.TIMESTAMP, endDate));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("DURATION", Types.NUMERIC, duration));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("STATUS", Types.VARCHAR, status.toString()));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("RETURN_CODE", Types.VARCHAR, String.valueOf(returnCode)));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("ERROR_MESSAGE", Types.CLOB, txtMessage));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("VAR_VALUE", Types.VARCHAR, value));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("VAR_LONG_VALUE", Types.CLOB, txtValue));  //$NON-NLS-1$
            OdiSQLTranslator query = null;
            if(exPathId < 0) {
              query = new OdiSQLTranslator("INSERT INTO  SNP_LPI_VAR_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,VAR_NAME,START_DATE,END_DATE,DURATION,STATUS,RETURN_CODE,ERROR_MESSAGE,VAR_VALUE,VAR_LONG_VALUE) VALUES(:GLOBAL_ID, :I_LP_INST, :I_LP_STEP, :NB_RUN, :VAR_NAME, :START_DATE, :END_DATE, :DURATION, :STATUS, :RETURN_CODE, :ERROR_MESSAGE, :VAR_VALUE, :VAR_LONG_VALUE )");  //$NON-NLS-1$
            } else {
              query = new OdiSQLTranslator("INSERT INTO  SNP_LPI_EC_VAR_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,I_LP_STEP_EXCEPT,NB_RUN,VAR_NAME,START_DATE,END_DATE,DURATION,STATUS,RETURN_CODE,ERROR_MESSAGE,VAR_VALUE,VAR_LONG_VALUE) VALUES(:GLOBAL_ID, :I_LP_INST, :EXCEPT_PATH_ID, :I_LP_STEP, :NB_RUN, :VAR_NAME, :START_DATE, :END_DATE, :DURATION, :STATUS, :RETURN_CODE, :ERROR_MESSAGE, :VAR_VALUE, :VAR_LONG_VALUE )");  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            int updated = template.executeUpdate(query, params, statement );
            if(updated < 1) {
              throwDataConsistencyException("Could not log variable update for variable '" + varName + "' to value '" + value + "', long value '" + txtValue + "' for step with id '" + stepId + "' in load plan '" + lpInstId + "' for run '" + nbRun + "'." ,false,lpInstId,nbRun);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$  //$NON-NLS-9$
            }
            // Closing here leaves the finally block to close the statement a second time, which
            // JDBC allows as a no-op.
            statement.close();
        } catch (SQLException e) {
           handleSQLException(e,lpInstId);
        } finally {
            try {
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpInstId);
            }
        }
    }

    /** Used to update the log of a variable list, from the previous run
     * @param lpInstId load plan instance id
     * @param stepId step id
     * @param exPathId Exception Path used to start the stepId
     * @param nbRun Run Number
     * @param varName Variable Name
     */
    void logVariableStepFromPrevRun(long lpInstId, long stepId, long exPathId, long nbRun, String varName) {
        PreparedStatement statement = null;
        try {
          // The rows of the previous run (nbRun-1) are copied into this run, with NB_RUN+1
          // computed in SQL. Example: nbRun 5 reads run 4 and inserts rows as run 5. If no rows
          // are copied, a consistency exception is thrown.
          long prevRunNb = nbRun-1;
          InputVariables params = new InputVariables();
          params.addVariable(new VariableValueImpl("GLOBAL_ID", Types.VARCHAR, UUID.randomUUID().toString()));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpInstId));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, prevRunNb));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
          params.addVariable(new VariableValueImpl("VAR_NAME", Types.VARCHAR, varName));  //$NON-NLS-1$
          OdiSQLTranslator query = null;
          if(exPathId < 0) {
            query = new OdiSQLTranslator("INSERT INTO SNP_LPI_VAR_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN,VAR_NAME,START_DATE,END_DATE,DURATION,STATUS,RETURN_CODE,ERROR_MESSAGE,VAR_VALUE,VAR_LONG_VALUE)  SELECT :GLOBAL_ID,I_LP_INST,I_LP_STEP,NB_RUN+1,VAR_NAME,START_DATE,END_DATE,DURATION,STATUS,RETURN_CODE,ERROR_MESSAGE,VAR_VALUE,VAR_LONG_VALUE FROM SNP_LPI_VAR_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP AND VAR_NAME=:VAR_NAME");  //$NON-NLS-1$
          } else {
            query = new OdiSQLTranslator("INSERT INTO SNP_LPI_EC_VAR_LOG (GLOBAL_ID,I_LP_INST,I_LP_STEP,I_LP_STEP_EXCEPT,NB_RUN,VAR_NAME,START_DATE,END_DATE,DURATION,STATUS,RETURN_CODE,ERROR_MESSAGE,VAR_VALUE,VAR_LONG_VALUE)  SELECT :GLOBAL_ID,I_LP_INST,I_LP_STEP,I_LP_STEP_EXCEPT,NB_RUN+1,VAR_NAME,START_DATE,END_DATE,DURATION,STATUS,RETURN_CODE,ERROR_MESSAGE,VAR_VALUE,VAR_LONG_VALUE FROM SNP_LPI_EC_VAR_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP=:EXCEPT_PATH_ID AND I_LP_STEP_EXCEPT=:I_LP_STEP AND VAR_NAME=:VAR_NAME");  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
          }
          statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
          int updated = template.executeUpdate(query, params, statement );
          if(updated < 1) {
            throwDataConsistencyException("Could not log variable update for variable '" + varName + "' previous run '" + prevRunNb + "' of " + lpInstId ,false,lpInstId,nbRun);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
          }
          statement.close();
        } catch (SQLException e) {
          handleSQLException(e,lpInstId);
        } finally {
          try {
            if(statement != null) {
              statement.close();
            }
          } catch (SQLException e) {
            handleSQLException(e,lpInstId);
          }
        }
    }

    static class WrapperStep {
      LoadPlanInstance.Step _step;
      Long _parentId;
      Long _exceptionId;
      boolean _enabled;

      public WrapperStep(LoadPlanInstance.Step step, Long parentId, Long exceptionId, boolean enabled) {
        _step = step;
        _parentId = parentId;
        _exceptionId = exceptionId;
        _enabled = enabled;
      }
    }

    
    /** look for the list of variables of the scenario
     * @param lpId The load plan id number
     * @param runNo the load plan run number
     * @param scenName The scenario name
     * @param scenVersion The scenario version
     * @return The list of variables based on definitions in the scenario
     */
    List<LoadPlanInstance.Variable> getVariablesForScenario(long lpId, long runNo, String scenName, String scenVersion) {
      long scenId = odiRepUtil.getScenByCodeAndVersion(lpId, runNo, scenName, scenVersion).getScenNo().getLongValue();
      List<LoadPlanInstance.Variable> result = new ArrayList<LoadPlanInstance.Variable>(2);
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("SELECT VAR_NAME,VAR_DATATYPE FROM SNP_VAR_SCEN WHERE SCEN_NO= :SCEN_NO AND VAR_PARAM = '1'");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("SCEN_NO", Types.NUMERIC, scenId));  //$NON-NLS-1$
            rs = template.executeQuery(query, params, statement);
            while(rs.next()) {
                LoadPlanInstance.Variable newVar = new LoadPlanInstance.Variable();
                newVar.name = rs.getString("VAR_NAME");  //$NON-NLS-1$
                try {
                  newVar.dataType = LoadPlanInstance.Variable.DataType.forString(rs.getString("VAR_DATATYPE"));  //$NON-NLS-1$
                } catch(IllegalArgumentException iae) {
                  // even if a scenario has variables with unknown datatypes, we should be able to proceed
                  newVar.dataType = null;
                }
                result.add(newVar);
            }
        } catch(SQLException se) {
            handleSQLException(se,-1);
        } finally {
            try {
              if (rs != null) { rs.close(); }
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,-1);
            }
        }
        return result;
    }

    
    /** get the work repository used by this load plan processor
     * 
     * @return The name of the work repository
     */
    public String getWorkRepositoryName() {
        return this.odiInst.getWorkRepository().getName();
    }
    
    /** acquires the lock of a load plan instance
     *
     * @param lpId instance identifier of the load plan that needs to be locked
     */
    void acquireLock(long lpId) {
        PreparedStatement statement = null;
        try {
            // release any previously held lock and connections.
            this.releaseLockByRollback();
            loadPlanLock = getDBLock(lpId);
            // always acquire load plan lock on autocommit connections if lock is not requires a TX connection.
            if (!loadPlanLock.requiresTxConnection()) {
                this.doAcquireAutoCommitConnections();
                try {
                    loadPlanLock.lock(odiRepUtil.getDwgWorkRepConnection().getConnectConnection().getdBConnection());
                } catch (RuntimeException exp) {
                    // The field is cleared on failure, so a later releaseLock does not unlock a
                    // lock that was never taken.
                    this.loadPlanLock = null;
                    throw exp;
                }
            } else {
                // acquire TX connections and then autcommit connections
                this.doAcquireTxConnections();
                try {
                    loadPlanLock.lock(this.txWorkRepConnection);
                } catch (RuntimeException exp) {
                    this.loadPlanLock = null;
                    throw exp;
                }
                this.doAcquireAutoCommitConnections();
            }
            setCurrentDateSql(odiRepUtil.getSQLCurrentDateOnWork());
            setCurrentDateFunction(odiRepUtil.getCurrentDateFunctionOnWork());
        } finally {
            try {
                if(statement != null) {
                  statement.close();
                }
              } catch (SQLException e) {
                handleSQLException(e, lpId);
              }        
        }
    }

    /**
     * Every release step runs even if an earlier one fails. Only the last exception is rethrown;
     * earlier ones are lost. The autocommit transaction is always rolled back; only lockTx honours
     * pCommit.
     */
    private void releaseLock(boolean pCommit) {
        RuntimeException excToBeThrown = null;
        if (loadPlanLock != null) {
            try {
                loadPlanLock.unlock();
            } catch (RuntimeException e) {
                excToBeThrown = e;
            } finally {
                loadPlanLock = null;
            }
        }

        if (autoCommitTx != null) {
            try {
                commitOrRollbackTx(autoCommitTx,
                                   odiRepUtil.getDwgMasterRepConnection(),
                                   odiRepUtil.getDwgWorkRepConnection(),
                                   false);
            } catch (RuntimeException e) {
                excToBeThrown = e;
            } finally {
                autoCommitTx = null;
            }
        }
        
        if (lockTx != null) {
            try {
                commitOrRollbackTx(lockTx, 
                                   getTransactionalDwgMasterRepConnection(),
                                   getTransactionalDwgWorkRepConnection(),
                                   pCommit);
            } catch (RuntimeException e) {
                excToBeThrown = e;
            } finally {
                lockTx = null;
            }
        }
        if (excToBeThrown != null) {
            throw excToBeThrown;
        }
    }
    
    /** release the lock held on DB resources doing a commit
     * 
     */
    public void releaseLockByCommit() {
        releaseLock(true);
    }
    
    /** release the lock held on DB resources(basically to release resources) by using a rollback
     * 
     */
    public void releaseLockByRollback() {
        releaseLock(false);
    }
     
    /** acquire the autocommit connections.
     *
     */
    public void acquireAutoCommitConnections() {

        this.releaseLockByRollback();
        this.doAcquireAutoCommitConnections();
        setCurrentDateSql(odiRepUtil.getSQLCurrentDateOnWork());
        setCurrentDateFunction(odiRepUtil.getCurrentDateFunctionOnWork());

    }
    
    /** acquire the transactional connections.
     *
     */
    public void acquireTxConnections() {

        this.releaseLockByRollback();
        this.doAcquireTxConnections();
        setCurrentDateSql(OdiRepositoryUtil.getSQLCurrentDateOnWork(odiInst));
        setCurrentDateFunction(OdiRepositoryUtil.getCurrentDateFunctionOnWork(odiInst));
    }
    
    private void doAcquireAutoCommitConnections() {
        this.autoCommitTx = new LoadPlanTransaction(odiInst);
        // Autocommit connections are opened inside a transaction started with PROPAGATION_NOT_SUPPORTED.
        autoCommitTx.startTransaction(new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_NOT_SUPPORTED));
        
        DwgConnectConnection autoCommitMasterConn = 
            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection (odiInst.getMasterRepository(), true);
        DwgConnectConnection autoCommitWorkConn =
            DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection (autoCommitMasterConn, odiInst.getWorkRepository(), true);
        // The autocommit work connection becomes this instance's default connection and template,
        // and the OdiRepositoryUtil connections are set to it too. In the tx path, the tx
        // connection is used instead.
        this.setDwgWorkRepConnection(autoCommitWorkConn);
        odiRepUtil.setDwgMasterRepConnection(autoCommitMasterConn);
        odiRepUtil.setDwgWorkRepConnection(autoCommitWorkConn);
        // disable connection retry for the auto-commit connection
        this.disableConnnRetry(autoCommitWorkConn);
        this.template = JDBCTemplate.createJDBCTemplate(autoCommitWorkConn.getConnectConnection().getdBConnection());
        {
            Authentication auth = odiInst.getSecurityManager().getCurrentAuthentication();
            DwgSecurityManager securityToken = null;
            if (auth != null) {
                securityToken = ((InternalAuthentication)auth).getDwgSecurityManager();
            } else {
                // An authenticated user is required. Without one, no connection is usable and the
                // call fails.
                throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_NO_AUTHENTICATION_IS_SET);
            }
            odiRepUtil.setSecurityToken(securityToken);
        }
    }
    
    private void doAcquireTxConnections() {
        this.lockTx = new LoadPlanTransaction(odiInst);
        this.lockTx.startTransaction();
        DwgConnectConnection txMasterConnection = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection (odiInst.getMasterRepository(), false);
        DwgConnectConnection txWorkConnection = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection (txMasterConnection, odiInst.getWorkRepository(), false);
        this.setTransactionalDwgWorkRepConnection(txWorkConnection);
        this.setTransactionalDwgMasterRepConnection(txMasterConnection);
        this.setDwgWorkRepConnection(txWorkConnection);
        {
            Authentication auth = odiInst.getSecurityManager().getCurrentAuthentication();
            DwgSecurityManager securityToken = null;
            if (auth!=null) {
                securityToken = ((InternalAuthentication) auth).getDwgSecurityManager();
            } else {
                throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_NO_AUTHENTICATION_IS_SET);
            }
            this.setSecurityToken(securityToken);
        }
    }
    
    private void disableConnnRetry(DwgConnectConnection pWorkRepository) {
        if (pWorkRepository.getConnectConnection().getdBConnection() instanceof AgentDataSourceCreatorConfig.ConnectionRetryProxy) {
            AgentDataSourceCreatorConfig.ConnectionRetryProxy connProxy = (AgentDataSourceCreatorConfig.ConnectionRetryProxy)pWorkRepository.getConnectConnection().getdBConnection();
            connProxy.setConnectionRetryEnabled(false);
        }
    }

    static final class SessionAndAgent {
        public long sessionId;
        public String executingAgent;
        public String agentUrl;
        public long stepId;
        public long exPathId;

        @Override
        public String toString() {
            return new StringBuilder().append(String.valueOf(stepId)).append('(').append("sess=").append(sessionId).append(')').toString();
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) { return true; }
            if(!(obj instanceof SessionAndAgent)) { return false; }
            if(obj == null) { return false; }
            SessionAndAgent sessAndAgent = (SessionAndAgent)obj;
            // executingAgent must be non-null in this, or equals throws. agentUrl is not compared,
            // and hashCode is not overridden.
            return sessionId == sessAndAgent.sessionId && stepId == sessAndAgent.stepId && exPathId == sessAndAgent.exPathId && executingAgent.equals(sessAndAgent.executingAgent);
        }
    }
    
    /** used to return the list of session ids and the list of step ids currently launched in load plan instance run
     * 
     * @param lpId The load plan instance id
     * @param nbRun The run number
     * @param sessions
     */
    void getRunningSessionsListWithStepIds(long lpId, long nbRun, List<SessionAndAgent>[] sessions, Set<Long> filterStepId, Long filterExPathId) {
        List<SessionAndAgent> result = new ArrayList<SessionAndAgent>();
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("SELECT SNP_SESSION.SESS_NO,SNP_SESSION.AGENT_NAME,SNP_LPI_STEP_LOG.I_LP_STEP FROM SNP_LPI_STEP_LOG INNER JOIN SNP_SESSION ON SNP_LPI_STEP_LOG.SESS_NO = SNP_SESSION.SESS_NO WHERE SNP_LPI_STEP_LOG.I_LP_INST = :I_LP_INST AND SNP_LPI_STEP_LOG.NB_RUN = :NB_RUN AND SNP_LPI_STEP_LOG.STATUS = 'R' ");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, nbRun));  //$NON-NLS-1$
            rs = template.executeQuery(query, params, statement);
            while(rs.next()) {
              long stepId = rs.getLong("I_LP_STEP");
              // With both filters set, plain step logs are all skipped; only exception-path
              // sessions can match.
              if (filterStepId != null) {
                if (filterExPathId == null) {
                  if (!filterStepId.contains(stepId)) { continue; } 
                } else {
                  continue;
                }
              }
              SessionAndAgent sa = new SessionAndAgent();
              sa.sessionId     = rs.getLong("SESS_NO");  //$NON-NLS-1$
              sa.executingAgent = rs.getString("AGENT_NAME");  //$NON-NLS-1$
              sa.stepId = stepId;
              sa.exPathId = -1;
              result.add(sa);
            }
            rs.close();
            statement.close();

            query = new OdiSQLTranslator("SELECT SNP_SESSION.SESS_NO,SNP_SESSION.AGENT_NAME,SNP_LPI_EXC_LOG.I_LP_STEP,SNP_LPI_EXC_LOG.I_LP_STEP_EXCEPT FROM SNP_LPI_EXC_LOG INNER JOIN SNP_SESSION ON SNP_LPI_EXC_LOG.SESS_NO = SNP_SESSION.SESS_NO WHERE SNP_LPI_EXC_LOG.I_LP_INST = :I_LP_INST AND SNP_LPI_EXC_LOG.NB_RUN = :NB_RUN AND SNP_LPI_EXC_LOG.STATUS = 'R' ");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            rs = template.executeQuery(query, params, statement);
            while(rs.next()) { 
                 long stepId = rs.getLong("I_LP_STEP_EXCEPT");
                 long exPathId = rs.getLong("I_LP_STEP");
                  if (filterStepId != null) {
                     if (filterExPathId == null) {
                       // without an exception path filter, exception sessions are filtered on their exception path
                       if (!filterStepId.contains(exPathId)) { continue; } 
                     } else {
                       if (!filterExPathId.equals(exPathId) || !filterStepId.contains(stepId)) { continue; } 
                     }
                  }
                  SessionAndAgent sa = new SessionAndAgent();
                  sa.sessionId     = rs.getLong("SESS_NO");
                  sa.executingAgent = rs.getString("AGENT_NAME");                 
                  sa.stepId = stepId;
                  sa.exPathId = exPathId;
                  result.add(sa);
            }
        } catch(SQLException se) {
            handleSQLException(se,lpId);
        } finally {
            try {
              if (rs != null) { rs.close(); }
              if(statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,lpId);
            }
        }
        
        // Each agent's URL is looked up once and reused for all of that agent's sessions.
        HashMap<String, String> agentUrls = new LinkedHashMap<String, String>();
        for(SessionAndAgent session : result) {
            String url = agentUrls.get(session.executingAgent);
            if (url == null) {
              url = odiRepUtil.getAgentUrl(session.executingAgent);  
              agentUrls.put(session.executingAgent, url);
            }
            session.agentUrl = url;
        }
        // The list is returned through sessions[0]; the array must hold at least one slot.
        sessions[0] = result;
    }

    /** load the status of a list of load plan instance runs
     * 
     * @param lpInstIds list of load plan instance ids
     * @param runNbs list of load plan run numbers
     * @param result the resulting statuses of the load plan instance runs
     */
    void getLoadPlanStatusList(List<Long> lpInstIds, List<Long> runNbs, List<LoadPlanProcessor.LPStatus> result) {
        // Only the first min(lpInstIds, runNbs) pairs are read. A missing run throws
        // OdiAgentException, and result keeps the statuses already added.
        int n = lpInstIds.size();
        if(n > runNbs.size()) {
            n = runNbs.size();
        }
        PreparedStatement statement = null;
        ResultSet rs = null;
        long lpId = 0;
        try {
            OdiSQLTranslator query = new OdiSQLTranslator("SELECT STATUS,RETURN_CODE,ERROR_MESSAGE,END_DATE,START_DATE FROM SNP_LPI_RUN WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN");  //$NON-NLS-1$
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            for(int i = 0;i < n;i++) {
                lpId = lpInstIds.get(i);
                LoadPlanProcessor.LPStatus status = new LoadPlanProcessor.LPStatus();
                status.loadPlanInstanceId = lpId;
                status.loadPlanRunNumber  = runNbs.get(i);
                InputVariables params = new InputVariables();
                params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
                params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, status.loadPlanRunNumber));  //$NON-NLS-1$
                rs = template.executeQuery(query, params, statement);
                if(!rs.next()) {
                    throw new OdiAgentException(AgentExceptionKey.ODI_LOADPLAN_INSTANCE_RUN_DOESNT_EXIST,String.valueOf(lpId),String.valueOf(status.loadPlanRunNumber),odiInst.getWorkRepository().getName());
                }
                status.loadPlanStatus = rs.getString("STATUS");  //$NON-NLS-1$
                status.returnCode   = rs.getString("RETURN_CODE");  //$NON-NLS-1$
                status.message      = rs.getString("ERROR_MESSAGE");  //$NON-NLS-1$
                // An absent date is reported as -1, not 0.
                status.endDate      = rs.getTimestamp("END_DATE")  != null?rs.getTimestamp("END_DATE").getTime():-1;  //$NON-NLS-1$  //$NON-NLS-2$
                status.beginDate    = rs.getTimestamp("START_DATE")!= null?rs.getTimestamp("START_DATE").getTime():-1;  //$NON-NLS-1$  //$NON-NLS-2$
                result.add(status);
            }
        } catch(SQLException se) {
          handleSQLException(se,lpId);
        } finally {
          try {
            if (rs != null) { rs.close(); }
            if(statement != null) {
              statement.close();
            }
          } catch (SQLException e) {
            handleSQLException(e,lpId);
          }
        }
    }

    /** gets the status of a load plan step
     * 
     * @param lpId LoadPlan Instance Identifier
     * @param nbRun Run Number
     * @param stepId Step Identifier
     * @param exPathId Exception Path Identifier
     * @return Step Status
     */
    LoadPlanRun.Status getStepStatus(long lpId, long nbRun, long stepId, long exPathId) {
      String status = getStepInfo("STATUS", lpId, nbRun, stepId, exPathId);
      // A null status means no log row exists for this step.
      return status == null?null:LoadPlanRun.Status.forString(status);
    }
    
    /** gets the message from a step
     * 
     * @param lpId LoadPlan Instance Identifier
     * @param nbRun Run Number
     * @param stepId Step Identifier
     * @param exPathId Exception Path Identifier
     * @return Error message of the Step
     */
    String getStepMessage(long lpId, long nbRun, long stepId, long exPathId) {
      return getStepInfo("ERROR_MESSAGE", lpId, nbRun, stepId, exPathId);
    }
    
    /** gets a field of the log of a load plan step
     * 
     * @param fieldName The name of the field to read
     * @param lpId LoadPlan Instance Identifier
     * @param nbRun Run Number
     * @param stepId Step Identifier
     * @param exPathId Exception Path Identifier
     * @return The field value
     */
    private String getStepInfo(String fieldName, long lpId, long nbRun, long stepId, long exPathId) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        String result = null;
        try {
            InputVariables params = new InputVariables();
            params.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("NB_RUN", Types.NUMERIC, nbRun));  //$NON-NLS-1$
            params.addVariable(new VariableValueImpl("I_LP_STEP", Types.NUMERIC, stepId));  //$NON-NLS-1$
            OdiSQLTranslator query;
            if(exPathId < 0) {
              query = new OdiSQLTranslator("SELECT STATUS,ERROR_MESSAGE FROM SNP_LPI_STEP_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :I_LP_STEP"); //$NON-NLS-1$
            } else {
              query = new OdiSQLTranslator("SELECT STATUS,ERROR_MESSAGE FROM SNP_LPI_EXC_LOG WHERE I_LP_INST = :I_LP_INST AND NB_RUN = :NB_RUN AND I_LP_STEP = :EXCEPT_PATH_ID AND I_LP_STEP_EXCEPT = :I_LP_STEP");  //$NON-NLS-1$
              params.addVariable(new VariableValueImpl("EXCEPT_PATH_ID", Types.NUMERIC, exPathId));  //$NON-NLS-1$
            }
            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
            rs = template.executeQuery(query, params, statement);
            if(rs.next()) {
                result = rs.getString(fieldName);
            }
        } catch(SQLException se) {
            handleSQLException(se,lpId);
        } finally {
          try {
            if (rs != null) { rs.close(); }
            if(statement != null) {
              statement.close();
            }
          } catch (SQLException e) {
            handleSQLException(e,lpId);
          }
        }
        return result;
    }
    
    void setCurrentDateSql(String sql) {
      this.currentDateSql = sql;
    }
    
    void setCurrentDateFunction(String function) {
      // The function is wrapped in parentheses so it can be placed safely where a bind placeholder
      // stood.
      this.currentDateFunction = '('+function+')';
    }
    
    /** retrieve scenario session Id which is executed by the step defined by scenario name, version and lp summary
     * 
     * @param scenName scenario name
     * @param scenVersion scenario version
     * @param lpSummaryString LPSummary which run the scenario
     * @return The Session Identifier
     */
    public Long getSessNoOfScenStepLaunched(String scenName, String scenVersion, String lpSummaryString) {
	        PreparedStatement statement = null;
	        ResultSet rs = null;
	        Long sessionId = null;
	        try {
	            
	            OdiSQLTranslator query = new OdiSQLTranslator("select SESS.SESS_NO from SNP_SESSION SESS " + 
	            		" inner join SNP_SB SB on SESS.SB_NO = SB.SB_NO" +
	            		" inner join SNP_PARAM_SESS SESS_PARAMS on SESS.SESS_NO = SESS_PARAMS.SESS_NO" +
	            		" where SB.SCEN_NAME = :SCEN_NAME and SB.SCEN_VERSION = :SCEN_VERSION and SESS_PARAMS.PARAM_NAME = :PARAM_NAME and SESS_PARAMS.PARAM_VALUE = :PARAM_VALUE");  //$NON-NLS-1$
	            statement = this.workRepConnection.prepareStatement(query.getJdbcSql());
	            InputVariables param = new InputVariables();
	            param.addVariable(new VariableValueImpl("SCEN_NAME", Types.VARCHAR, scenName));  //$NON-NLS-1$
	            param.addVariable(new VariableValueImpl("SCEN_VERSION", Types.NUMERIC, scenVersion));  //$NON-NLS-1$
	            param.addVariable(new VariableValueImpl("PARAM_NAME", Types.VARCHAR, "LoadPlanSummary"));  //$NON-NLS-1$  //$NON-NLS-2$
	            param.addVariable(new VariableValueImpl("PARAM_VALUE", Types.VARCHAR, lpSummaryString));  //$NON-NLS-1$
	            rs = template.executeQuery(query, param, statement);
	            if(rs.next()) {
	                long sessNo     = rs.getLong("SESS_NO");  //$NON-NLS-1$
	                sessionId = new Long(sessNo);
	            }
	        } catch(SQLException e) {
	            handleSQLException(e,-1);
	        } finally {
		          try {
		            if (rs != null) { rs.close(); }
		            if(statement != null) {
		              statement.close();
		            }
		          } catch (SQLException e) {
		            handleSQLException(e,-1);
		          }
		        }
	        return sessionId;
    }    

    
    
    /** gets the SQL statement returning the current date
     * 
     * @return The SQL statement
     */
    private String getCurrentDateSql() {
        return currentDateSql;
    }

    private String getCurrentDateFunction() {
        return currentDateFunction;
    }

    
    /** gets current date of the work repository database
     * 
     * @return The current Date
     */
    Timestamp executeCurrentDateSql() {
        PreparedStatement statement = null;
        ResultSet rs = null;
        Timestamp result = null;
        try {
          statement = this.workRepConnection.prepareStatement(getCurrentDateSql());
          rs = template.executeQuery(statement);
          // If several rows come back, the last one wins. If there are none, null is returned.
          while (rs.next()) {
            result = rs.getTimestamp(1);
          }
        } catch(SQLException se) {
            handleSQLException(se,-1);
        } finally {
            try {
              if (rs != null) { rs.close(); }
              if (statement != null) {
                statement.close();
              }
            } catch (SQLException e) {
              handleSQLException(e,-1);
            }
          }
        return result;
    }
    
    /** specialized code for SQL Exception
     * 
     * @param se The SQLException or one of its subclasses
     * @param lpInstanceId Load plan instance Id involved in the exception
     */
    private void handleSQLException(SQLException se, long lpInstanceId) {
      // This always throws. Callers may rely on that after it returns, for example to return a
      // default value.
      RepositoryAccessException ex = 
        new RepositoryAccessException(AgentExceptionKey.AGENT_LOADPLAN_SQL_EXCEPTION,se,this.connName,String.valueOf(lpInstanceId),se.getMessage());
      AgentTracker.reportAgent(ex);
      throw ex;
    }

    /** throw a consistency exception
     * 
     * @param exceptionMessage The error message
     * @param inInstDefinition True if this relates to the load plan instance definition, false for the run state
     * @param lpInstanceId The load plan instance id
     * @param run The load plan run
     */
    private void throwDataConsistencyException(String exceptionMessage, boolean inInstDefinition, long lpInstanceId, long run) {
      // This always throws. An instance definition error and a run state error use different
      // message keys; run state messages also carry the run number.
      RepositoryDataConsistencyException ex;
      if(inInstDefinition) {
        ex = new RepositoryDataConsistencyException(AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_DEFINITION,String.valueOf(lpInstanceId),exceptionMessage);
      } else {
        ex = new RepositoryDataConsistencyException(AgentExceptionKey.AGENT_LOADPLAN_RUN_STATE,String.valueOf(lpInstanceId),String.valueOf(run),exceptionMessage);
      }
      AgentTracker.reportAgent(ex);
      throw ex;
    }

    /** get the DB lock of a load plan instance given its lpId.
     * @param pLpId
     * @return lock
     */
    private IDBLock getDBLock(long pLpId) {
        // The lock is named per instance, so different load plan instances never contend for the
        // same lock.
        IVariableValue[] params = new IVariableValue[] {new VariableValueImpl("I_LP_INST", Types.VARCHAR, String.valueOf(pLpId))};  // $NON-NLS-1$
        return InternalAgentUtils.getDBLock(odiInst,LoadPlanInstance.class.getName() + "_" + pLpId,"UPDATE SNP_LOCK SET LOCK_NAME = 'LoadPlan' WHERE LOCK_ID = :I_LP_INST",params,this.sessInfo);  // $NON-NLS-1$//$NON-NLS-2$
    }

    public static void testConnection(Connection connection, boolean master)
    {
       String sql = null;
       if (master) {
     	  sql = "select * from SNP_LOC_REP";
       } else {
     	  sql = "select * from SNP_LOC_REPW";
       }
         
       PreparedStatement stmt = null;
       ResultSet rs = null;
       
       try {
           
           stmt = connection.prepareStatement(sql);
           rs = stmt.executeQuery();
           
           rs.next();
           
       } catch (SQLException e) {
           e.printStackTrace();
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           
           if (rs != null) {
               try {
                   
                   rs.close();
               } catch (SQLException ignore) {}
           }
           
           if (stmt != null) {
               try {
                   stmt.close();
               } catch (SQLException ignore) {}
           }
       }
   }

    public static String getLPInstKeywords(Connection connection, Long lpId) {
    	String keywords = null;
    	String sql = "select sess_keywords from SNP_LP_INST where I_LP_INST = :I_LP_INST";  //$NON-NLS-1$
    	PreparedStatement statement = null;
    	ResultSet rs = null;
    	try {
    		OdiSQLTranslator query = new OdiSQLTranslator(sql);
    		statement = connection.prepareStatement(query.getJdbcSql());
    		JDBCTemplate template = JDBCTemplate.createJDBCTemplate(connection);
    		InputVariables param = new InputVariables();
            param.addVariable(new VariableValueImpl("I_LP_INST", Types.NUMERIC, lpId));  //$NON-NLS-1$
    		
    		rs = template.executeQuery(query, param, statement);
    		while (rs.next()) {
    			keywords = rs.getString(1);
    		}
    	}
    	catch (SQLException e) {
        	throw new OdiRuntimeException(e);
        }
        finally {
        	try {            
	            if (rs != null) {
	                rs.close();
	            }
	            if (statement != null) {
	            	statement.close();
	            }
        	}
        	catch (SQLException e) {
        		throw new OdiRuntimeException(e);
        	}
        }
    	return keywords;
    }
    
    public static String getLPKeywords(Connection connection, String loadPlanName) {
    	String keywords = null;
    	String sql = "select sess_keywords from SNP_LOAD_PLAN where LOAD_PLAN_NAME = :LOAD_PLAN_NAME";  //$NON-NLS-1$
    	PreparedStatement statement = null;
    	ResultSet rs = null;
    	try {
    		OdiSQLTranslator query = new OdiSQLTranslator(sql);
    		statement = connection.prepareStatement(query.getJdbcSql());
    		JDBCTemplate template = JDBCTemplate.createJDBCTemplate(connection);
    		InputVariables param = new InputVariables();
            param.addVariable(new VariableValueImpl("LOAD_PLAN_NAME", Types.VARCHAR, loadPlanName));  //$NON-NLS-1$
    		
    		rs = template.executeQuery(query, param, statement);
    		while (rs.next()) {
    			keywords = rs.getString(1);
    		}
    	}
    	catch (SQLException e) {
        	throw new OdiRuntimeException(e);
        }
        finally {
        	try {            
	            if (rs != null) {
	                rs.close();
	            }
	            if (statement != null) {
	            	statement.close();
	            }
        	}
        	catch (SQLException e) {
        		throw new OdiRuntimeException(e);
        	}
        }
    	return keywords;
    }
    
    public String getRACNodeInstanceName(Connection conn) {
      String sql = "SELECT sys_context('USERENV', 'INSTANCE_NAME') FROM dual";
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String instanceName = null;
      
      try {
	      stmt = conn.prepareStatement(sql);
	      rs = stmt.executeQuery();
	      while (rs.next()) {
	    	  instanceName = rs.getString(1);
	      }
      }
      catch (SQLException e) {
    	  throw new OdiRuntimeException(e);
      }
      finally {
    	  // The statement is closed before its result set. Errors from either close are ignored.
    	  if (stmt != null) {
    		  try {
				stmt.close();
			} catch (SQLException ignore) {
				
			}
    	  }
    	  if (rs != null) {
    		  try {
				rs.close();
			} catch (SQLException ignore) {
				
			}
    	  }
      }
      return instanceName;
    }
    
    /* Disconnects the given DwgConnectConnections and either
     * rolls back or commits the transaction 
     * 
     */ 
    private void commitOrRollbackTx (LoadPlanTransaction pTrans, 
                                     DwgConnectConnection pDwgMasConn,
                                     DwgConnectConnection pDwgWorkConn,
                                     boolean pCommit) {
        // The connections are disconnected before the commit or rollback. The transaction object,
        // not the connection, is what completes the work.
        if (pDwgMasConn != null) {
            pDwgMasConn.getConnectConnection().disconnect();
        }
        if (pDwgWorkConn != null) {
            pDwgWorkConn.getConnectConnection().disconnect();
        }

        if (pCommit) {
            pTrans.commitTransactionIfExists();
        } else {
            pTrans.rollbackTransactionIfExists();
        }
    }

    /** add RunAs, RequestId, LPSessions,  to pInvocationProperties as needed 
     * 
     * @param pInvocationProperties
     * @param lpId
     * @param runNo
     * 
     * @return a Properties object containing all parameters
     */
    public Properties augmentInvocationProperties (Properties pInvocationProperties, long lpId, long runNo) {
       Properties invocationProperties = pInvocationProperties;
       if (invocationProperties == null) {
           invocationProperties = new Properties();
       }
       // Only the EssRequestId, EssRunAsUser, EssSubmitter and LoadPlan_Sessions parameters are
       // copied, and only when they are present. Any failure is logged, and the properties are
       // returned as far as they were filled. The caller's object is changed in place when it is
       // non-null.
       try {
           new DwgObjectTemplate(odiInst.getMasterRepository(), odiInst.getWorkRepository(), odiInst.getSecurityManager()).
               execute(new IWorkRepositoryDwgObjectCallback() {
                   
                   long lpId;
                   long runNo;
                   Properties invocationProperties;
                   
                   // The values are passed into the anonymous callback through setArgs, and
                   // setArgs returns the callback itself.
                   IWorkRepositoryDwgObjectCallback setArgs(long lpId, long runNo, Properties invocationProperties) {
                       this.lpId = lpId;
                       this.runNo = runNo;
                       this.invocationProperties = invocationProperties;
                       return this;
                   }
                   
                   @Override
                   public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                       try {
                           SnpsParam[] paramSessKeyRequestNumber = {
                               new SnpsParam (new DbInt(this.lpId, false), Types.NUMERIC, "I_LP_INST"),  // '$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                               new SnpsParam (new DbInt(this.runNo, false), Types.NUMERIC, "NB_RUN"),  // '$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                           };          
                           Vector<SnpParamLpiRun> paramRequestNumber = 
                               SnpParamLpiRun.getObjectLst (paramSessKeyRequestNumber, pWorkRepository, pMasterRepository, pSecurityToken, "I_LP_INST=:I_LP_INST and NB_RUN=:NB_RUN");  // '$NON-NLS-1$              

                           String essRequestId = null;
                           String essRunAsUser = null;
                           String essSubmitter = null;
                           String loadplanSessions = null;

                           for (SnpParamLpiRun p : paramRequestNumber) {
                               if ("EssRequestId".equals(p.getParamName())) {  //$NON-NLS-1$
                                   essRequestId = p.getParamValue();
                               } else if ("EssRunAsUser".equals(p.getParamName())) {  //$NON-NLS-1$
                                   essRunAsUser = p.getParamValue();
                               } else if ("EssSubmitter".equals(p.getParamName())) {  //$NON-NLS-1$
                                   essSubmitter = p.getParamValue();
                               } else if ("LoadPlan_Sessions".equals(p.getParamName())) {  //$NON-NLS-1$
                            	   loadplanSessions = p.getParamValue();
                               }
                           }

                           if (essRequestId != null) {
                               this.invocationProperties.put("EssRequestId", essRequestId);  //$NON-NLS-1$
                           }


                           if (essRunAsUser != null) {
                               this.invocationProperties.put("EssRunAsUser", essRunAsUser);  //$NON-NLS-1$
                           }


                           if (essSubmitter != null) {
                               this.invocationProperties.put("EssSubmitter", essSubmitter);  //$NON-NLS-1$
                           }

                           if (loadplanSessions != null) {
                               this.invocationProperties.put("LoadPlan_Sessions", loadplanSessions);  //$NON-NLS-1$
                           }

                       } catch (Exception e) {
                           AgentLogger.log(Level.WARNING, LoggerUtils.getNonNullExceptionMessage(e), e);
                       }
                       return null;
                   }
               }.setArgs(lpId, runNo, invocationProperties));
       } catch (Exception e) {
           AgentLogger.log(Level.SEVERE, LoggerUtils.getNonNullExceptionMessage(e), e);
       }
       return invocationProperties;
    }
}
