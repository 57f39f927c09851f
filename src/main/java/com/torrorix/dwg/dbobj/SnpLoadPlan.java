package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgExecPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.loadplan.SQL;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Load plan of the work repository: one row of SNP_LOAD_PLAN, identified by I_LOAD_PLAN. Its steps and
 * exceptions are rows of SNP_LP_STEP (the root step and the exceptions have no parent step).
 */
public class SnpLoadPlan extends DwgObject implements ISnpSmartExportable, ISnpFCO, IDwgExecPersistableEntity {
  // Fields
  private DbInt ILoadPlan;
  private String LoadPlanName;
  private String GlobalId;
  private String IndSessLog;
  private String IndStepLog;
  private DbInt KeepLogHdays;
  private DbInt TaskLogLevel;
  private String SessKeywords;
  private DbInt MaxCecLpr;
  private String CecLprBehavior;
  private DbInt CecLprPollIntv;
  private DbInt ITxtDesc;
  private String TxtDesc;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private DbInt IScenFolder;
  private DbInt IntVersion;

  /**
   * These are set only by computeStatistics and stay 0 until it is called.
   */
  private double mMinLoadPlanDuration;
  private double mMaxLoadPlanDuration;
  private double mAvgLoadPlanDuration;

  //Constructors
  public SnpLoadPlan(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the CecLprBehavior field (column CEC_LPR_BEHAVIOR).
   */
  public String getCecLprBehavior() throws SecurityAccessException
  {
    getterSecurityControl();
    return CecLprBehavior;
  }

  /**
   * Returns the CecLprPollIntv field (column CEC_LPR_POLL_INTV).
   */
  public DbInt getCecLprPollIntv() throws SecurityAccessException
  {
    getterSecurityControl();
    return CecLprPollIntv;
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
   * Returns the ILoadPlan field (column I_LOAD_PLAN).
   */
  public DbInt getILoadPlan() throws SecurityAccessException
  {
    getterSecurityControl();
    return ILoadPlan;
  }

  /**
   * Returns the IndSessLog field (column IND_SESS_LOG).
   */
  public String getIndSessLog() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndSessLog;
  }

  /**
   * Returns the IndStepLog field (column IND_STEP_LOG).
   */
  public String getIndStepLog() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndStepLog;
  }

  /**
   * Returns the KeepLogHdays field (column KEEP_LOG_HDAYS).
   */
  public DbInt getKeepLogHdays() throws SecurityAccessException
  {
    getterSecurityControl();
    return KeepLogHdays;
  }

  /**
   * Returns the LoadPlanName field (column LOAD_PLAN_NAME).
   */
  public String getLoadPlanName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LoadPlanName;
  }

  /**
   * Returns the MaxCecLpr field (column MAX_CEC_LPR).
   */
  public DbInt getMaxCecLpr() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxCecLpr;
  }

  /**
   * Returns the SessKeywords field (column SESS_KEYWORDS).
   */
  public String getSessKeywords() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessKeywords;
  }

  /**
   * Returns the TaskLogLevel field (column TASK_LOG_LEVEL).
   */
  public DbInt getTaskLogLevel() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskLogLevel;
  }

  /**
   * Returns the TxtDesc field (column text of I_TXT_DESC).
   */
  public String getTxtDesc() throws SecurityAccessException
  {
    getterSecurityControl();
    return TxtDesc;
  }

  /**
   * Reads the object identified by the given parameters (I_LOAD_PLAN) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLoadPlan objres = new SnpLoadPlan(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLoadPlan.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLoadPlan.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    // Left outer join, so a load plan without a description text is still read; TxtDesc is then
    // null.
    return "SNP_LOAD_PLAN left outer join SNP_EXP_TXT_HEADER T0 on T0.I_TXT=SNP_LOAD_PLAN.I_TXT_DESC";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // T0.FULL_TXT is aliased I_TXT_DESC_TXT, the name getObjectFieldsFromDb reads it by.
    return "Select SNP_LOAD_PLAN.I_LOAD_PLAN, SNP_LOAD_PLAN.LOAD_PLAN_NAME, SNP_LOAD_PLAN.GLOBAL_ID, SNP_LOAD_PLAN.IND_SESS_LOG, SNP_LOAD_PLAN.IND_STEP_LOG, SNP_LOAD_PLAN.KEEP_LOG_HDAYS, SNP_LOAD_PLAN.TASK_LOG_LEVEL, SNP_LOAD_PLAN.SESS_KEYWORDS, SNP_LOAD_PLAN.MAX_CEC_LPR, SNP_LOAD_PLAN.CEC_LPR_BEHAVIOR, SNP_LOAD_PLAN.CEC_LPR_POLL_INTV, SNP_LOAD_PLAN.I_TXT_DESC, T0.FULL_TXT I_TXT_DESC_TXT, SNP_LOAD_PLAN.FIRST_USER, SNP_LOAD_PLAN.LAST_USER, SNP_LOAD_PLAN.FIRST_DATE, SNP_LOAD_PLAN.LAST_DATE, SNP_LOAD_PLAN.I_SCEN_FOLDER, SNP_LOAD_PLAN.INT_VERSION, SNP_LOAD_PLAN.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LOAD_PLAN=:I_LOAD_PLAN";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read just before it, so each getLong must stay directly before
    // its own wasNull.
    this.ILoadPlan = new DbInt(pResultSet.getLong("I_LOAD_PLAN"), pResultSet.wasNull());
    this.LoadPlanName = pResultSet.getString("LOAD_PLAN_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IndSessLog = pResultSet.getString("IND_SESS_LOG");
    this.IndStepLog = pResultSet.getString("IND_STEP_LOG");
    this.KeepLogHdays = new DbInt(pResultSet.getLong("KEEP_LOG_HDAYS"), pResultSet.wasNull());
    this.TaskLogLevel = new DbInt(pResultSet.getLong("TASK_LOG_LEVEL"), pResultSet.wasNull());
    this.SessKeywords = pResultSet.getString("SESS_KEYWORDS");
    this.MaxCecLpr = new DbInt(pResultSet.getLong("MAX_CEC_LPR"), pResultSet.wasNull());
    this.CecLprBehavior = pResultSet.getString("CEC_LPR_BEHAVIOR");
    this.CecLprPollIntv = new DbInt(pResultSet.getLong("CEC_LPR_POLL_INTV"), pResultSet.wasNull());
    this.ITxtDesc = new DbInt(pResultSet.getLong("I_TXT_DESC"), pResultSet.wasNull());
    // Comes from the joined text header, not from SNP_LOAD_PLAN itself.
    this.TxtDesc = pResultSet.getString("I_TXT_DESC_TXT");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.IScenFolder = new DbInt(pResultSet.getLong("I_SCEN_FOLDER"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IND_CHANGE is selected above and kept in IndChange, a field this class does not declare.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // Single-column key, matching getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.ILoadPlan, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpLoadPlan</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpLoadPlan objres = new SnpLoadPlan(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpLoadPlan(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLoadPlan.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "ILoadPlan:" + this.ILoadPlan + "\n" + "LoadPlanName:" + this.LoadPlanName + "\n" + "GlobalId:" + this.GlobalId + "\n" + "IndSessLog:" + this.IndSessLog + "\n" + "IndStepLog:" + this.IndStepLog + "\n" + "KeepLogHdays:" + this.KeepLogHdays + "\n" + "TaskLogLevel:" + this.TaskLogLevel + "\n" + "SessKeywords:" + this.SessKeywords + "\n" + "MaxCecLpr:" + this.MaxCecLpr + "\n" + "CecLprBehavior:" + this.CecLprBehavior + "\n" + "CecLprPollIntv:" + this.CecLprPollIntv + "\n" + "ITxtDesc:" + this.ITxtDesc;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // Looked up by the fully qualified class name, so moving or renaming the class changes what is
    // found.
    return SnpObject.getIObjectsOfClass(SnpLoadPlan.class.getName());
  }

  private DwgLink mLinkLoadPlanLpVar;

  /**
   * Returns the link to the children SnpLpVar of this object (SnpLpVar rows where I_LOAD_PLAN=:I_LOAD_PLAN).
   */
  public DwgLink getLinkLoadPlanLpVar()
  {
    // Created on first use and then reused. The anonymous link reads ILoadPlan and
    // RepositoryConnection when it retrieves, not when it is built, so it follows later changes to
    // them.
    if (mLinkLoadPlanLpVar == null)
      mLinkLoadPlanLpVar = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpLpVar.getObjectLst(new SnpsParam[] { new SnpsParam(ILoadPlan, Types.NUMERIC, "I_LOAD_PLAN") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_LOAD_PLAN=:I_LOAD_PLAN");
        }
      };
    return mLinkLoadPlanLpVar;
  }

  private DwgLink mLinkLoadPlanRootLpStep;
  private DwgLink mLinkLoadPlanExceptionRootLpStep;

  /**
   * Returns the link to the root step of this load plan (the step without parent that is not an exception).
   */
  public DwgLink getLinkLoadPlanRootLpStep()
  {
    if (mLinkLoadPlanRootLpStep == null)
      mLinkLoadPlanRootLpStep = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Root step: no parent and not an exception. A row with a null LP_STEP_TYPE matches
          // neither this filter nor the exception one, because null <> 'EX' is not true in SQL.
          return SnpLpStep.getObjectLst(new SnpsParam[] { new SnpsParam(ILoadPlan, Types.NUMERIC, "I_LOAD_PLAN") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(),
                                        "I_LOAD_PLAN=:I_LOAD_PLAN and PAR_I_LP_STEP is null and LP_STEP_TYPE<>'EX'");
        }
      };
    return mLinkLoadPlanRootLpStep;
  }

  /**
   * Returns the link to the exceptions of this load plan (the steps without parent that are exceptions).
   */
  public DwgLink getLinkLoadPlanExceptionRootLpStep()
  {
    if (mLinkLoadPlanExceptionRootLpStep == null)
      mLinkLoadPlanExceptionRootLpStep = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Exceptions have no parent step either; only LP_STEP_TYPE tells them apart from the
          // root step.
          return SnpLpStep.getObjectLst(new SnpsParam[] { new SnpsParam(ILoadPlan, Types.NUMERIC, "I_LOAD_PLAN") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(),
                                        "I_LOAD_PLAN=:I_LOAD_PLAN and PAR_I_LP_STEP is null and LP_STEP_TYPE='EX'");
        }
      };
    return mLinkLoadPlanExceptionRootLpStep;
  }

  /**
   * Returns the global id to show in logs.
   */
  public String getGlobalIdToDisplay() throws SecurityAccessException
  {
    // Goes through getGlobalId, so the getter security check still applies.
    return getGlobalId();
  }

  /**
   * Computes the minimum, maximum and average durations (in seconds) of the successful runs of this load plan.
   */
  public void computeStatistics() throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only runs whose STATUS equals STATUS_DONE_CODE are counted, and only those of instances of
    // this load plan.
    qry_work.setSqlTxt("select min(R.DURATION), max(R.DURATION), avg(R.DURATION) from SNP_LPI_RUN R, SNP_LP_INST I"
                       + " where R.I_LP_INST=I.I_LP_INST and I.I_LOAD_PLAN=:I_LOAD_PLAN and R.STATUS=:RUN_STATUS");
    qry_work.addParam(ILoadPlan, Types.NUMERIC, "I_LOAD_PLAN");
    qry_work.addParam(STATUS_DONE_CODE, Types.VARCHAR, "RUN_STATUS");
    try {
      ResultSet rs = qry_work.executeQuery();
      // Aggregates without group by always return one row. With no matching run they are null, and
      // getDouble reads null as 0, so 0 means either no run or runs of zero duration.
      if (rs.next()) {
        mMinLoadPlanDuration = rs.getDouble(1);
        mMaxLoadPlanDuration = rs.getDouble(2);
        mAvgLoadPlanDuration = rs.getDouble(3);
      }
    }
    finally {
      qry_work.close();
    }
  }

  public double getMinLoadPlanDuration()
  {
    return mMinLoadPlanDuration;
  }

  public double getMaxLoadPlanDuration()
  {
    return mMaxLoadPlanDuration;
  }

  public double getAvgLoadPlanDuration()
  {
    return mAvgLoadPlanDuration;
  }

  /**
   * Purges the runs of load plan instances that ended longer ago than the instance keeps its log history
   * (SNP_LP_INST.KEEP_LOG_HDAYS, in days; an instance without it keeps every run): the runs are marked with one purge
   * marker, the sessions their steps and exceptions started are marked for purge with it (SESS_MESS), then their
   * step, exception, variable and parameter logs and the runs themselves are deleted. The instances left without runs
   * are deleted last, with their locks, steps, variables and texts.
   */
  public static void purgeExpiredLPRLogs(OdiInstance pOdiInstance)
  {
    NamedParameterJdbcTemplate jdbc = new NamedParameterJdbcTemplate(pOdiInstance.getWorkRepository().getDataSource());
    // One marker per call keeps the runs marked here apart from those marked by any other purge
    // running at the same time.
    final String marker = UUID.randomUUID().toString();
    List<Map<String, Object>> instances = jdbc.queryForList(SQL.QUERY_PURGE_01, new HashMap<String, Object>());
    for (Map<String, Object> inst : instances)
    {
      Number days = (Number) inst.get("KEEP_LOG_HDAYS");
      // Without KEEP_LOG_HDAYS the instance keeps every run. A value of 0 puts the cutoff at now,
      // so every ended run is marked.
      if (days == null)
        continue;
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("INSTANCE_ID", inst.get(SQL.INST_ID));
      // Days to milliseconds: 7 days gives 7 * 24 * 3600000 = 604800000 ms before now. The L
      // suffixes keep the product in long arithmetic.
      params.put("CUTOFF_DATE", new Timestamp(System.currentTimeMillis() - days.longValue() * 24L * 3600000L));
      params.put("MARKER", marker);
      // A run with a null END_DATE fails the comparison in SQL, so runs that have not ended are
      // never marked.
      jdbc.update("update SNP_LPI_RUN set PURGE_LOG_ID=:MARKER where I_LP_INST=:INSTANCE_ID and END_DATE <= :CUTOFF_DATE", params);
    }
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("MARKER", marker);
    // Ties a row to a run carrying this call's marker through both I_LP_INST and NB_RUN.
    String marked = "select 1 from SNP_LPI_RUN R where R.PURGE_LOG_ID=:MARKER and R.I_LP_INST={1}.I_LP_INST and R.NB_RUN={1}.NB_RUN";
    String attached = MessageFormat.format(SQL.QUERY_PURGE_GET_ATTACH_SESS, SQL.substituteTablename(SQL.QUERY_PURGE_GET_ATTACH_SESS, marked, ""), "");
    // Sessions are marked while the runs and their step and exception logs still exist, because
    // they are found through them.
    jdbc.update(MessageFormat.format(SQL.QUERY_PURGE_MARK_SESS_FOR_PURGE, MessageFormat.format(SQL.QUERY_PURGE_WRAP_GET_ATTACH_SESS, attached)), params);
    for (String purge : new String[] { SQL.QUERY_PURGE_VAR_LOG, SQL.QUERY_PURGE_EXC_VAR_LOG, SQL.QUERY_PURGE_EXC_LOG, SQL.QUERY_PURGE_STEP_LOG, SQL.QUERY_PURGE_PARAM_LPR })
      jdbc.update(MessageFormat.format(purge, SQL.substituteTablename(purge, marked, "")), params);
    // Runs are deleted only after every log the marked subquery reaches through them, since that
    // subquery needs the marked runs.
    jdbc.update(SQL.QUERY_PURGE_LPR, params);
    // These run after the runs are deleted, because each selects its instances with
    // QUERY_PURGE_SELECT_LPI_WITH_NO_RUNS. The instance rows go last so the statements before them
    // can still find those instances.
    for (String purge : new String[] { SQL.QUERY_PURGE_LOCK, SQL.QUERY_PURGE_LPI_STEP_VAR, SQL.UPDATE_LPI_STEP_FK_IN, SQL.QUERY_PURGE_LPI_STEP, SQL.QUERY_PURGE_HDR_TXT_DESC_LPI_VAR,
                                       SQL.QUERY_PURGE_TXT_SQL_LPI_VAR, SQL.QUERY_PURGE_LPI_VAR, SQL.QUERY_PURGE_HDR_TXT_DESC_LP_INST, SQL.QUERY_PURGE_LP_INST })
      jdbc.update(MessageFormat.format(purge, SQL.QUERY_PURGE_SELECT_LPI_WITH_NO_RUNS), params);
  }

  /**
   * Reads the load plan named pLoadPlanName.
   */
  public static SnpLoadPlan getLoadplanByName(String pLoadPlanName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // No order by: if several load plans share the name, which one comes first is up to the
    // database.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pLoadPlanName, Types.VARCHAR, "LOAD_PLAN_NAME") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "LOAD_PLAN_NAME=:LOAD_PLAN_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpLoadPlan.getLoadplanByName :  " + MSG_OBJ_NOT_EXIST);
    return (SnpLoadPlan) lst.firstElement();
  }

  /**
   * Returns the export file name of this load plan: LP_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, Daily gives LP_Daily.xml.
    return "LP_" + pName + ".xml";
  }

  /**
   * Returns the name of this load plan.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LoadPlanName;
  }

  /**
   * Returns the container of this object: its scenario folder (I_SCEN_FOLDER), or null.
   */
  public DwgObject getParentObject() throws Exception
  {
    // A null I_SCEN_FOLDER returns null without running a query.
    return DbInt.isNull(IScenFolder) ? null : SnpScenFolder.getObjectByIdent(new SnpsParam[] { new SnpsParam(IScenFolder, Types.NUMERIC, "I_SCEN_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }
}
