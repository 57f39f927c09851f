package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Schedule of a scenario or load plan on an agent: one row of SNP_PLAN_AGENT in the work repository, identified by I_PLAN_AGENT.
 */
public class SnpPlanAgent extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IPlanAgent;
  private String ScenName;
  private String ScenVersion;
  private String LagentName;
  private String ContextCode;
  private String IndJobType;
  private DbInt LogLevel;
  private String StatPlan;
  private String SType;
  private Timestamp SBeginDate;
  private Timestamp SEndDate;
  private Timestamp SBeginHour;
  private Timestamp SEndHour;
  private String SYear;
  private String SMonth;
  private String SMonthDay;
  private String SDay;
  private String SHour;
  private String SMinute;
  private String SSecond;
  private String SWeekDayRank;
  private String SExDaysMonth;
  private String SExDaysWeek;
  private String SWeekDays;
  private DbInt RTime;
  private DbInt RTimeError;
  private DbInt RDurCycle;
  private String RCycleUnit;
  private DbInt RDurInterval;
  private String RIntervalUnit;
  private DbInt RDeadline;
  private String RDeadlineUnit;

  /** IND_JOB_TYPE of a scheduled scenario. */
  public static final String SCENARIO_JOB = "S";

  /** IND_JOB_TYPE of a scheduled load plan. */
  public static final String LOAD_PLAN_JOB = "L";

  //Constructors
  public SnpPlanAgent(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  /**
   * Creates a copy of pSource, with its security state and connections.
   */
  public SnpPlanAgent(SnpPlanAgent pSource) throws SecurityAccessException {
    // The security token and both connections come from pSource, so the copy reads and writes
    // through the same connections.
    super(pSource.getSecurityToken());
    setRepositoryConnection(pSource.getRepositoryConnection());
    setSecurityConnection(pSource.getSecurityConnection());
    // Fields are copied by reference, so the DbInt and Timestamp objects are shared with pSource.
    // Timestamp is mutable, so changing one in place shows in both objects. The child link is not
    // copied, and the copy builds its own on first use.
    this.IPlanAgent = pSource.IPlanAgent;
    this.ScenName = pSource.ScenName;
    this.ScenVersion = pSource.ScenVersion;
    this.LagentName = pSource.LagentName;
    this.ContextCode = pSource.ContextCode;
    this.IndJobType = pSource.IndJobType;
    this.LogLevel = pSource.LogLevel;
    this.StatPlan = pSource.StatPlan;
    this.SType = pSource.SType;
    this.SBeginDate = pSource.SBeginDate;
    this.SEndDate = pSource.SEndDate;
    this.SBeginHour = pSource.SBeginHour;
    this.SEndHour = pSource.SEndHour;
    this.SYear = pSource.SYear;
    this.SMonth = pSource.SMonth;
    this.SMonthDay = pSource.SMonthDay;
    this.SDay = pSource.SDay;
    this.SHour = pSource.SHour;
    this.SMinute = pSource.SMinute;
    this.SSecond = pSource.SSecond;
    this.SWeekDayRank = pSource.SWeekDayRank;
    this.SExDaysMonth = pSource.SExDaysMonth;
    this.SExDaysWeek = pSource.SExDaysWeek;
    this.SWeekDays = pSource.SWeekDays;
    this.RTime = pSource.RTime;
    this.RTimeError = pSource.RTimeError;
    this.RDurCycle = pSource.RDurCycle;
    this.RCycleUnit = pSource.RCycleUnit;
    this.RDurInterval = pSource.RDurInterval;
    this.RIntervalUnit = pSource.RIntervalUnit;
    this.RDeadline = pSource.RDeadline;
    this.RDeadlineUnit = pSource.RDeadlineUnit;
  }

  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // This order removes only the SNP_PLAN_AGENT row. Its :I_PLAN_AGENT placeholder must match the
    // name given in getDeleteParam.
    return new String[] { "delete from SNP_PLAN_AGENT where I_PLAN_AGENT=:I_PLAN_AGENT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name matches the :I_PLAN_AGENT placeholder of the delete order, unlike the unnamed
    // parameter of getObjectIdentfiers.
    res.addElement(new SnpsParam(this.IPlanAgent, Types.NUMERIC, "I_PLAN_AGENT"));
    return res;
  }

  /**
   * Returns the ContextCode field (column CONTEXT_CODE).
   */
  public String getContextCode() throws SecurityAccessException
  {
    // The security check runs before the field is read, so a refused access throws and returns
    // nothing. Every getter follows this pattern.
    getterSecurityControl();
    return ContextCode;
  }

  /**
   * Returns the IPlanAgent field (column I_PLAN_AGENT).
   */
  public DbInt getIPlanAgent() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPlanAgent;
  }

  /**
   * Returns the IndJobType field (column IND_JOB_TYPE).
   */
  public String getIndJobType() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndJobType;
  }

  /**
   * Returns the LogLevel field (column LOG_LEVEL).
   */
  public DbInt getLogLevel() throws SecurityAccessException
  {
    getterSecurityControl();
    return LogLevel;
  }

  /**
   * Returns the RCycleUnit field (column R_CYCLE_UNIT).
   */
  public String getRCycleUnit() throws SecurityAccessException
  {
    getterSecurityControl();
    return RCycleUnit;
  }

  /**
   * Returns the RDeadline field (column R_DEADLINE).
   */
  public DbInt getRDeadline() throws SecurityAccessException
  {
    getterSecurityControl();
    return RDeadline;
  }

  /**
   * Returns the RDeadlineUnit field (column R_DEADLINE_UNIT).
   */
  public String getRDeadlineUnit() throws SecurityAccessException
  {
    getterSecurityControl();
    return RDeadlineUnit;
  }

  /**
   * Returns the RDurCycle field (column R_DUR_CYCLE).
   */
  public DbInt getRDurCycle() throws SecurityAccessException
  {
    getterSecurityControl();
    return RDurCycle;
  }

  /**
   * Returns the RDurInterval field (column R_DUR_INTERVAL).
   */
  public DbInt getRDurInterval() throws SecurityAccessException
  {
    getterSecurityControl();
    return RDurInterval;
  }

  /**
   * Returns the RIntervalUnit field (column R_INTERVAL_UNIT).
   */
  public String getRIntervalUnit() throws SecurityAccessException
  {
    getterSecurityControl();
    return RIntervalUnit;
  }

  /**
   * Returns the RTime field (column R_TIME).
   */
  public DbInt getRTime() throws SecurityAccessException
  {
    getterSecurityControl();
    return RTime;
  }

  /**
   * Returns the RTimeError field (column R_TIME_ERROR).
   */
  public DbInt getRTimeError() throws SecurityAccessException
  {
    getterSecurityControl();
    return RTimeError;
  }

  /**
   * Returns the SBeginDate field (column S_BEGIN_DATE).
   */
  public Timestamp getSBeginDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return SBeginDate;
  }

  /**
   * Returns the SBeginHour field (column S_BEGIN_HOUR).
   */
  public Timestamp getSBeginHour() throws SecurityAccessException
  {
    getterSecurityControl();
    return SBeginHour;
  }

  /**
   * Returns the SDay field (column S_DAY).
   */
  public String getSDay() throws SecurityAccessException
  {
    getterSecurityControl();
    return SDay;
  }

  /**
   * Returns the SEndDate field (column S_END_DATE).
   */
  public Timestamp getSEndDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return SEndDate;
  }

  /**
   * Returns the SEndHour field (column S_END_HOUR).
   */
  public Timestamp getSEndHour() throws SecurityAccessException
  {
    getterSecurityControl();
    return SEndHour;
  }

  /**
   * Returns the SExDaysMonth field (column S_EX_DAYS_MONTH).
   */
  public String getSExDaysMonth() throws SecurityAccessException
  {
    getterSecurityControl();
    return SExDaysMonth;
  }

  /**
   * Returns the SExDaysWeek field (column S_EX_DAYS_WEEK).
   */
  public String getSExDaysWeek() throws SecurityAccessException
  {
    getterSecurityControl();
    return SExDaysWeek;
  }

  /**
   * Returns the SHour field (column S_HOUR).
   */
  public String getSHour() throws SecurityAccessException
  {
    getterSecurityControl();
    return SHour;
  }

  /**
   * Returns the SMinute field (column S_MINUTE).
   */
  public String getSMinute() throws SecurityAccessException
  {
    getterSecurityControl();
    return SMinute;
  }

  /**
   * Returns the SMonth field (column S_MONTH).
   */
  public String getSMonth() throws SecurityAccessException
  {
    getterSecurityControl();
    return SMonth;
  }

  /**
   * Returns the SMonthDay field (column S_MONTH_DAY).
   */
  public String getSMonthDay() throws SecurityAccessException
  {
    getterSecurityControl();
    return SMonthDay;
  }

  /**
   * Returns the SSecond field (column S_SECOND).
   */
  public String getSSecond() throws SecurityAccessException
  {
    getterSecurityControl();
    return SSecond;
  }

  /**
   * Returns the SType field (column S_TYPE).
   */
  public String getSType() throws SecurityAccessException
  {
    getterSecurityControl();
    return SType;
  }

  /**
   * Returns the SWeekDayRank field (column S_WEEK_DAY_RANK).
   */
  public String getSWeekDayRank() throws SecurityAccessException
  {
    getterSecurityControl();
    return SWeekDayRank;
  }

  /**
   * Returns the SYear field (column S_YEAR).
   */
  public String getSYear() throws SecurityAccessException
  {
    getterSecurityControl();
    return SYear;
  }

  /**
   * Returns the ScenName field (column SCEN_NAME).
   */
  public String getScenName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenName;
  }

  /**
   * Returns the ScenVersion field (column SCEN_VERSION).
   */
  public String getScenVersion() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenVersion;
  }

  /**
   * Returns the StatPlan field (column STAT_PLAN).
   */
  public String getStatPlan() throws SecurityAccessException
  {
    getterSecurityControl();
    return StatPlan;
  }

  /**
   * Reads the object identified by the given parameters (I_PLAN_AGENT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpPlanAgent objres = new SnpPlanAgent(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, since I_PLAN_AGENT alone is matched.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpPlanAgent.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally runs on both the found and the not-found paths.
      qry_work.close();
    }
    // The isLoggable check avoids building the long toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPlanAgent.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_PLAN_AGENT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_PLAN_AGENT.I_PLAN_AGENT, SNP_PLAN_AGENT.SCEN_NAME, SNP_PLAN_AGENT.SCEN_VERSION, SNP_PLAN_AGENT.LAGENT_NAME, SNP_PLAN_AGENT.CONTEXT_CODE, SNP_PLAN_AGENT.IND_JOB_TYPE, SNP_PLAN_AGENT.LOG_LEVEL, SNP_PLAN_AGENT.STAT_PLAN, SNP_PLAN_AGENT.S_TYPE, SNP_PLAN_AGENT.S_BEGIN_DATE, SNP_PLAN_AGENT.S_END_DATE, SNP_PLAN_AGENT.S_BEGIN_HOUR, SNP_PLAN_AGENT.S_END_HOUR, SNP_PLAN_AGENT.S_YEAR, SNP_PLAN_AGENT.S_MONTH, SNP_PLAN_AGENT.S_MONTH_DAY, SNP_PLAN_AGENT.S_DAY, SNP_PLAN_AGENT.S_HOUR, SNP_PLAN_AGENT.S_MINUTE, SNP_PLAN_AGENT.S_SECOND, SNP_PLAN_AGENT.S_WEEK_DAY_RANK, SNP_PLAN_AGENT.S_EX_DAYS_MONTH, SNP_PLAN_AGENT.S_EX_DAYS_WEEK, SNP_PLAN_AGENT.S_WEEK_DAYS, SNP_PLAN_AGENT.R_TIME, SNP_PLAN_AGENT.R_TIME_ERROR, SNP_PLAN_AGENT.R_DUR_CYCLE, SNP_PLAN_AGENT.R_CYCLE_UNIT, SNP_PLAN_AGENT.R_DUR_INTERVAL, SNP_PLAN_AGENT.R_INTERVAL_UNIT, SNP_PLAN_AGENT.R_DEADLINE, SNP_PLAN_AGENT.R_DEADLINE_UNIT";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_PLAN_AGENT=:I_PLAN_AGENT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for a SQL NULL, so each wasNull is read right after the getLong of its own
    // column, with arguments evaluated left to right. Separating a DbInt read from its wasNull
    // call would flag the wrong column as null.
    this.IPlanAgent = new DbInt(pResultSet.getLong("I_PLAN_AGENT"), pResultSet.wasNull());
    // getString and getTimestamp already return null for a SQL NULL, so these columns need no
    // wasNull check.
    this.ScenName = pResultSet.getString("SCEN_NAME");
    this.ScenVersion = pResultSet.getString("SCEN_VERSION");
    this.LagentName = pResultSet.getString("LAGENT_NAME");
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.IndJobType = pResultSet.getString("IND_JOB_TYPE");
    this.LogLevel = new DbInt(pResultSet.getLong("LOG_LEVEL"), pResultSet.wasNull());
    this.StatPlan = pResultSet.getString("STAT_PLAN");
    this.SType = pResultSet.getString("S_TYPE");
    this.SBeginDate = pResultSet.getTimestamp("S_BEGIN_DATE");
    this.SEndDate = pResultSet.getTimestamp("S_END_DATE");
    this.SBeginHour = pResultSet.getTimestamp("S_BEGIN_HOUR");
    this.SEndHour = pResultSet.getTimestamp("S_END_HOUR");
    this.SYear = pResultSet.getString("S_YEAR");
    this.SMonth = pResultSet.getString("S_MONTH");
    this.SMonthDay = pResultSet.getString("S_MONTH_DAY");
    this.SDay = pResultSet.getString("S_DAY");
    this.SHour = pResultSet.getString("S_HOUR");
    this.SMinute = pResultSet.getString("S_MINUTE");
    this.SSecond = pResultSet.getString("S_SECOND");
    this.SWeekDayRank = pResultSet.getString("S_WEEK_DAY_RANK");
    this.SExDaysMonth = pResultSet.getString("S_EX_DAYS_MONTH");
    this.SExDaysWeek = pResultSet.getString("S_EX_DAYS_WEEK");
    this.SWeekDays = pResultSet.getString("S_WEEK_DAYS");
    this.RTime = new DbInt(pResultSet.getLong("R_TIME"), pResultSet.wasNull());
    this.RTimeError = new DbInt(pResultSet.getLong("R_TIME_ERROR"), pResultSet.wasNull());
    this.RDurCycle = new DbInt(pResultSet.getLong("R_DUR_CYCLE"), pResultSet.wasNull());
    this.RCycleUnit = pResultSet.getString("R_CYCLE_UNIT");
    this.RDurInterval = new DbInt(pResultSet.getLong("R_DUR_INTERVAL"), pResultSet.wasNull());
    this.RIntervalUnit = pResultSet.getString("R_INTERVAL_UNIT");
    this.RDeadline = new DbInt(pResultSet.getLong("R_DEADLINE"), pResultSet.wasNull());
    this.RDeadlineUnit = pResultSet.getString("R_DEADLINE_UNIT");
    // Called only after every column has been set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // One unnamed NUMERIC parameter, in the position of the single bind variable of the where
    // clause used by getObjectByIdent.
    LParams[0] = new SnpsParam(this.IPlanAgent, Types.NUMERIC);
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
   * @return a vector of <code>SnpPlanAgent</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Each row gets a new object with its own
    // connections, so an empty result returns an empty vector.
    SnpPlanAgent objres = new SnpPlanAgent(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given, and its bind names must match the names carried by
    // pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpPlanAgent(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPlanAgent.getObjectLst:\n{0}",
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
    // Writes through this object's repository connection, the one set when it was read or copied.
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_PLAN_AGENT is inserted from the field, so the key must be set, for example with
    // setIPlanAgent, before this runs. Each addParam name below must match a placeholder in this
    // text.
    qry_work.setSqlTxt("insert into SNP_PLAN_AGENT (I_PLAN_AGENT,SCEN_NAME,SCEN_VERSION,LAGENT_NAME,CONTEXT_CODE,IND_JOB_TYPE,LOG_LEVEL,STAT_PLAN,S_TYPE,S_BEGIN_DATE,S_END_DATE,S_BEGIN_HOUR,S_END_HOUR,S_YEAR,S_MONTH,S_MONTH_DAY,S_DAY,S_HOUR,S_MINUTE,S_SECOND,S_WEEK_DAY_RANK,S_EX_DAYS_MONTH,S_EX_DAYS_WEEK,S_WEEK_DAYS,R_TIME,R_TIME_ERROR,R_DUR_CYCLE,R_CYCLE_UNIT,R_DUR_INTERVAL,R_INTERVAL_UNIT,R_DEADLINE,R_DEADLINE_UNIT) values (:I_PLAN_AGENT,:SCEN_NAME,:SCEN_VERSION,:LAGENT_NAME,:CONTEXT_CODE,:IND_JOB_TYPE,:LOG_LEVEL,:STAT_PLAN,:S_TYPE,:S_BEGIN_DATE,:S_END_DATE,:S_BEGIN_HOUR,:S_END_HOUR,:S_YEAR,:S_MONTH,:S_MONTH_DAY,:S_DAY,:S_HOUR,:S_MINUTE,:S_SECOND,:S_WEEK_DAY_RANK,:S_EX_DAYS_MONTH,:S_EX_DAYS_WEEK,:S_WEEK_DAYS,:R_TIME,:R_TIME_ERROR,:R_DUR_CYCLE,:R_CYCLE_UNIT,:R_DUR_INTERVAL,:R_INTERVAL_UNIT,:R_DEADLINE,:R_DEADLINE_UNIT)");
    qry_work.addParam(this.IPlanAgent, Types.NUMERIC, "I_PLAN_AGENT");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.LagentName, Types.VARCHAR, "LAGENT_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IndJobType, Types.VARCHAR, "IND_JOB_TYPE");
    qry_work.addParam(this.LogLevel, Types.NUMERIC, "LOG_LEVEL");
    qry_work.addParam(this.StatPlan, Types.VARCHAR, "STAT_PLAN");
    qry_work.addParam(this.SType, Types.VARCHAR, "S_TYPE");
    qry_work.addParam(this.SBeginDate, Types.TIMESTAMP, "S_BEGIN_DATE");
    qry_work.addParam(this.SEndDate, Types.TIMESTAMP, "S_END_DATE");
    qry_work.addParam(this.SBeginHour, Types.TIMESTAMP, "S_BEGIN_HOUR");
    qry_work.addParam(this.SEndHour, Types.TIMESTAMP, "S_END_HOUR");
    qry_work.addParam(this.SYear, Types.VARCHAR, "S_YEAR");
    qry_work.addParam(this.SMonth, Types.VARCHAR, "S_MONTH");
    qry_work.addParam(this.SMonthDay, Types.VARCHAR, "S_MONTH_DAY");
    qry_work.addParam(this.SDay, Types.VARCHAR, "S_DAY");
    qry_work.addParam(this.SHour, Types.VARCHAR, "S_HOUR");
    qry_work.addParam(this.SMinute, Types.VARCHAR, "S_MINUTE");
    qry_work.addParam(this.SSecond, Types.VARCHAR, "S_SECOND");
    qry_work.addParam(this.SWeekDayRank, Types.VARCHAR, "S_WEEK_DAY_RANK");
    qry_work.addParam(this.SExDaysMonth, Types.VARCHAR, "S_EX_DAYS_MONTH");
    qry_work.addParam(this.SExDaysWeek, Types.VARCHAR, "S_EX_DAYS_WEEK");
    qry_work.addParam(this.SWeekDays, Types.VARCHAR, "S_WEEK_DAYS");
    qry_work.addParam(this.RTime, Types.NUMERIC, "R_TIME");
    qry_work.addParam(this.RTimeError, Types.NUMERIC, "R_TIME_ERROR");
    qry_work.addParam(this.RDurCycle, Types.NUMERIC, "R_DUR_CYCLE");
    qry_work.addParam(this.RCycleUnit, Types.VARCHAR, "R_CYCLE_UNIT");
    qry_work.addParam(this.RDurInterval, Types.NUMERIC, "R_DUR_INTERVAL");
    qry_work.addParam(this.RIntervalUnit, Types.VARCHAR, "R_INTERVAL_UNIT");
    qry_work.addParam(this.RDeadline, Types.NUMERIC, "R_DEADLINE");
    qry_work.addParam(this.RDeadlineUnit, Types.VARCHAR, "R_DEADLINE_UNIT");
    try {
      // The row count is not checked here, unlike in updateAction.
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
   * Controls security (setterSecurityControl()) and modifies the IPlanAgent field (column I_PLAN_AGENT).
   */
  public void setIPlanAgent(DbInt newIPlanAgent) throws SecurityAccessException
  {
    // The key decides which row updateAction and the delete order address, so changing it on an
    // object that was read points them at another row. As in every setter, the check runs before
    // the assignment, so the field keeps its old value when setterSecurityControl throws.
    setterSecurityControl();
    this.IPlanAgent=newIPlanAgent;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RTime field (column R_TIME).
   */
  public void setRTime(DbInt newRTime) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RTime=newRTime;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RTimeError field (column R_TIME_ERROR).
   */
  public void setRTimeError(DbInt newRTimeError) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RTimeError=newRTimeError;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SDay field (column S_DAY).
   */
  public void setSDay(String newSDay) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SDay=newSDay;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SHour field (column S_HOUR).
   */
  public void setSHour(String newSHour) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SHour=newSHour;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SMinute field (column S_MINUTE).
   */
  public void setSMinute(String newSMinute) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SMinute=newSMinute;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SMonth field (column S_MONTH).
   */
  public void setSMonth(String newSMonth) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SMonth=newSMonth;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SSecond field (column S_SECOND).
   */
  public void setSSecond(String newSSecond) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SSecond=newSSecond;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SType field (column S_TYPE).
   */
  public void setSType(String newSType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SType=newSType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SYear field (column S_YEAR).
   */
  public void setSYear(String newSYear) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SYear=newSYear;
  }

  public String toString()
  {
    return "IPlanAgent:" + this.IPlanAgent + "\n" + "ScenName:" + this.ScenName + "\n" + "ScenVersion:" + this.ScenVersion + "\n" + "LagentName:" + this.LagentName + "\n" + "ContextCode:" + this.ContextCode + "\n" + "IndJobType:" + this.IndJobType + "\n" + "LogLevel:" + this.LogLevel + "\n" + "StatPlan:" + this.StatPlan + "\n" + "SType:" + this.SType + "\n" + "SBeginDate:" + this.SBeginDate + "\n" + "SEndDate:" + this.SEndDate + "\n" + "SBeginHour:" + this.SBeginHour + "\n" + "SEndHour:" + this.SEndHour + "\n" + "SYear:" + this.SYear + "\n" + "SMonth:" + this.SMonth + "\n" + "SMonthDay:" + this.SMonthDay + "\n" + "SDay:" + this.SDay + "\n" + "SHour:" + this.SHour + "\n" + "SMinute:" + this.SMinute + "\n" + "SSecond:" + this.SSecond + "\n" + "SWeekDayRank:" + this.SWeekDayRank + "\n" + "SExDaysMonth:" + this.SExDaysMonth + "\n" + "SExDaysWeek:" + this.SExDaysWeek + "\n" + "SWeekDays:" + this.SWeekDays + "\n" + "RTime:" + this.RTime + "\n" + "RTimeError:" + this.RTimeError + "\n" + "RDurCycle:" + this.RDurCycle + "\n" + "RCycleUnit:" + this.RCycleUnit + "\n" + "RDurInterval:" + this.RDurInterval + "\n" + "RIntervalUnit:" + this.RIntervalUnit + "\n" + "RDeadline:" + this.RDeadline + "\n" + "RDeadlineUnit:" + this.RDeadlineUnit;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_PLAN_AGENT is the only column left out of the set list. Every other column is written from
    // the current fields, whether or not it changed.
    qry_work.setSqlTxt("update SNP_PLAN_AGENT set SCEN_NAME=:SCEN_NAME, SCEN_VERSION=:SCEN_VERSION, LAGENT_NAME=:LAGENT_NAME, CONTEXT_CODE=:CONTEXT_CODE, IND_JOB_TYPE=:IND_JOB_TYPE, LOG_LEVEL=:LOG_LEVEL, STAT_PLAN=:STAT_PLAN, S_TYPE=:S_TYPE, S_BEGIN_DATE=:S_BEGIN_DATE, S_END_DATE=:S_END_DATE, S_BEGIN_HOUR=:S_BEGIN_HOUR, S_END_HOUR=:S_END_HOUR, S_YEAR=:S_YEAR, S_MONTH=:S_MONTH, S_MONTH_DAY=:S_MONTH_DAY, S_DAY=:S_DAY, S_HOUR=:S_HOUR, S_MINUTE=:S_MINUTE, S_SECOND=:S_SECOND, S_WEEK_DAY_RANK=:S_WEEK_DAY_RANK, S_EX_DAYS_MONTH=:S_EX_DAYS_MONTH, S_EX_DAYS_WEEK=:S_EX_DAYS_WEEK, S_WEEK_DAYS=:S_WEEK_DAYS, R_TIME=:R_TIME, R_TIME_ERROR=:R_TIME_ERROR, R_DUR_CYCLE=:R_DUR_CYCLE, R_CYCLE_UNIT=:R_CYCLE_UNIT, R_DUR_INTERVAL=:R_DUR_INTERVAL, R_INTERVAL_UNIT=:R_INTERVAL_UNIT, R_DEADLINE=:R_DEADLINE, R_DEADLINE_UNIT=:R_DEADLINE_UNIT where I_PLAN_AGENT=:I_PLAN_AGENT");
    qry_work.addParam(this.IPlanAgent, Types.NUMERIC, "I_PLAN_AGENT");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.LagentName, Types.VARCHAR, "LAGENT_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IndJobType, Types.VARCHAR, "IND_JOB_TYPE");
    qry_work.addParam(this.LogLevel, Types.NUMERIC, "LOG_LEVEL");
    qry_work.addParam(this.StatPlan, Types.VARCHAR, "STAT_PLAN");
    qry_work.addParam(this.SType, Types.VARCHAR, "S_TYPE");
    qry_work.addParam(this.SBeginDate, Types.TIMESTAMP, "S_BEGIN_DATE");
    qry_work.addParam(this.SEndDate, Types.TIMESTAMP, "S_END_DATE");
    qry_work.addParam(this.SBeginHour, Types.TIMESTAMP, "S_BEGIN_HOUR");
    qry_work.addParam(this.SEndHour, Types.TIMESTAMP, "S_END_HOUR");
    qry_work.addParam(this.SYear, Types.VARCHAR, "S_YEAR");
    qry_work.addParam(this.SMonth, Types.VARCHAR, "S_MONTH");
    qry_work.addParam(this.SMonthDay, Types.VARCHAR, "S_MONTH_DAY");
    qry_work.addParam(this.SDay, Types.VARCHAR, "S_DAY");
    qry_work.addParam(this.SHour, Types.VARCHAR, "S_HOUR");
    qry_work.addParam(this.SMinute, Types.VARCHAR, "S_MINUTE");
    qry_work.addParam(this.SSecond, Types.VARCHAR, "S_SECOND");
    qry_work.addParam(this.SWeekDayRank, Types.VARCHAR, "S_WEEK_DAY_RANK");
    qry_work.addParam(this.SExDaysMonth, Types.VARCHAR, "S_EX_DAYS_MONTH");
    qry_work.addParam(this.SExDaysWeek, Types.VARCHAR, "S_EX_DAYS_WEEK");
    qry_work.addParam(this.SWeekDays, Types.VARCHAR, "S_WEEK_DAYS");
    qry_work.addParam(this.RTime, Types.NUMERIC, "R_TIME");
    qry_work.addParam(this.RTimeError, Types.NUMERIC, "R_TIME_ERROR");
    qry_work.addParam(this.RDurCycle, Types.NUMERIC, "R_DUR_CYCLE");
    qry_work.addParam(this.RCycleUnit, Types.VARCHAR, "R_CYCLE_UNIT");
    qry_work.addParam(this.RDurInterval, Types.NUMERIC, "R_DUR_INTERVAL");
    qry_work.addParam(this.RIntervalUnit, Types.VARCHAR, "R_INTERVAL_UNIT");
    qry_work.addParam(this.RDeadline, Types.NUMERIC, "R_DEADLINE");
    qry_work.addParam(this.RDeadlineUnit, Types.VARCHAR, "R_DEADLINE_UNIT");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // A count of 0 means no row has this key any more. A count above 1 would mean the key is not
    // unique. Either way the exception is raised only after the query has been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup uses the fully qualified class name, so moving or renaming this class changes
    // which SNP_OBJECT entry is found.
    return SnpObject.getIObjectsOfClass(SnpPlanAgent.class.getName());
  }

  private DwgLink mLinkPlanAgentVarPlanAgent;

  /**
   * Returns the link to the children SnpVarPlanAgent of this object (SnpVarPlanAgent rows where I_PLAN_AGENT=:I_PLAN_AGENT).
   */
  public DwgLink getLinkPlanAgentVarPlanAgent()
  {
    // The link is built on the first call and the same instance is returned afterwards.
    if (mLinkPlanAgentVarPlanAgent == null)
      mLinkPlanAgentVarPlanAgent = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IPlanAgent is read from this object each time the list is retrieved, not when the link
          // is built. A later setIPlanAgent therefore changes which children are read.
          return SnpVarPlanAgent.getObjectLst(new SnpsParam[] { new SnpsParam(IPlanAgent, Types.NUMERIC, "I_PLAN_AGENT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_PLAN_AGENT=:I_PLAN_AGENT");
        }
      };
    return mLinkPlanAgentVarPlanAgent;
  }

  /**
   * Returns the week days of the schedule (S_WEEK_DAYS, a comma separated list) one by one.
   */
  public List<String> getWeekDaysLst() throws SecurityAccessException
  {
    // As in the plain getters, the check comes before the field is read.
    getterSecurityControl();
    List<String> res = new ArrayList<String>();
    // A null S_WEEK_DAYS gives an empty list. StringTokenizer skips empty tokens and each token is
    // trimmed, so "x, y,,z" gives [x, y, z]. A blank token, as in "x, ,y", still gives an empty
    // string entry.
    if (SWeekDays != null)
      for (StringTokenizer st = new StringTokenizer(SWeekDays, ","); st.hasMoreTokens(); )
        res.add(st.nextToken().trim());
    return res;
  }
}
