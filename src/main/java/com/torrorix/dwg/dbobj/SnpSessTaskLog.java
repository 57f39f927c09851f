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
import com.torrorix.sql.DbFloat;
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
import oracle.odi.core.security.cryptography.SnpsCryptoFacade;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SESS_TASK_LOG, identified by NB_RUN, NNO, SCEN_TASK_NO, SESS_NO; every field read and write goes through the security controls.
 */
public class SnpSessTaskLog extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt NbRun;
  /**
   * Together with NbRun above, this field and the next two form the row key. All four are bound in
   * every where clause and none is ever in the update set list.
   */
  private DbInt Nno;
  private DbInt ScenTaskNo;
  private DbInt SessNo;
  private String ColTxt;
  private String DefTxt;
  private String ErrorMessage;
  private String ExecutionSummary;
  private String ExtId;
  private String ExtUrl;
  private String IndLogFinalCmd;
  private String IndValueTrack;
  private Timestamp LastUpdated;
  private DbInt NbDel;
  private DbInt NbErr;
  private DbInt NbIns;
  private DbInt NbMrg;
  private DbInt NbRow;
  private DbInt NbUpd;
  private DbInt SbNo;
  private Timestamp TaskBeg;
  private DbInt TaskDur;
  private Timestamp TaskEnd;
  private String TaskName3;
  private String TaskRc;
  private String TaskStatus;
  private String ColConnName;
  private String DefConnName;
  private String GlobalId;
  private DbFloat Progress;
  private String LogLevDet;

  /**
   * Built once when the class loads, using the default locale at that moment. A later change of
   * the default locale does not alter it.
   */
  protected static final String MSG_SNPSESSTASKLOG_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSessTaskLog_does_not_e");

  //Constructors
  public SnpSessTaskLog(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The binds are supplied by getDeleteParam, whose four names must match these.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SESS_TASK_LOG where NB_RUN=:NB_RUN and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The values are the current key fields, so the delete targets the row whose key the object
    // holds at the time of the call.
    res.addElement(new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN"));
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO"));
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the ColConnName field.
   * @return the ColConnName field.
   */
  public String getColConnName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColConnName;
  }

  /**
   * Returns the ColTxt field.
   * @return the ColTxt field.
   */
  public String getColTxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColTxt;
  }

  /**
   * Returns the DefConnName field.
   * @return the DefConnName field.
   */
  public String getDefConnName() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefConnName;
  }

  /**
   * Returns the DefTxt field.
   * @return the DefTxt field.
   */
  public String getDefTxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefTxt;
  }

  /**
   * Returns the ErrorMessage field.
   * @return the ErrorMessage field.
   */
  public String getErrorMessage() throws SecurityAccessException
  {
    getterSecurityControl();
    return ErrorMessage;
  }

  /**
   * Returns the ExecutionSummary field.
   * @return the ExecutionSummary field.
   */
  public String getExecutionSummary() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExecutionSummary;
  }

  /**
   * Returns the IndLogFinalCmd field.
   * @return the IndLogFinalCmd field.
   */
  public String getIndLogFinalCmd() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndLogFinalCmd;
  }

  /**
   * Returns the LogLevDet field.
   * @return the LogLevDet field.
   */
  public String getLogLevDet() throws SecurityAccessException
  {
    getterSecurityControl();
    return LogLevDet;
  }

  /**
   * Returns the NbDel field.
   * @return the NbDel field.
   */
  public DbInt getNbDel() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbDel;
  }

  /**
   * Returns the NbErr field.
   * @return the NbErr field.
   */
  public DbInt getNbErr() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbErr;
  }

  /**
   * Returns the NbIns field.
   * @return the NbIns field.
   */
  public DbInt getNbIns() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbIns;
  }

  /**
   * Returns the NbMrg field.
   * @return the NbMrg field.
   */
  public DbInt getNbMrg() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbMrg;
  }

  /**
   * Returns the NbRow field.
   * @return the NbRow field.
   */
  public DbInt getNbRow() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRow;
  }

  /**
   * Returns the NbRun field.
   * @return the NbRun field.
   */
  public DbInt getNbRun() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRun;
  }

  /**
   * Returns the NbUpd field.
   * @return the NbUpd field.
   */
  public DbInt getNbUpd() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbUpd;
  }

  /**
   * Returns the Nno field.
   * @return the Nno field.
   */
  public DbInt getNno() throws SecurityAccessException
  {
    getterSecurityControl();
    return Nno;
  }

  /**
   * Returns the SbNo field.
   * @return the SbNo field.
   */
  public DbInt getSbNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return SbNo;
  }

  /**
   * Returns the ScenTaskNo field.
   * @return the ScenTaskNo field.
   */
  public DbInt getScenTaskNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenTaskNo;
  }

  /**
   * Returns the SessNo field.
   * @return the SessNo field.
   */
  public DbInt getSessNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessNo;
  }

  /**
   * Returns the TaskBeg field.
   * @return the TaskBeg field.
   */
  public Timestamp getTaskBeg() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskBeg;
  }

  /**
   * Returns the TaskDur field.
   * @return the TaskDur field.
   */
  public DbInt getTaskDur() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskDur;
  }

  /**
   * Returns the TaskEnd field.
   * @return the TaskEnd field.
   */
  public Timestamp getTaskEnd() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskEnd;
  }

  /**
   * Returns the TaskName3 field.
   * @return the TaskName3 field.
   */
  public String getTaskName3() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskName3;
  }

  /**
   * Returns the TaskRc field.
   * @return the TaskRc field.
   */
  public String getTaskRc() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskRc;
  }

  /**
   * Returns the TaskStatus field.
   * @return the TaskStatus field.
   */
  public String getTaskStatus() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskStatus;
  }

  /**
   * Returns the GlobalId field.
   * @return the GlobalId field.
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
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
    SnpSessTaskLog objres = new SnpSessTaskLog(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause names NB_RUN, NNO, SCEN_TASK_NO and SESS_NO, so pParameters must bind all
    // four under those names. The array returned by getObjectIdentfiers does.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. When no row comes back, SnpsInexistantObjectException is
      // thrown. The finally block closes the query in both cases.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSessTaskLog.getObjectByIdent :  "+MSG_SNPSESSTASKLOG_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check keeps toString, which concatenates every field, from running unless FINER is
    // enabled.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessTaskLog.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SESS_TASK_LOG";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select NB_RUN, NNO, SCEN_TASK_NO, SESS_NO, COL_TXT, DEF_TXT, ERROR_MESSAGE, EXECUTION_SUMMARY, EXT_ID, EXT_URL, IND_LOG_FINAL_CMD, IND_VALUE_TRACK, LAST_UPDATED, NB_DEL, NB_ERR, NB_INS, NB_MRG, NB_ROW, NB_UPD, SB_NO, TASK_BEG, TASK_DUR, TASK_END, TASK_NAME3, TASK_RC, TASK_STATUS, COL_CONN_NAME, DEF_CONN_NAME, GLOBAL_ID, PROGRESS";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NB_RUN=:NB_RUN and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read just before it, so each getLong must be followed at once
    // by its own wasNull. Reordering would attach one column's null flag to another. getLong gives
    // 0 for a NULL column, and only the flag tells a real 0 from NULL.
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.ScenTaskNo = new DbInt(pResultSet.getLong("SCEN_TASK_NO"), pResultSet.wasNull());
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.ColTxt = pResultSet.getString("COL_TXT");
    this.DefTxt = pResultSet.getString("DEF_TXT");
    this.ErrorMessage = pResultSet.getString("ERROR_MESSAGE");
    this.ExecutionSummary = pResultSet.getString("EXECUTION_SUMMARY");
    this.ExtId = pResultSet.getString("EXT_ID");
    this.ExtUrl = pResultSet.getString("EXT_URL");
    this.IndLogFinalCmd = pResultSet.getString("IND_LOG_FINAL_CMD");
    this.IndValueTrack = pResultSet.getString("IND_VALUE_TRACK");
    this.LastUpdated = pResultSet.getTimestamp("LAST_UPDATED");
    this.NbDel = new DbInt(pResultSet.getLong("NB_DEL"), pResultSet.wasNull());
    this.NbErr = new DbInt(pResultSet.getLong("NB_ERR"), pResultSet.wasNull());
    this.NbIns = new DbInt(pResultSet.getLong("NB_INS"), pResultSet.wasNull());
    this.NbMrg = new DbInt(pResultSet.getLong("NB_MRG"), pResultSet.wasNull());
    this.NbRow = new DbInt(pResultSet.getLong("NB_ROW"), pResultSet.wasNull());
    this.NbUpd = new DbInt(pResultSet.getLong("NB_UPD"), pResultSet.wasNull());
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.TaskBeg = pResultSet.getTimestamp("TASK_BEG");
    this.TaskDur = new DbInt(pResultSet.getLong("TASK_DUR"), pResultSet.wasNull());
    this.TaskEnd = pResultSet.getTimestamp("TASK_END");
    this.TaskName3 = pResultSet.getString("TASK_NAME3");
    this.TaskRc = pResultSet.getString("TASK_RC");
    this.TaskStatus = pResultSet.getString("TASK_STATUS");
    this.ColConnName = pResultSet.getString("COL_CONN_NAME");
    this.DefConnName = pResultSet.getString("DEF_CONN_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    // PROGRESS is read as a BigDecimal with no wasNull call, so a NULL column reaches DbFloat as a
    // null reference.
    this.Progress = new DbFloat(pResultSet.getBigDecimal("PROGRESS"));
    // LogLevDet is not in the select list, so a loaded object keeps it null. Only the constructor
    // taking a session task sets it.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // These use the same four names as the where clause, in key order, so this array can be passed
    // straight back to getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[4];
    LParams[0] = new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    LParams[1] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[2] = new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    LParams[3] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSessTaskLog</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Each row gets a fresh instance, because
    // every element added to the result must be a distinct object.
    SnpSessTaskLog objres = new SnpSessTaskLog(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as raw SQL text after "where", and null selects every row of the
    // table. Any named bind it uses must be supplied in pParameters.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Null parameters are accepted, for a where clause without binds or no where clause at all.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // A query that returns no row yields an empty Vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpSessTaskLog(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessTaskLog.getObjectLst:\n{0}",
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
    // Every :NAME in this statement needs an addParam below with the same name and a matching SQL
    // type. A column added here without its addParam, or the reverse, breaks the insert. LogLevDet
    // and the encryption keys are not columns here.
    qry_work.setSqlTxt("insert into SNP_SESS_TASK_LOG (NB_RUN,NNO,SCEN_TASK_NO,SESS_NO,COL_TXT,DEF_TXT,ERROR_MESSAGE,EXECUTION_SUMMARY,EXT_ID,EXT_URL,IND_LOG_FINAL_CMD,IND_VALUE_TRACK,LAST_UPDATED,NB_DEL,NB_ERR,NB_INS,NB_MRG,NB_ROW,NB_UPD,SB_NO,TASK_BEG,TASK_DUR,TASK_END,TASK_NAME3,TASK_RC,TASK_STATUS,COL_CONN_NAME,DEF_CONN_NAME,GLOBAL_ID,PROGRESS) values (:NB_RUN,:NNO,:SCEN_TASK_NO,:SESS_NO,:COL_TXT,:DEF_TXT,:ERROR_MESSAGE,:EXECUTION_SUMMARY,:EXT_ID,:EXT_URL,:IND_LOG_FINAL_CMD,:IND_VALUE_TRACK,:LAST_UPDATED,:NB_DEL,:NB_ERR,:NB_INS,:NB_MRG,:NB_ROW,:NB_UPD,:SB_NO,:TASK_BEG,:TASK_DUR,:TASK_END,:TASK_NAME3,:TASK_RC,:TASK_STATUS,:COL_CONN_NAME,:DEF_CONN_NAME,:GLOBAL_ID,:PROGRESS)");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExecutionSummary, Types.VARCHAR, "EXECUTION_SUMMARY");
    qry_work.addParam(this.ExtId, Types.VARCHAR, "EXT_ID");
    qry_work.addParam(this.ExtUrl, Types.VARCHAR, "EXT_URL");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.IndValueTrack, Types.VARCHAR, "IND_VALUE_TRACK");
    qry_work.addParam(this.LastUpdated, Types.TIMESTAMP, "LAST_UPDATED");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbMrg, Types.NUMERIC, "NB_MRG");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.TaskBeg, Types.TIMESTAMP, "TASK_BEG");
    qry_work.addParam(this.TaskDur, Types.NUMERIC, "TASK_DUR");
    qry_work.addParam(this.TaskEnd, Types.TIMESTAMP, "TASK_END");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");
    qry_work.addParam(this.TaskRc, Types.VARCHAR, "TASK_RC");
    qry_work.addParam(this.TaskStatus, Types.VARCHAR, "TASK_STATUS");
    qry_work.addParam(this.ColConnName, Types.VARCHAR, "COL_CONN_NAME");
    qry_work.addParam(this.DefConnName, Types.VARCHAR, "DEF_CONN_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Progress, Types.NUMERIC, "PROGRESS");

    try {
      // The statement is closed even when executeUpdate throws. Unlike updateAction, no row count
      // is checked.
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
   * Modifies the ColConnName field.
   * @param newColConnName the new value to affect to ColConnName.
   */
  public void setColConnName(String newColConnName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ColConnName=newColConnName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ColTxt field.
   * @param newColTxt the new value to affect to ColTxt.
   */
  public void setColTxt(String newColTxt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ColTxt=newColTxt;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DefConnName field.
   * @param newDefConnName the new value to affect to DefConnName.
   */
  public void setDefConnName(String newDefConnName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DefConnName=newDefConnName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DefTxt field.
   * @param newDefTxt the new value to affect to DefTxt.
   */
  public void setDefTxt(String newDefTxt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DefTxt=newDefTxt;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ErrorMessage field.
   * @param newErrorMessage the new value to affect to ErrorMessage.
   */
  public void setErrorMessage(String newErrorMessage) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ErrorMessage=newErrorMessage;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ExecutionSummary field.
   * @param newExecutionSummary the new value to affect to ExecutionSummary.
   */
  public void setExecutionSummary(String newExecutionSummary) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ExecutionSummary=newExecutionSummary;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ExtId field.
   * @param newExtId the new value to affect to ExtId.
   */
  public void setExtId(String newExtId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ExtId=newExtId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ExtUrl field.
   * @param newExtUrl the new value to affect to ExtUrl.
   */
  public void setExtUrl(String newExtUrl) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ExtUrl=newExtUrl;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the GlobalId field.
   * @param newGlobalId the new value to affect to GlobalId.
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndValueTrack field.
   * @param newIndValueTrack the new value to affect to IndValueTrack.
   */
  public void setIndValueTrack(String newIndValueTrack) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndValueTrack=newIndValueTrack;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LastUpdated field.
   * @param newLastUpdated the new value to affect to LastUpdated.
   */
  public void setLastUpdated(Timestamp newLastUpdated) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LastUpdated=newLastUpdated;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbDel field.
   * @param newNbDel the new value to affect to NbDel.
   */
  public void setNbDel(DbInt newNbDel) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbDel=newNbDel;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbErr field.
   * @param newNbErr the new value to affect to NbErr.
   */
  public void setNbErr(DbInt newNbErr) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbErr=newNbErr;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbIns field.
   * @param newNbIns the new value to affect to NbIns.
   */
  public void setNbIns(DbInt newNbIns) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbIns=newNbIns;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbRow field.
   * @param newNbRow the new value to affect to NbRow.
   */
  public void setNbRow(DbInt newNbRow) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbRow=newNbRow;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbRun field.
   * @param newNbRun the new value to affect to NbRun.
   */
  public void setNbRun(DbInt newNbRun) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbRun=newNbRun;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbUpd field.
   * @param newNbUpd the new value to affect to NbUpd.
   */
  public void setNbUpd(DbInt newNbUpd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbUpd=newNbUpd;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the Nno field.
   * @param newNno the new value to affect to Nno.
   */
  public void setNno(DbInt newNno) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Nno=newNno;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the Progress field.
   * @param newProgress the new value to affect to Progress.
   */
  public void setProgress(DbFloat newProgress) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Progress=newProgress;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ScenTaskNo field.
   * @param newScenTaskNo the new value to affect to ScenTaskNo.
   */
  public void setScenTaskNo(DbInt newScenTaskNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ScenTaskNo=newScenTaskNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessNo field.
   * @param newSessNo the new value to affect to SessNo.
   */
  public void setSessNo(DbInt newSessNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessNo=newSessNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TaskBeg field.
   * @param newTaskBeg the new value to affect to TaskBeg.
   */
  public void setTaskBeg(Timestamp newTaskBeg) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskBeg=newTaskBeg;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TaskDur field.
   * @param newTaskDur the new value to affect to TaskDur.
   */
  public void setTaskDur(DbInt newTaskDur) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskDur=newTaskDur;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TaskEnd field.
   * @param newTaskEnd the new value to affect to TaskEnd.
   */
  public void setTaskEnd(Timestamp newTaskEnd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskEnd=newTaskEnd;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TaskName3 field.
   * @param newTaskName3 the new value to affect to TaskName3.
   */
  public void setTaskName3(String newTaskName3) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskName3=newTaskName3;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TaskRc field.
   * @param newTaskRc the new value to affect to TaskRc.
   */
  public void setTaskRc(String newTaskRc) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskRc=newTaskRc;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TaskStatus field.
   * @param newTaskStatus the new value to affect to TaskStatus.
   */
  public void setTaskStatus(String newTaskStatus) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskStatus=newTaskStatus;
  }

  public String toString()
  {
    // The commands appear as stored, so they are encrypted when a key was used. LogLevDet and the
    // encryption keys are left out. getObjectByIdent and getObjectLst log this text at FINER.
    return new String("NbRun:"+this.NbRun+"\n"+"Nno:"+this.Nno+"\n"+"ScenTaskNo:"+this.ScenTaskNo+"\n"+"SessNo:"+this.SessNo+"\n"+"ColTxt:"+this.ColTxt+"\n"+"DefTxt:"+this.DefTxt+"\n"+"ErrorMessage:"+this.ErrorMessage+"\n"+"ExecutionSummary:"+this.ExecutionSummary+"\n"+"ExtId:"+this.ExtId+"\n"+"ExtUrl:"+this.ExtUrl+"\n"+"IndLogFinalCmd:"+this.IndLogFinalCmd+"\n"+"IndValueTrack:"+this.IndValueTrack+"\n"+"LastUpdated:"+this.LastUpdated+"\n"+"NbDel:"+this.NbDel+"\n"+"NbErr:"+this.NbErr+"\n"+"NbIns:"+this.NbIns+"\n"+"NbMrg:"+this.NbMrg+"\n"+"NbRow:"+this.NbRow+"\n"+"NbUpd:"+this.NbUpd+"\n"+"SbNo:"+this.SbNo+"\n"+"TaskBeg:"+this.TaskBeg+"\n"+"TaskDur:"+this.TaskDur+"\n"+"TaskEnd:"+this.TaskEnd+"\n"+"TaskName3:"+this.TaskName3+"\n"+"TaskRc:"+this.TaskRc+"\n"+"TaskStatus:"+this.TaskStatus+"\n"+"ColConnName:"+this.ColConnName+"\n"+"DefConnName:"+this.DefConnName+"\n"+"GlobalId:"+this.GlobalId+"\n"+"Progress:"+this.Progress);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key columns appear only in the where clause, so this statement never changes the key of
    // an existing row. Changing a key field before updating aims the update at a different row.
    qry_work.setSqlTxt("update SNP_SESS_TASK_LOG set COL_TXT=:COL_TXT, DEF_TXT=:DEF_TXT, ERROR_MESSAGE=:ERROR_MESSAGE, EXECUTION_SUMMARY=:EXECUTION_SUMMARY, EXT_ID=:EXT_ID, EXT_URL=:EXT_URL, IND_LOG_FINAL_CMD=:IND_LOG_FINAL_CMD, IND_VALUE_TRACK=:IND_VALUE_TRACK, LAST_UPDATED=:LAST_UPDATED, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR, NB_INS=:NB_INS, NB_MRG=:NB_MRG, NB_ROW=:NB_ROW, NB_UPD=:NB_UPD, SB_NO=:SB_NO, TASK_BEG=:TASK_BEG, TASK_DUR=:TASK_DUR, TASK_END=:TASK_END, TASK_NAME3=:TASK_NAME3, TASK_RC=:TASK_RC, TASK_STATUS=:TASK_STATUS, COL_CONN_NAME=:COL_CONN_NAME, DEF_CONN_NAME=:DEF_CONN_NAME, GLOBAL_ID=:GLOBAL_ID, PROGRESS=:PROGRESS where NB_RUN=:NB_RUN and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SESS_NO=:SESS_NO");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExecutionSummary, Types.VARCHAR, "EXECUTION_SUMMARY");
    qry_work.addParam(this.ExtId, Types.VARCHAR, "EXT_ID");
    qry_work.addParam(this.ExtUrl, Types.VARCHAR, "EXT_URL");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.IndValueTrack, Types.VARCHAR, "IND_VALUE_TRACK");
    qry_work.addParam(this.LastUpdated, Types.TIMESTAMP, "LAST_UPDATED");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbMrg, Types.NUMERIC, "NB_MRG");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.TaskBeg, Types.TIMESTAMP, "TASK_BEG");
    qry_work.addParam(this.TaskDur, Types.NUMERIC, "TASK_DUR");
    qry_work.addParam(this.TaskEnd, Types.TIMESTAMP, "TASK_END");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");
    qry_work.addParam(this.TaskRc, Types.VARCHAR, "TASK_RC");
    qry_work.addParam(this.TaskStatus, Types.VARCHAR, "TASK_STATUS");
    qry_work.addParam(this.ColConnName, Types.VARCHAR, "COL_CONN_NAME");
    qry_work.addParam(this.DefConnName, Types.VARCHAR, "DEF_CONN_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Progress, Types.NUMERIC, "PROGRESS");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match the four key fields. Zero rows, for instance after a key setter
    // changed NbRun, raise SnpsInconsistentStateException. The statement has already been closed
    // by the finally block by then.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS number of the SnpSessTaskLog class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup uses the fully qualified class name, so renaming or moving the class changes the
    // result.
    return SnpObject.getIObjectsOfClass(SnpSessTaskLog.class.getName());
  }

  /**
   * Builds the log of the given run of a session task, keyed as the task.
   * @param pSessTask the session task being run.
   * @param pNbRun the run number.
   */
  public SnpSessTaskLog(SnpSessTask pSessTask, DbInt pNbRun) throws SecurityAccessException {
    super(pSessTask.getSecurityToken());
    setRepositoryConnection(pSessTask.getRepositoryConnection());
    setSecurityConnection(pSessTask.getSecurityConnection());
    // The log takes the task's three key fields and adds the run number, so each run of the same
    // task gets its own row. Both connections and the security token also come from the task.
    this.SessNo = pSessTask.getSessNo();
    this.ScenTaskNo = pSessTask.getScenTaskNo();
    this.Nno = pSessTask.getNno();
    this.NbRun = pNbRun;
    this.LogLevDet = pSessTask.getLogLevDet();
    // SbNo comes from the task's sub task when there is one; otherwise it stays null.
    if (pSessTask.getSbTask() != null)
      this.SbNo = pSessTask.getSbTask().SbNo;
  }

  /**
   * Resets the row counters of the task to zero.
   */
  public void initializeCounters()
  {
    // Each counter is set to zero with a false null flag, so insertAction writes 0 into these
    // columns rather than NULL.
    this.NbRow = new DbInt(0L, false);
    this.NbIns = new DbInt(0L, false);
    this.NbUpd = new DbInt(0L, false);
    this.NbDel = new DbInt(0L, false);
    this.NbErr = new DbInt(0L, false);
    this.NbMrg = new DbInt(0L, false);
  }

  /**
   * Records a number of processed lines in the counter named by the indicator: I inserts, U updates,
   * D deletes, E errors, M merges, R rows.
   * @param pNbLines the number of lines.
   * @param pIndLogNb the counter indicator of the task.
   */
  public void setNbLines(int pNbLines, String pIndLogNb)
  {
    // The counter is replaced, not added to. For example, setNbLines(5, "I") followed by
    // setNbLines(3, "I") leaves NbIns at 3. Each comparison calls equals on the literal, so a null
    // or unknown indicator changes no counter and raises nothing.
    DbInt value = new DbInt(pNbLines, false);
    if ("I".equals(pIndLogNb))
      this.NbIns = value;
    else if ("U".equals(pIndLogNb))
      this.NbUpd = value;
    else if ("D".equals(pIndLogNb))
      this.NbDel = value;
    else if ("E".equals(pIndLogNb))
      this.NbErr = value;
    else if ("M".equals(pIndLogNb))
      this.NbMrg = value;
    else if ("R".equals(pIndLogNb))
      this.NbRow = value;
  }

  /**
   * Returns the name of the source connection the task ran on.
   */
  public String getColConName() throws SecurityAccessException
  {
    // Delegates to getColConnName, so the same getter security control runs.
    return getColConnName();
  }

  /**
   * Returns the name of the target connection the task ran on.
   */
  public String getDefConName() throws SecurityAccessException
  {
    // Delegates to getDefConnName, so the same getter security control runs.
    return getDefConnName();
  }

  // Keys the commands of the log are encrypted with, those of its task
  private String ColEncKey;
  /**
   * Held only in memory: none of these four is selected, inserted, updated or shown by toString.
   */
  private String ColEncKeyVect;
  private String DefEncKey;
  private String DefEncKeyVect;

  /**
   * Sets the source command, encrypted with the given key and initialization vector when a key is given.
   */
  public void setColTxt(String pColTxt, String pColEncKey, String pColEncKeyVect) throws Exception
  {
    // The key and vector are kept before the text is stored, so that getClearColTxt and
    // setSessTaskLogFinalCommand can reuse the same pair later.
    this.ColEncKey = pColEncKey;
    this.ColEncKeyVect = pColEncKeyVect;
    // A null key stores the text exactly as given. A non-null key encrypts it with the given
    // vector, whatever that vector is.
    this.ColTxt = pColEncKey == null ? pColTxt : SnpsCryptoFacade.encryptData(pColEncKey, pColEncKeyVect, pColTxt, getOdiInstance());
  }

  /**
   * Sets the target command, encrypted with the given key and initialization vector when a key is given.
   */
  public void setDefTxt(String pDefTxt, String pDefEncKey, String pDefEncKeyVect) throws Exception
  {
    this.DefEncKey = pDefEncKey;
    this.DefEncKeyVect = pDefEncKeyVect;
    this.DefTxt = pDefEncKey == null ? pDefTxt : SnpsCryptoFacade.encryptData(pDefEncKey, pDefEncKeyVect, pDefTxt, getOdiInstance());
  }

  /**
   * Returns the source command, decrypted when it was encrypted.
   */
  public String getClearColTxt() throws Exception
  {
    // Decrypts with the key kept by the three-argument setColTxt, so ColTxt must hold text
    // encrypted with that key whenever a key is kept. Objects built by getObjectByIdent or
    // getObjectLst never have a key, so for them the column text comes back as read.
    return ColEncKey == null ? ColTxt : SnpsCryptoFacade.decryptData(ColEncKey, ColEncKeyVect, ColTxt, getOdiInstance());
  }

  /**
   * Returns the target command, decrypted when it was encrypted.
   */
  public String getClearDefTxt() throws Exception
  {
    // Same rule as getClearColTxt: DefTxt must hold text encrypted with DefEncKey whenever that
    // key is set.
    return DefEncKey == null ? DefTxt : SnpsCryptoFacade.decryptData(DefEncKey, DefEncKeyVect, DefTxt, getOdiInstance());
  }

  /**
   * Returns 0 while the log is not yet in the repository.
   */
  public int getCurrentState()
  {
    return getInitialState();
  }

  /**
   * Records the error message of the task.
   */
  public void setTaskMess(String pTaskMess)
  {
    this.ErrorMessage = pTaskMess;
  }

  /**
   * Keeps in the log the command as run when the task logs its final command (indicator 1), else the
   * command as written.
   * @param pSource true for the source command, false for the target command.
   */
  public void setSessTaskLogFinalCommand(String pIndLogFinalCmd, String pInterpretedCommand, String pOriginalCommand, boolean pSource) throws Exception
  {
    this.IndLogFinalCmd = pIndLogFinalCmd;
    // Only the exact string "1" selects the interpreted command. Any other indicator, null
    // included, keeps the original command. The chosen text then goes through the three-argument
    // setter with the key and vector kept from the last such call. It is therefore encrypted the
    // same way as the earlier text, or left plain when no key was kept.
    String txt = "1".equals(pIndLogFinalCmd) ? pInterpretedCommand : pOriginalCommand;
    if (pSource)
      setColTxt(txt, ColEncKey, ColEncKeyVect);
    else
      setDefTxt(txt, DefEncKey, DefEncKeyVect);
  }
}
