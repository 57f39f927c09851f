package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SCHEDULE_EXEC (the execution state of a repeated schedule), identified by I_SCHEDULE_EXEC; every field read and write goes through the security controls.
 */
public class SnpScheduleExec extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IScheduleExec;
  private DbInt ScheduleId;
  private String JobType;
  private DbInt CurrentFailedAttempt;
  private DbInt CurrentLpInstId;
  private DbInt CurrentLpRunId;
  private DbInt CurrentRep;
  private DbInt CurrentSessionId;
  private Timestamp ExeBeginDate;
  private Timestamp RepBeginDate;

  /**
   * Built once when the class loads, using the default locale at that moment. Later changes to the
   * default locale do not affect this message.
   */
  protected static final String MSG_SNPSCHEDULEEXEC_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpScheduleExec_does_not_e");

  //Constructors
  public SnpScheduleExec(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];
    // The :I_SCHEDULE_EXEC bind name must match the name given in getDeleteParam.
    vctWork[0] = "delete from SNP_SCHEDULE_EXEC where I_SCHEDULE_EXEC=:I_SCHEDULE_EXEC";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Uses the same name and NUMERIC type as getObjectIdentfiers, so delete and lookup address the
    // same row.
    res.addElement(new SnpsParam(this.IScheduleExec, Types.NUMERIC, "I_SCHEDULE_EXEC"));
    return res;
  }

  /**
   * Returns the CurrentFailedAttempt field.
   * @return the CurrentFailedAttempt field.
   */
  public DbInt getCurrentFailedAttempt() throws SecurityAccessException
  {
    getterSecurityControl();
    return CurrentFailedAttempt;
  }

  /**
   * Returns the CurrentLpInstId field.
   * @return the CurrentLpInstId field.
   */
  public DbInt getCurrentLpInstId() throws SecurityAccessException
  {
    getterSecurityControl();
    return CurrentLpInstId;
  }

  /**
   * Returns the CurrentLpRunId field.
   * @return the CurrentLpRunId field.
   */
  public DbInt getCurrentLpRunId() throws SecurityAccessException
  {
    getterSecurityControl();
    return CurrentLpRunId;
  }

  /**
   * Returns the CurrentRep field.
   * @return the CurrentRep field.
   */
  public DbInt getCurrentRep() throws SecurityAccessException
  {
    getterSecurityControl();
    return CurrentRep;
  }

  /**
   * Returns the CurrentSessionId field.
   * @return the CurrentSessionId field.
   */
  public DbInt getCurrentSessionId() throws SecurityAccessException
  {
    getterSecurityControl();
    return CurrentSessionId;
  }

  /**
   * Returns the ExeBeginDate field.
   * @return the ExeBeginDate field.
   */
  public Timestamp getExeBeginDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExeBeginDate;
  }

  /**
   * Returns the IScheduleExec field.
   * @return the IScheduleExec field.
   */
  public DbInt getIScheduleExec() throws SecurityAccessException
  {
    // Even the key is read through the security check. Callers without read access cannot obtain
    // it this way.
    getterSecurityControl();
    return IScheduleExec;
  }

  /**
   * Returns the JobType field.
   * @return the JobType field.
   */
  public String getJobType() throws SecurityAccessException
  {
    getterSecurityControl();
    return JobType;
  }

  /**
   * Returns the RepBeginDate field.
   * @return the RepBeginDate field.
   */
  public Timestamp getRepBeginDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepBeginDate;
  }

  /**
   * Returns the ScheduleId field.
   * @return the ScheduleId field.
   */
  public DbInt getScheduleId() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScheduleId;
  }

  /**
   * Reads the object identified by the given parameters and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // The object takes both connections before it is loaded, so the instance returned is ready for
    // later insert, update or delete actions.
    SnpScheduleExec objres = new SnpScheduleExec(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause uses the :I_SCHEDULE_EXEC bind name, so pParameters must carry a parameter
    // with that name, as getObjectIdentfiers builds it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // An empty result always raises this exception. When several rows match, only the first
        // one is loaded.
        throw new SnpsInexistantObjectException("SnpScheduleExec.getObjectByIdent :  "+MSG_SNPSCHEDULEEXEC_NOT_EXIST);
      }
    }
    finally {
      // The query is closed before logging, so the cursor is released even when loading or the
      // missing-row check throws.
      qry_work.close();
    }
    // The isLoggable guard avoids building the multi-line toString() text when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScheduleExec.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SCHEDULE_EXEC";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Column names here must match those read in getObjectFieldsFromDb. A column missing from this
    // list makes that method fail when it reads the result set.
    return "Select I_SCHEDULE_EXEC, SCHEDULE_ID, JOB_TYPE, CURRENT_FAILED_ATTEMPT, CURRENT_LP_INST_ID, CURRENT_LP_RUN_ID, CURRENT_REP, CURRENT_SESSION_ID, EXE_BEGIN_DATE, REP_BEGIN_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_SCHEDULE_EXEC=:I_SCHEDULE_EXEC";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() reports on the column read just before it, so each getLong must be followed
    // directly by its own wasNull(). getLong returns 0 for SQL NULL, and the flag is what tells a
    // stored 0 apart from NULL. Reordering these pairs would attach the wrong null flag to a
    // field.
    this.IScheduleExec = new DbInt(pResultSet.getLong("I_SCHEDULE_EXEC"), pResultSet.wasNull());
    this.ScheduleId = new DbInt(pResultSet.getLong("SCHEDULE_ID"), pResultSet.wasNull());
    this.JobType = pResultSet.getString("JOB_TYPE");
    this.CurrentFailedAttempt = new DbInt(pResultSet.getLong("CURRENT_FAILED_ATTEMPT"), pResultSet.wasNull());
    this.CurrentLpInstId = new DbInt(pResultSet.getLong("CURRENT_LP_INST_ID"), pResultSet.wasNull());
    this.CurrentLpRunId = new DbInt(pResultSet.getLong("CURRENT_LP_RUN_ID"), pResultSet.wasNull());
    this.CurrentRep = new DbInt(pResultSet.getLong("CURRENT_REP"), pResultSet.wasNull());
    this.CurrentSessionId = new DbInt(pResultSet.getLong("CURRENT_SESSION_ID"), pResultSet.wasNull());
    // getTimestamp and getString already return null for SQL NULL, so these fields need no
    // separate null flag.
    this.ExeBeginDate = pResultSet.getTimestamp("EXE_BEGIN_DATE");
    this.RepBeginDate = pResultSet.getTimestamp("REP_BEGIN_DATE");
    // Runs only after every persistent field is loaded, so any derived state is computed from the
    // full row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // Must agree with getObjectDbGetStdWhereClause. getObjectByIdent binds these parameters
    // against that clause.
    LParams[0] = new SnpsParam(this.IScheduleExec, Types.NUMERIC, "I_SCHEDULE_EXEC");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // The work repository is indicated, per the contract in the method's own documentation.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpScheduleExec</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance is used only to build the SQL text. Each row below gets its own fresh object.
    SnpScheduleExec objres = new SnpScheduleExec(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given after " where ". A null clause selects every row of the
    // table.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null pParameters binds nothing, so the clause must then contain no bind variables.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result returns an empty Vector, never null.
      while (infoobj.next()) {
        // Each object gets both connections and the positioned state, matching what
        // getObjectByIdent produces for a single row.
        objres = new SnpScheduleExec(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      // The query is closed even if loading a row throws. Objects already added are then discarded
      // with the Vector.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScheduleExec.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_SCHEDULE_EXEC (I_SCHEDULE_EXEC,SCHEDULE_ID,JOB_TYPE,CURRENT_FAILED_ATTEMPT,CURRENT_LP_INST_ID,CURRENT_LP_RUN_ID,CURRENT_REP,CURRENT_SESSION_ID,EXE_BEGIN_DATE,REP_BEGIN_DATE) values (:I_SCHEDULE_EXEC,:SCHEDULE_ID,:JOB_TYPE,:CURRENT_FAILED_ATTEMPT,:CURRENT_LP_INST_ID,:CURRENT_LP_RUN_ID,:CURRENT_REP,:CURRENT_SESSION_ID,:EXE_BEGIN_DATE,:REP_BEGIN_DATE)");
    // Bind names must match the placeholders in the insert text above. Every column, key included,
    // is written from the current fields.
    qry_work.addParam(this.IScheduleExec, Types.NUMERIC, "I_SCHEDULE_EXEC");
    qry_work.addParam(this.ScheduleId, Types.NUMERIC, "SCHEDULE_ID");
    qry_work.addParam(this.JobType, Types.VARCHAR, "JOB_TYPE");
    qry_work.addParam(this.CurrentFailedAttempt, Types.NUMERIC, "CURRENT_FAILED_ATTEMPT");
    qry_work.addParam(this.CurrentLpInstId, Types.NUMERIC, "CURRENT_LP_INST_ID");
    qry_work.addParam(this.CurrentLpRunId, Types.NUMERIC, "CURRENT_LP_RUN_ID");
    qry_work.addParam(this.CurrentRep, Types.NUMERIC, "CURRENT_REP");
    qry_work.addParam(this.CurrentSessionId, Types.NUMERIC, "CURRENT_SESSION_ID");
    qry_work.addParam(this.ExeBeginDate, Types.TIMESTAMP, "EXE_BEGIN_DATE");
    qry_work.addParam(this.RepBeginDate, Types.TIMESTAMP, "REP_BEGIN_DATE");

    // close() runs in finally so the statement is released whether or not the insert succeeds.
    try {
      // No row-count check is made here. A failed insert, such as a duplicate key, surfaces only
      // as the exception from executeUpdate.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraintes validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the CurrentFailedAttempt field.
   * @param newCurrentFailedAttempt the new value to affect to CurrentFailedAttempt.
   */
  public void setCurrentFailedAttempt(DbInt newCurrentFailedAttempt) throws SecurityAccessException
  {
    // The check precedes the assignment, so a SecurityAccessException leaves the field as it was.
    setterSecurityControl();
    this.CurrentFailedAttempt=newCurrentFailedAttempt;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the CurrentLpInstId field.
   * @param newCurrentLpInstId the new value to affect to CurrentLpInstId.
   */
  public void setCurrentLpInstId(DbInt newCurrentLpInstId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CurrentLpInstId=newCurrentLpInstId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the CurrentLpRunId field.
   * @param newCurrentLpRunId the new value to affect to CurrentLpRunId.
   */
  public void setCurrentLpRunId(DbInt newCurrentLpRunId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CurrentLpRunId=newCurrentLpRunId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the CurrentRep field.
   * @param newCurrentRep the new value to affect to CurrentRep.
   */
  public void setCurrentRep(DbInt newCurrentRep) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CurrentRep=newCurrentRep;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the CurrentSessionId field.
   * @param newCurrentSessionId the new value to affect to CurrentSessionId.
   */
  public void setCurrentSessionId(DbInt newCurrentSessionId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CurrentSessionId=newCurrentSessionId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ExeBeginDate field.
   * @param newExeBeginDate the new value to affect to ExeBeginDate.
   */
  public void setExeBeginDate(Timestamp newExeBeginDate) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ExeBeginDate=newExeBeginDate;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IScheduleExec field.
   * @param newIScheduleExec the new value to affect to IScheduleExec.
   */
  public void setIScheduleExec(DbInt newIScheduleExec) throws SecurityAccessException
  {
    // The security check runs before the assignment, so a rejected call leaves the key unchanged.
    // Changing the key of a positioned object redirects later update and delete statements to the
    // new key.
    setterSecurityControl();
    this.IScheduleExec=newIScheduleExec;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the JobType field.
   * @param newJobType the new value to affect to JobType.
   */
  public void setJobType(String newJobType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JobType=newJobType;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the RepBeginDate field.
   * @param newRepBeginDate the new value to affect to RepBeginDate.
   */
  public void setRepBeginDate(Timestamp newRepBeginDate) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RepBeginDate=newRepBeginDate;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ScheduleId field.
   * @param newScheduleId the new value to affect to ScheduleId.
   */
  public void setScheduleId(DbInt newScheduleId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ScheduleId=newScheduleId;
  }

  public String toString()
  {
    // This output feeds the FINER logging in getObjectByIdent and getObjectLst. It reads the
    // fields directly, without the getter security checks.
    return new String("IScheduleExec:"+this.IScheduleExec+"\n"+"ScheduleId:"+this.ScheduleId+"\n"+"JobType:"+this.JobType+"\n"+"CurrentFailedAttempt:"+this.CurrentFailedAttempt+"\n"+"CurrentLpInstId:"+this.CurrentLpInstId+"\n"+"CurrentLpRunId:"+this.CurrentLpRunId+"\n"+"CurrentRep:"+this.CurrentRep+"\n"+"CurrentSessionId:"+this.CurrentSessionId+"\n"+"ExeBeginDate:"+this.ExeBeginDate+"\n"+"RepBeginDate:"+this.RepBeginDate);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_SCHEDULE_EXEC set SCHEDULE_ID=:SCHEDULE_ID, JOB_TYPE=:JOB_TYPE, CURRENT_FAILED_ATTEMPT=:CURRENT_FAILED_ATTEMPT, CURRENT_LP_INST_ID=:CURRENT_LP_INST_ID, CURRENT_LP_RUN_ID=:CURRENT_LP_RUN_ID, CURRENT_REP=:CURRENT_REP, CURRENT_SESSION_ID=:CURRENT_SESSION_ID, EXE_BEGIN_DATE=:EXE_BEGIN_DATE, REP_BEGIN_DATE=:REP_BEGIN_DATE where I_SCHEDULE_EXEC=:I_SCHEDULE_EXEC");
    qry_work.addParam(this.IScheduleExec, Types.NUMERIC, "I_SCHEDULE_EXEC");
    qry_work.addParam(this.ScheduleId, Types.NUMERIC, "SCHEDULE_ID");
    qry_work.addParam(this.JobType, Types.VARCHAR, "JOB_TYPE");
    qry_work.addParam(this.CurrentFailedAttempt, Types.NUMERIC, "CURRENT_FAILED_ATTEMPT");
    qry_work.addParam(this.CurrentLpInstId, Types.NUMERIC, "CURRENT_LP_INST_ID");
    qry_work.addParam(this.CurrentLpRunId, Types.NUMERIC, "CURRENT_LP_RUN_ID");
    qry_work.addParam(this.CurrentRep, Types.NUMERIC, "CURRENT_REP");
    qry_work.addParam(this.CurrentSessionId, Types.NUMERIC, "CURRENT_SESSION_ID");
    qry_work.addParam(this.ExeBeginDate, Types.TIMESTAMP, "EXE_BEGIN_DATE");
    qry_work.addParam(this.RepBeginDate, Types.TIMESTAMP, "REP_BEGIN_DATE");

    try {
      // nbrows stays 0 if executeUpdate throws, but the exception leaves before the count check is
      // reached.
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // I_SCHEDULE_EXEC is bound only in the where clause, so the key itself is never rewritten.
    // Zero matched rows, for example when the row is gone or IScheduleExec was changed through its
    // setter, fails here. The check also fails if more than one row matches.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
