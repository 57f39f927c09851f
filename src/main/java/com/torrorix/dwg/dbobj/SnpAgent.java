package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Physical agent of the topology: one row of SNP_AGENT in the master repository, identified by I_AGENT.
 * Holds where the agent listens, its session and thread limits and, for an external engine, its Hadoop log settings.
 */
public class SnpAgent extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt IAgent;
  private String AgentName;
  private String GlobalId;
  private String Protocol;
  private String HostName;
  private DbInt HostPort;
  private String ApplicationName;
  private DbInt MaxSess;
  private DbInt MaxThread;
  private DbInt MaxThreadsSess;
  private DbInt SbCacheMaxEntries;
  private DbInt SbCacheMaxIdleTime;
  private String SchedCleanupHh;
  private String SchedCleanupMm;
  private String EngineType;
  /**
   * This is the key of the parent SnpConnect row that getLinkAgentConnect looks up.
   */
  private DbInt IConnect;
  private String HadoopLogLifespan;
  private String HadoopLogPollFrequency;
  private String HadoopLogSchedFrequency;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  //Constructors
  public SnpAgent(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_AGENT where I_AGENT=:I_AGENT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The parameter is named I_AGENT to match the bind in getDeleteOrders.
    res.addElement(new SnpsParam(this.IAgent, Types.NUMERIC, "I_AGENT"));
    return res;
  }

  /**
   * Returns the AgentName field (column AGENT_NAME).
   */
  public String getAgentName() throws SecurityAccessException
  {
    getterSecurityControl();
    return AgentName;
  }

  /**
   * Returns the EngineType field (column ENGINE_TYPE).
   */
  public String getEngineType() throws SecurityAccessException
  {
    getterSecurityControl();
    return EngineType;
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the HadoopLogLifespan field (column HADOOP_LOG_LIFESPAN).
   */
  public String getHadoopLogLifespan() throws SecurityAccessException
  {
    getterSecurityControl();
    return HadoopLogLifespan;
  }

  /**
   * Returns the HadoopLogPollFrequency field (column HADOOP_LOG_POLL_FREQUENCY).
   */
  public String getHadoopLogPollFrequency() throws SecurityAccessException
  {
    getterSecurityControl();
    return HadoopLogPollFrequency;
  }

  /**
   * Returns the HadoopLogSchedFrequency field (column HADOOP_LOG_SCHED_FREQUENCY).
   */
  public String getHadoopLogSchedFrequency() throws SecurityAccessException
  {
    getterSecurityControl();
    return HadoopLogSchedFrequency;
  }

  /**
   * Returns the HostPort field (column HOST_PORT).
   */
  public DbInt getHostPort() throws SecurityAccessException
  {
    getterSecurityControl();
    return HostPort;
  }

  /**
   * Returns the IAgent field (column I_AGENT).
   */
  public DbInt getIAgent() throws SecurityAccessException
  {
    getterSecurityControl();
    return IAgent;
  }

  /**
   * Returns the MaxSess field (column MAX_SESS).
   */
  public DbInt getMaxSess() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxSess;
  }

  /**
   * Returns the MaxThread field (column MAX_THREAD).
   */
  public DbInt getMaxThread() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxThread;
  }

  /**
   * Returns the MaxThreadsSess field (column MAX_THREADS_SESS).
   */
  public DbInt getMaxThreadsSess() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxThreadsSess;
  }

  /**
   * Returns the SbCacheMaxEntries field (column SB_CACHE_MAX_ENTRIES).
   */
  public DbInt getSbCacheMaxEntries() throws SecurityAccessException
  {
    getterSecurityControl();
    return SbCacheMaxEntries;
  }

  /**
   * Returns the SbCacheMaxIdleTime field (column SB_CACHE_MAX_IDLE_TIME).
   */
  public DbInt getSbCacheMaxIdleTime() throws SecurityAccessException
  {
    getterSecurityControl();
    return SbCacheMaxIdleTime;
  }

  /**
   * Returns the SchedCleanupHh field (column SCHED_CLEANUP_HH).
   */
  public String getSchedCleanupHh() throws SecurityAccessException
  {
    getterSecurityControl();
    return SchedCleanupHh;
  }

  /**
   * Returns the SchedCleanupMm field (column SCHED_CLEANUP_MM).
   */
  public String getSchedCleanupMm() throws SecurityAccessException
  {
    getterSecurityControl();
    return SchedCleanupMm;
  }

  /**
   * Reads the object identified by the given parameters (I_AGENT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpAgent objres = new SnpAgent(pSecurityToken);
    // This is a master-repository object, so pRepositoryConnection is never used. The object's
    // repository connection is the security connection, and insertAction, updateAction, refresh
    // and the parent link run through it.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpAgent.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally, so it is released when the not-found exception is thrown
      // too.
      qry_work.close();
    }
    // The guard keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpAgent.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_AGENT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_AGENT.I_AGENT, SNP_AGENT.AGENT_NAME, SNP_AGENT.GLOBAL_ID, SNP_AGENT.PROTOCOL, SNP_AGENT.HOST_NAME, SNP_AGENT.HOST_PORT, SNP_AGENT.APPLICATION_NAME, SNP_AGENT.MAX_SESS, SNP_AGENT.MAX_THREAD, SNP_AGENT.MAX_THREADS_SESS, SNP_AGENT.SB_CACHE_MAX_ENTRIES, SNP_AGENT.SB_CACHE_MAX_IDLE_TIME, SNP_AGENT.SCHED_CLEANUP_HH, SNP_AGENT.SCHED_CLEANUP_MM, SNP_AGENT.ENGINE_TYPE, SNP_AGENT.I_CONNECT, SNP_AGENT.HADOOP_LOG_LIFESPAN, SNP_AGENT.HADOOP_LOG_POLL_FREQUENCY, SNP_AGENT.HADOOP_LOG_SCHED_FREQUENCY, SNP_AGENT.FIRST_USER, SNP_AGENT.LAST_USER, SNP_AGENT.FIRST_DATE, SNP_AGENT.LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_AGENT=:I_AGENT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull() must directly follow its getLong, since it reports on the last column read;
    // this holds for every DbInt column below. A NULL column gives a DbInt flagged null with value
    // 0.
    this.IAgent = new DbInt(pResultSet.getLong("I_AGENT"), pResultSet.wasNull());
    this.AgentName = pResultSet.getString("AGENT_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.Protocol = pResultSet.getString("PROTOCOL");
    this.HostName = pResultSet.getString("HOST_NAME");
    this.HostPort = new DbInt(pResultSet.getLong("HOST_PORT"), pResultSet.wasNull());
    this.ApplicationName = pResultSet.getString("APPLICATION_NAME");
    this.MaxSess = new DbInt(pResultSet.getLong("MAX_SESS"), pResultSet.wasNull());
    this.MaxThread = new DbInt(pResultSet.getLong("MAX_THREAD"), pResultSet.wasNull());
    this.MaxThreadsSess = new DbInt(pResultSet.getLong("MAX_THREADS_SESS"), pResultSet.wasNull());
    this.SbCacheMaxEntries = new DbInt(pResultSet.getLong("SB_CACHE_MAX_ENTRIES"), pResultSet.wasNull());
    this.SbCacheMaxIdleTime = new DbInt(pResultSet.getLong("SB_CACHE_MAX_IDLE_TIME"), pResultSet.wasNull());
    this.SchedCleanupHh = pResultSet.getString("SCHED_CLEANUP_HH");
    this.SchedCleanupMm = pResultSet.getString("SCHED_CLEANUP_MM");
    this.EngineType = pResultSet.getString("ENGINE_TYPE");
    this.IConnect = new DbInt(pResultSet.getLong("I_CONNECT"), pResultSet.wasNull());
    this.HadoopLogLifespan = pResultSet.getString("HADOOP_LOG_LIFESPAN");
    this.HadoopLogPollFrequency = pResultSet.getString("HADOOP_LOG_POLL_FREQUENCY");
    this.HadoopLogSchedFrequency = pResultSet.getString("HADOOP_LOG_SCHED_FREQUENCY");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // There is one identifier, in the order of getObjectDbGetStdWhereClause; refresh binds it to
    // :I_AGENT.
    LParams[0] = new SnpsParam(this.IAgent, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpAgent</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause text; each row gets its own object below.
    SnpAgent objres = new SnpAgent(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is appended as raw SQL text; values belong in pParameters and are bound by the
    // :NAME placeholders it uses.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpAgent(pSecurityToken);
        objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpAgent.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The column list, the values list and the addParam calls below must name the same 23 binds.
    // I_AGENT is written as the object holds it; nothing here generates it.
    qry_work.setSqlTxt("insert into SNP_AGENT (I_AGENT,AGENT_NAME,GLOBAL_ID,PROTOCOL,HOST_NAME,HOST_PORT,APPLICATION_NAME,MAX_SESS,MAX_THREAD,MAX_THREADS_SESS,SB_CACHE_MAX_ENTRIES,SB_CACHE_MAX_IDLE_TIME,SCHED_CLEANUP_HH,SCHED_CLEANUP_MM,ENGINE_TYPE,I_CONNECT,HADOOP_LOG_LIFESPAN,HADOOP_LOG_POLL_FREQUENCY,HADOOP_LOG_SCHED_FREQUENCY,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_AGENT,:AGENT_NAME,:GLOBAL_ID,:PROTOCOL,:HOST_NAME,:HOST_PORT,:APPLICATION_NAME,:MAX_SESS,:MAX_THREAD,:MAX_THREADS_SESS,:SB_CACHE_MAX_ENTRIES,:SB_CACHE_MAX_IDLE_TIME,:SCHED_CLEANUP_HH,:SCHED_CLEANUP_MM,:ENGINE_TYPE,:I_CONNECT,:HADOOP_LOG_LIFESPAN,:HADOOP_LOG_POLL_FREQUENCY,:HADOOP_LOG_SCHED_FREQUENCY,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    qry_work.addParam(this.IAgent, Types.NUMERIC, "I_AGENT");
    qry_work.addParam(this.AgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Protocol, Types.VARCHAR, "PROTOCOL");
    qry_work.addParam(this.HostName, Types.VARCHAR, "HOST_NAME");
    qry_work.addParam(this.HostPort, Types.NUMERIC, "HOST_PORT");
    qry_work.addParam(this.ApplicationName, Types.VARCHAR, "APPLICATION_NAME");
    qry_work.addParam(this.MaxSess, Types.NUMERIC, "MAX_SESS");
    qry_work.addParam(this.MaxThread, Types.NUMERIC, "MAX_THREAD");
    qry_work.addParam(this.MaxThreadsSess, Types.NUMERIC, "MAX_THREADS_SESS");
    qry_work.addParam(this.SbCacheMaxEntries, Types.NUMERIC, "SB_CACHE_MAX_ENTRIES");
    qry_work.addParam(this.SbCacheMaxIdleTime, Types.NUMERIC, "SB_CACHE_MAX_IDLE_TIME");
    qry_work.addParam(this.SchedCleanupHh, Types.VARCHAR, "SCHED_CLEANUP_HH");
    qry_work.addParam(this.SchedCleanupMm, Types.VARCHAR, "SCHED_CLEANUP_MM");
    qry_work.addParam(this.EngineType, Types.VARCHAR, "ENGINE_TYPE");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.HadoopLogLifespan, Types.VARCHAR, "HADOOP_LOG_LIFESPAN");
    qry_work.addParam(this.HadoopLogPollFrequency, Types.VARCHAR, "HADOOP_LOG_POLL_FREQUENCY");
    qry_work.addParam(this.HadoopLogSchedFrequency, Types.VARCHAR, "HADOOP_LOG_SCHED_FREQUENCY");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    try {
      // A failed insert surfaces as the exception from executeUpdate; finally still closes the
      // query.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraints validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the AgentName field (column AGENT_NAME).
   */
  public void setAgentName(String newAgentName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.AgentName=newAgentName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ApplicationName field (column APPLICATION_NAME).
   */
  public void setApplicationName(String newApplicationName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ApplicationName=newApplicationName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the EngineType field (column ENGINE_TYPE).
   */
  public void setEngineType(String newEngineType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.EngineType=newEngineType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the GlobalId field (column GLOBAL_ID).
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HadoopLogLifespan field (column HADOOP_LOG_LIFESPAN).
   */
  public void setHadoopLogLifespan(String newHadoopLogLifespan) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HadoopLogLifespan=newHadoopLogLifespan;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HadoopLogPollFrequency field (column HADOOP_LOG_POLL_FREQUENCY).
   */
  public void setHadoopLogPollFrequency(String newHadoopLogPollFrequency) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HadoopLogPollFrequency=newHadoopLogPollFrequency;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HadoopLogSchedFrequency field (column HADOOP_LOG_SCHED_FREQUENCY).
   */
  public void setHadoopLogSchedFrequency(String newHadoopLogSchedFrequency) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HadoopLogSchedFrequency=newHadoopLogSchedFrequency;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HostName field (column HOST_NAME).
   */
  public void setHostName(String newHostName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HostName=newHostName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HostPort field (column HOST_PORT).
   */
  public void setHostPort(DbInt newHostPort) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HostPort=newHostPort;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MaxSess field (column MAX_SESS).
   */
  public void setMaxSess(DbInt newMaxSess) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MaxSess=newMaxSess;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MaxThread field (column MAX_THREAD).
   */
  public void setMaxThread(DbInt newMaxThread) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MaxThread=newMaxThread;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MaxThreadsSess field (column MAX_THREADS_SESS).
   */
  public void setMaxThreadsSess(DbInt newMaxThreadsSess) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MaxThreadsSess=newMaxThreadsSess;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Protocol field (column PROTOCOL).
   */
  public void setProtocol(String newProtocol) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Protocol=newProtocol;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SbCacheMaxEntries field (column SB_CACHE_MAX_ENTRIES).
   */
  public void setSbCacheMaxEntries(DbInt newSbCacheMaxEntries) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SbCacheMaxEntries=newSbCacheMaxEntries;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SbCacheMaxIdleTime field (column SB_CACHE_MAX_IDLE_TIME).
   */
  public void setSbCacheMaxIdleTime(DbInt newSbCacheMaxIdleTime) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SbCacheMaxIdleTime=newSbCacheMaxIdleTime;
  }

  public String toString()
  {
    // This lists the fields up to HadoopLogSchedFrequency; the four audit fields are not included.
    return "IAgent:" + this.IAgent + "\n" + "AgentName:" + this.AgentName + "\n" + "GlobalId:" + this.GlobalId + "\n" + "Protocol:" + this.Protocol + "\n" + "HostName:" + this.HostName + "\n" + "HostPort:" + this.HostPort + "\n" + "ApplicationName:" + this.ApplicationName + "\n" + "MaxSess:" + this.MaxSess + "\n" + "MaxThread:" + this.MaxThread + "\n" + "MaxThreadsSess:" + this.MaxThreadsSess + "\n" + "SbCacheMaxEntries:" + this.SbCacheMaxEntries + "\n" + "SbCacheMaxIdleTime:" + this.SbCacheMaxIdleTime + "\n" + "SchedCleanupHh:" + this.SchedCleanupHh + "\n" + "SchedCleanupMm:" + this.SchedCleanupMm + "\n" + "EngineType:" + this.EngineType + "\n" + "IConnect:" + this.IConnect + "\n" + "HadoopLogLifespan:" + this.HadoopLogLifespan + "\n" + "HadoopLogPollFrequency:" + this.HadoopLogPollFrequency + "\n" + "HadoopLogSchedFrequency:" + this.HadoopLogSchedFrequency;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is rewritten from the fields as held, the audit columns included.
    // I_AGENT only selects the row.
    qry_work.setSqlTxt("update SNP_AGENT set AGENT_NAME=:AGENT_NAME, GLOBAL_ID=:GLOBAL_ID, PROTOCOL=:PROTOCOL, HOST_NAME=:HOST_NAME, HOST_PORT=:HOST_PORT, APPLICATION_NAME=:APPLICATION_NAME, MAX_SESS=:MAX_SESS, MAX_THREAD=:MAX_THREAD, MAX_THREADS_SESS=:MAX_THREADS_SESS, SB_CACHE_MAX_ENTRIES=:SB_CACHE_MAX_ENTRIES, SB_CACHE_MAX_IDLE_TIME=:SB_CACHE_MAX_IDLE_TIME, SCHED_CLEANUP_HH=:SCHED_CLEANUP_HH, SCHED_CLEANUP_MM=:SCHED_CLEANUP_MM, ENGINE_TYPE=:ENGINE_TYPE, I_CONNECT=:I_CONNECT, HADOOP_LOG_LIFESPAN=:HADOOP_LOG_LIFESPAN, HADOOP_LOG_POLL_FREQUENCY=:HADOOP_LOG_POLL_FREQUENCY, HADOOP_LOG_SCHED_FREQUENCY=:HADOOP_LOG_SCHED_FREQUENCY, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_AGENT=:I_AGENT");
    qry_work.addParam(this.IAgent, Types.NUMERIC, "I_AGENT");
    qry_work.addParam(this.AgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Protocol, Types.VARCHAR, "PROTOCOL");
    qry_work.addParam(this.HostName, Types.VARCHAR, "HOST_NAME");
    qry_work.addParam(this.HostPort, Types.NUMERIC, "HOST_PORT");
    qry_work.addParam(this.ApplicationName, Types.VARCHAR, "APPLICATION_NAME");
    qry_work.addParam(this.MaxSess, Types.NUMERIC, "MAX_SESS");
    qry_work.addParam(this.MaxThread, Types.NUMERIC, "MAX_THREAD");
    qry_work.addParam(this.MaxThreadsSess, Types.NUMERIC, "MAX_THREADS_SESS");
    qry_work.addParam(this.SbCacheMaxEntries, Types.NUMERIC, "SB_CACHE_MAX_ENTRIES");
    qry_work.addParam(this.SbCacheMaxIdleTime, Types.NUMERIC, "SB_CACHE_MAX_IDLE_TIME");
    qry_work.addParam(this.SchedCleanupHh, Types.VARCHAR, "SCHED_CLEANUP_HH");
    qry_work.addParam(this.SchedCleanupMm, Types.VARCHAR, "SCHED_CLEANUP_MM");
    qry_work.addParam(this.EngineType, Types.VARCHAR, "ENGINE_TYPE");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.HadoopLogLifespan, Types.VARCHAR, "HADOOP_LOG_LIFESPAN");
    qry_work.addParam(this.HadoopLogPollFrequency, Types.VARCHAR, "HADOOP_LOG_POLL_FREQUENCY");
    qry_work.addParam(this.HadoopLogSchedFrequency, Types.VARCHAR, "HADOOP_LOG_SCHED_FREQUENCY");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The row count is checked after the close. Zero rows means no row has this I_AGENT any more,
    // so the object no longer matches the database; any count other than 1 throws.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so moving or renaming this class changes
    // what is found.
    return SnpObject.getIObjectsOfClass(SnpAgent.class.getName());
  }

  private DwgLink mLinkAgentConnect;

  /**
   * Returns the link to the parent SnpConnect of this object (SnpConnect rows where I_CONNECT=:I_CONNECT).
   */
  public DwgLink getLinkAgentConnect()
  {
    // The link is built on the first call and cached. The anonymous link reads IConnect each time
    // it retrieves, so a value reloaded by refresh is used without rebuilding the link.
    if (mLinkAgentConnect == null)
      mLinkAgentConnect = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // This is resolved on this object's repository connection, which for this class is the
          // security connection.
          return SnpConnect.getObjectLst(new SnpsParam[] { new SnpsParam(IConnect, Types.NUMERIC, "I_CONNECT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_CONNECT=:I_CONNECT");
        }
      };
    return mLinkAgentConnect;
  }

  /**
   * Reads again the fields of this object from its row.
   */
  public void refresh() throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The select, from and where are the same as in getObjectByIdent, keyed by
    // getObjectIdentfiers, so the I_AGENT bound is the one the object already holds.
    qry_work.setSqlTxt(getObjectDbGetStdSelectClause() + " from " + getObjectDbGetStdFromClause() + " where " + getObjectDbGetStdWhereClause());
    qry_work.addParam(getObjectIdentfiers());
    try {
      // The query runs inside try, so it is closed even when it fails or the row is gone.
      ResultSet infoobj = qry_work.executeQuery();
      if (!infoobj.next())
        throw new SnpsInexistantObjectException(getClass().getName() + ".refresh :  " + MSG_OBJ_NOT_EXIST);
      getObjectFieldsFromDb(infoobj);
    }
    finally {
      qry_work.close();
    }
  }

  /** Name under which an agent runs its sessions in process. */
  private static final String INTERNAL_AGENT_NAME = "Internal";

  /** Engine type of an Oozie external runtime engine. */
  private static final String OOZIE_ENGINE_TYPE = "ODI.OZ";

  /**
   * Returns the URL of the agent's application.
   */
  public String getAgentUrl() throws SecurityAccessException
  {
    getterSecurityControl();
    // A null HostPort object is passed on as null rather than dereferenced.
    return SnpsStringTools.getURLAsString(Protocol, HostName, HostPort == null ? null : HostPort.toString(), ApplicationName);
  }

  /**
   * Tells whether pAgentName designates the in-process agent: no name, or "Internal".
   */
  public static boolean isInternalAgent(String pAgentName)
  {
    // The match ignores case, so "internal" and "INTERNAL" count, and a null name counts as
    // internal too.
    return pAgentName == null || pAgentName.equalsIgnoreCase(INTERNAL_AGENT_NAME);
  }

  /**
   * Tells whether this agent is an Oozie engine.
   */
  public boolean isOozieEngine() throws SecurityAccessException
  {
    // The constant comes first, so a null engine type gives false; the getter still applies the
    // security check.
    return OOZIE_ENGINE_TYPE.equals(getEngineType());
  }

  /**
   * Returns the signature of the master repository this agent belongs to.
   */
  public String getMasterRepositorySignature()
  {
    // The signature comes from the ODI instance, not from any column of this row.
    return getOdiInstance().getMasterRepository().getRepositorySignature();
  }

  /**
   * Reads the agent named pAgentName.
   */
  public static SnpAgent getAgentByName(String pAgentName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // pRepositoryConnection is never used; both connections passed are the security connection.
    // With duplicate names the first row returned wins.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "AGENT_NAME=:AGENT_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpAgent.getAgentByName :  " + MSG_OBJ_NOT_EXIST);
    return (SnpAgent) lst.firstElement();
  }

  /**
   * Reads the physical agent that the logical agent pLagentName stands for in the context pContextCode
   * (SNP_ALLOC_AGENT), or returns null when there is none.
   */
  public static SnpAgent getAgent(String pLagentName, String pContextCode, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // If several physical agents stand for the logical agent in that context, the first row
    // returned is used; if there are none, the result is null.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pLagentName, Types.VARCHAR, "LAGENT_NAME"), new SnpsParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE") },
                              pSecurityConnection, pSecurityConnection, pSecurityToken,
                              "I_AGENT in (select AA.I_AGENT from SNP_ALLOC_AGENT AA, SNP_LAGENT LA, SNP_CONTEXT C where AA.I_LAGENT=LA.I_LAGENT and AA.I_CONTEXT=C.I_CONTEXT and LA.LAGENT_NAME=:LAGENT_NAME and C.CONTEXT_CODE=:CONTEXT_CODE)");
    return lst.isEmpty() ? null : (SnpAgent) lst.firstElement();
  }

  /**
   * Returns the value of the property pPropertyName of the agent pAgentName. The repository holds no
   * property of an agent (SNP_AGENT has no such column and no table carries them), so this always reports
   * the property as missing, and callers fall back on their default.
   * @throws SnpsInexistantObjectException always, naming the agent and the property.
   */
  public static String getPropertyForAgent(String pAgentName, String pPropertyName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException
  {
    throw new SnpsInexistantObjectException("SnpAgent.getPropertyForAgent : the repository stores no property " + pPropertyName + " for agent " + pAgentName);
  }

  /**
   * Counts the sessions that the agent pAgentName runs in the work repository.
   */
  public static int getRunningSessions(String pAgentName, DwgConnectConnection pWorkRepository) throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pWorkRepository.getConnectConnection());
    // This runs on the work repository, where the sessions are, not on the security connection the
    // agent rows come from.
    qry_work.setSqlTxt("select count(*) from SNP_SESSION where AGENT_NAME=:AGENT_NAME and SESS_STATUS=:SESS_STATUS");
    qry_work.addParam(pAgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(STATUS_RUNNING_CODE, Types.VARCHAR, "SESS_STATUS");
    try {
      ResultSet rs = qry_work.executeQuery();
      // count(*) returns one row even when nothing matches; the 0 branch only covers a result with
      // no row at all.
      return rs.next() ? rs.getInt(1) : 0;
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Returns the agents that this agent balances its sessions on (SNP_LB_AGENT), the least busy in the work
   * repository first.
   */
  public Vector<SnpAgent> getLBAgentList(final DwgConnectConnection pWorkRepository) throws Exception
  {
    // This agent's IAgent is bound as :I_MASTER. Only agents listed as its slaves in SNP_LB_AGENT
    // are returned, and this agent only if it lists itself.
    Vector<SnpAgent> res = getObjectLst(new SnpsParam[] { new SnpsParam(IAgent, Types.NUMERIC, "I_MASTER") }, getSecurityConnection(), getSecurityConnection(), getSecurityToken(),
                                        "I_AGENT in (select I_SLAVE from SNP_LB_AGENT where I_MASTER=:I_MASTER)");
    final java.util.Map<SnpAgent, Integer> running = new java.util.HashMap<SnpAgent, Integer>();
    // Counts are fetched once per agent before sorting, so the comparator never queries and always
    // sees the same values. This costs one work-repository query per slave agent.
    for (SnpAgent agent : res)
      running.put(agent, Integer.valueOf(getRunningSessions(agent.AgentName, pWorkRepository)));
    // Collections.sort is stable, so agents with equal counts keep the order the list query
    // returned. For example, counts 3, 0, 3 sort to 0, 3, 3.
    java.util.Collections.sort(res, new java.util.Comparator<SnpAgent>() {
      public int compare(SnpAgent pA1, SnpAgent pA2) {
        return running.get(pA1).compareTo(running.get(pA2));
      }
    });
    return res;
  }

  /**
   * Returns the name of this physical agent.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return AgentName;
  }

  /**
   * Returns the export file name of this physical agent: AGENT_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "Agent1" gives "AGENT_Agent1.xml".
    return "AGENT_" + pName + ".xml";
  }
}
