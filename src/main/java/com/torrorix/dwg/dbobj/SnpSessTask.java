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
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.core.security.cryptography.SnpsCryptoFacade;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.SessionContextSnpSession;

/**
 * Persistent object backed by one row of SNP_SESS_TASK, identified by NNO, SCEN_TASK_NO, SESS_NO; every field read and write goes through the security controls.
 */
public class SnpSessTask extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  DbInt Nno;
  DbInt ScenTaskNo;
  DbInt SessNo;
  String ColConnectId;
  String ColContextCode;
  String ColConName;
  String ColEncKey;
  String ColIndCommit;
  String ColIsolLevel;
  String ColLschemaName;
  String ColTechIntName;
  String ColTxt;
  String DefConnectId;
  String DefContextCode;
  String DefConName;
  String DefEncKey;
  String DefIndCommit;
  String DefIsolLevel;
  String DefLschemaName;
  String DefTechIntName;
  String DefTxt;
  String ExeChannel;
  String IndErr;
  String IndLogFinalCmd;
  String IndLogNb;
  String LogLevDet;
  String TaskName1;
  String TaskName2;
  String TaskName3;
  String TaskType;
  String ColIndEnc;
  String DefIndEnc;
  DbInt OrdTrt;
  String ColEncKeyVect;
  String DefEncKeyVect;
  DbInt ParScenTaskNo;
  DbInt BrpId;
  String GlobalId;
  String MapTaskType;

  /**
   * Built once when the class is loaded, in the default locale of that moment. Later locale
   * changes do not alter it.
   */
  protected static final String MSG_SNPSESSTASK_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSessTask_does_not_e");

  //Constructors
  public SnpSessTask(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // Each instance is bound to the security token it is created with, and every guarded getter
    // and setter checks against it.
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
    vctWork[0] = "delete from SNP_SESS_TASK where NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Bound by name, so the order does not matter. The names must match the binds in
    // getDeleteOrders, and the key must still be the one of the stored row.
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO"));
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the ColConName field.
   * @return the ColConName field.
   */
  public String getColConName() throws SecurityAccessException
  {
    // The control runs before the field is read, so a refused access returns nothing.
    getterSecurityControl();
    return ColConName;
  }

  /**
   * Returns the ColConnectId field.
   * @return the ColConnectId field.
   */
  public String getColConnectId() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColConnectId;
  }

  /**
   * Returns the ColContextCode field.
   * @return the ColContextCode field.
   */
  public String getColContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColContextCode;
  }

  /**
   * Returns the ColEncKey field.
   * @return the ColEncKey field.
   */
  public String getColEncKey() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColEncKey;
  }

  /**
   * Returns the ColEncKeyVect field.
   * @return the ColEncKeyVect field.
   */
  public String getColEncKeyVect() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColEncKeyVect;
  }

  /**
   * Returns the ColIndCommit field.
   * @return the ColIndCommit field.
   */
  public String getColIndCommit() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColIndCommit;
  }

  /**
   * Returns the ColIsolLevel field.
   * @return the ColIsolLevel field.
   */
  public String getColIsolLevel() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColIsolLevel;
  }

  /**
   * Returns the ColLschemaName field.
   * @return the ColLschemaName field.
   */
  public String getColLschemaName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColLschemaName;
  }

  /**
   * Returns the ColTechIntName field.
   * @return the ColTechIntName field.
   */
  public String getColTechIntName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColTechIntName;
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
   * Returns the DefConName field.
   * @return the DefConName field.
   */
  public String getDefConName() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefConName;
  }

  /**
   * Returns the DefConnectId field.
   * @return the DefConnectId field.
   */
  public String getDefConnectId() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefConnectId;
  }

  /**
   * Returns the DefContextCode field.
   * @return the DefContextCode field.
   */
  public String getDefContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefContextCode;
  }

  /**
   * Returns the DefEncKey field.
   * @return the DefEncKey field.
   */
  public String getDefEncKey() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefEncKey;
  }

  /**
   * Returns the DefEncKeyVect field.
   * @return the DefEncKeyVect field.
   */
  public String getDefEncKeyVect() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefEncKeyVect;
  }

  /**
   * Returns the DefIndCommit field.
   * @return the DefIndCommit field.
   */
  public String getDefIndCommit() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefIndCommit;
  }

  /**
   * Returns the DefIsolLevel field.
   * @return the DefIsolLevel field.
   */
  public String getDefIsolLevel() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefIsolLevel;
  }

  /**
   * Returns the DefLschemaName field.
   * @return the DefLschemaName field.
   */
  public String getDefLschemaName() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefLschemaName;
  }

  /**
   * Returns the DefTechIntName field.
   * @return the DefTechIntName field.
   */
  public String getDefTechIntName() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefTechIntName;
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
   * Returns the ExeChannel field.
   * @return the ExeChannel field.
   */
  public String getExeChannel() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExeChannel;
  }

  /**
   * Returns the IndErr field.
   * @return the IndErr field.
   */
  public String getIndErr() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndErr;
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
   * Returns the IndLogNb field.
   * @return the IndLogNb field.
   */
  public String getIndLogNb() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndLogNb;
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
   * Returns the Nno field.
   * @return the Nno field.
   */
  public DbInt getNno() throws SecurityAccessException
  {
    getterSecurityControl();
    return Nno;
  }

  /**
   * Returns the ParScenTaskNo field.
   * @return the ParScenTaskNo field.
   */
  public DbInt getParScenTaskNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParScenTaskNo;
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
   * Returns the TaskName1 field.
   * @return the TaskName1 field.
   */
  public String getTaskName1() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskName1;
  }

  /**
   * Returns the TaskName2 field.
   * @return the TaskName2 field.
   */
  public String getTaskName2() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskName2;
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
   * Returns the TaskType field.
   * @return the TaskType field.
   */
  public String getTaskType() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskType;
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
    SnpSessTask objres = new SnpSessTask(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. pParameters must bind NNO, SCEN_TASK_NO and SESS_NO by those
      // names to match the where clause.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSessTask.getObjectByIdent :  "+MSG_SNPSESSTASK_NOT_EXIST);
      }
    }
    finally {
      // Closes the query on both the found and the not-found path, before the exception leaves the
      // method.
      qry_work.close();
    }
    // The level check skips building the long toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessTask.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SESS_TASK";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Must stay in step with getObjectFieldsFromDb, which reads every column by these names. A
    // column dropped here makes the matching ResultSet getter throw SQLException.
    return "Select NNO, SCEN_TASK_NO, SESS_NO, COL_CONNECT_ID, COL_CONTEXT_CODE, COL_CON_NAME, COL_ENC_KEY, COL_IND_COMMIT, COL_ISOL_LEVEL, COL_LSCHEMA_NAME, COL_TECH_INT_NAME, COL_TXT, DEF_CONNECT_ID, DEF_CONTEXT_CODE, DEF_CON_NAME, DEF_ENC_KEY, DEF_IND_COMMIT, DEF_ISOL_LEVEL, DEF_LSCHEMA_NAME, DEF_TECH_INT_NAME, DEF_TXT, EXE_CHANNEL, IND_ERR, IND_LOG_FINAL_CMD, IND_LOG_NB, LOG_LEV_DET, TASK_NAME1, TASK_NAME2, TASK_NAME3, TASK_TYPE, COL_IND_ENC, DEF_IND_ENC, ORD_TRT";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for a SQL NULL, so wasNull() must follow the getLong of the same column at
    // once. DbInt keeps the null flag apart from the value, and a read placed between the two
    // would attach the wrong flag.
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.ScenTaskNo = new DbInt(pResultSet.getLong("SCEN_TASK_NO"), pResultSet.wasNull());
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.ColConnectId = pResultSet.getString("COL_CONNECT_ID");
    this.ColContextCode = pResultSet.getString("COL_CONTEXT_CODE");
    this.ColConName = pResultSet.getString("COL_CON_NAME");
    this.ColEncKey = pResultSet.getString("COL_ENC_KEY");
    this.ColIndCommit = pResultSet.getString("COL_IND_COMMIT");
    this.ColIsolLevel = pResultSet.getString("COL_ISOL_LEVEL");
    this.ColLschemaName = pResultSet.getString("COL_LSCHEMA_NAME");
    this.ColTechIntName = pResultSet.getString("COL_TECH_INT_NAME");
    this.ColTxt = pResultSet.getString("COL_TXT");
    this.DefConnectId = pResultSet.getString("DEF_CONNECT_ID");
    this.DefContextCode = pResultSet.getString("DEF_CONTEXT_CODE");
    this.DefConName = pResultSet.getString("DEF_CON_NAME");
    this.DefEncKey = pResultSet.getString("DEF_ENC_KEY");
    this.DefIndCommit = pResultSet.getString("DEF_IND_COMMIT");
    this.DefIsolLevel = pResultSet.getString("DEF_ISOL_LEVEL");
    this.DefLschemaName = pResultSet.getString("DEF_LSCHEMA_NAME");
    this.DefTechIntName = pResultSet.getString("DEF_TECH_INT_NAME");
    this.DefTxt = pResultSet.getString("DEF_TXT");
    this.ExeChannel = pResultSet.getString("EXE_CHANNEL");
    this.IndErr = pResultSet.getString("IND_ERR");
    this.IndLogFinalCmd = pResultSet.getString("IND_LOG_FINAL_CMD");
    this.IndLogNb = pResultSet.getString("IND_LOG_NB");
    this.LogLevDet = pResultSet.getString("LOG_LEV_DET");
    this.TaskName1 = pResultSet.getString("TASK_NAME1");
    this.TaskName2 = pResultSet.getString("TASK_NAME2");
    this.TaskName3 = pResultSet.getString("TASK_NAME3");
    this.TaskType = pResultSet.getString("TASK_TYPE");
    this.ColIndEnc = pResultSet.getString("COL_IND_ENC");
    this.DefIndEnc = pResultSet.getString("DEF_IND_ENC");
    this.OrdTrt = new DbInt(pResultSet.getLong("ORD_TRT"), pResultSet.wasNull());
    // Called only after every persistent field has been set from the current row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The same three key columns as getObjectDbGetStdWhereClause, with the same bind names, so the
    // result can be passed back as pParameters to getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[3];
    LParams[0] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[1] = new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    LParams[2] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // "W": rows of SNP_SESS_TASK live in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSessTask</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only builds the SQL text, because the clause methods are instance
    // methods. Each row below gets its own new object with both connections set.
    SnpSessTask objres = new SnpSessTask(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended after " where " as it stands, so every bind name it uses must be
    // supplied in pParameters. A null clause selects every row of SNP_SESS_TASK.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row gives an empty vector, not an exception. If mapping a row throws, the
      // query is still closed and the partly filled vector is never returned.
      while (infoobj.next()) {
        objres = new SnpSessTask(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessTask.getObjectLst:\n{0}",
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
    // Values are bound by name, so the addParam order need not follow the column list. No row
    // count is checked; success only means executeUpdate did not throw.
    qry_work.setSqlTxt("insert into SNP_SESS_TASK (NNO,SCEN_TASK_NO,SESS_NO,COL_CONNECT_ID,COL_CONTEXT_CODE,COL_CON_NAME,COL_ENC_KEY,COL_IND_COMMIT,COL_ISOL_LEVEL,COL_LSCHEMA_NAME,COL_TECH_INT_NAME,COL_TXT,DEF_CONNECT_ID,DEF_CONTEXT_CODE,DEF_CON_NAME,DEF_ENC_KEY,DEF_IND_COMMIT,DEF_ISOL_LEVEL,DEF_LSCHEMA_NAME,DEF_TECH_INT_NAME,DEF_TXT,EXE_CHANNEL,IND_ERR,IND_LOG_FINAL_CMD,IND_LOG_NB,LOG_LEV_DET,TASK_NAME1,TASK_NAME2,TASK_NAME3,TASK_TYPE,COL_IND_ENC,DEF_IND_ENC,ORD_TRT) values (:NNO,:SCEN_TASK_NO,:SESS_NO,:COL_CONNECT_ID,:COL_CONTEXT_CODE,:COL_CON_NAME,:COL_ENC_KEY,:COL_IND_COMMIT,:COL_ISOL_LEVEL,:COL_LSCHEMA_NAME,:COL_TECH_INT_NAME,:COL_TXT,:DEF_CONNECT_ID,:DEF_CONTEXT_CODE,:DEF_CON_NAME,:DEF_ENC_KEY,:DEF_IND_COMMIT,:DEF_ISOL_LEVEL,:DEF_LSCHEMA_NAME,:DEF_TECH_INT_NAME,:DEF_TXT,:EXE_CHANNEL,:IND_ERR,:IND_LOG_FINAL_CMD,:IND_LOG_NB,:LOG_LEV_DET,:TASK_NAME1,:TASK_NAME2,:TASK_NAME3,:TASK_TYPE,:COL_IND_ENC,:DEF_IND_ENC,:ORD_TRT)");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ColConnectId, Types.VARCHAR, "COL_CONNECT_ID");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColConName, Types.VARCHAR, "COL_CON_NAME");
    qry_work.addParam(this.ColEncKey, Types.VARCHAR, "COL_ENC_KEY");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechIntName, Types.VARCHAR, "COL_TECH_INT_NAME");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.DefConnectId, Types.VARCHAR, "DEF_CONNECT_ID");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefConName, Types.VARCHAR, "DEF_CON_NAME");
    qry_work.addParam(this.DefEncKey, Types.VARCHAR, "DEF_ENC_KEY");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechIntName, Types.VARCHAR, "DEF_TECH_INT_NAME");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.TaskName1, Types.VARCHAR, "TASK_NAME1");
    qry_work.addParam(this.TaskName2, Types.VARCHAR, "TASK_NAME2");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");
    qry_work.addParam(this.TaskType, Types.VARCHAR, "TASK_TYPE");
    qry_work.addParam(this.ColIndEnc, Types.VARCHAR, "COL_IND_ENC");
    qry_work.addParam(this.DefIndEnc, Types.VARCHAR, "DEF_IND_ENC");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");

    try {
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
   * Modifies the ColTxt field.
   * @param newColTxt the new value to affect to ColTxt.
   */
  public void setColTxt(String newColTxt) throws SecurityAccessException
  {
    // The control runs before the assignment, so a refused change leaves the field as it was. The
    // key and encryption key are left untouched, so an encrypted ColTxt must be replaced with
    // matching values.
    setterSecurityControl();
    this.ColTxt=newColTxt;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DefConName field.
   * @param newDefConName the new value to affect to DefConName.
   */
  public void setDefConName(String newDefConName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DefConName=newDefConName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DefConnectId field.
   * @param newDefConnectId the new value to affect to DefConnectId.
   */
  public void setDefConnectId(String newDefConnectId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DefConnectId=newDefConnectId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DefIndCommit field.
   * @param newDefIndCommit the new value to affect to DefIndCommit.
   */
  public void setDefIndCommit(String newDefIndCommit) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DefIndCommit=newDefIndCommit;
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
   * Modifies the IndErr field.
   * @param newIndErr the new value to affect to IndErr.
   */
  public void setIndErr(String newIndErr) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndErr=newIndErr;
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
   * Modifies the TaskName1 field.
   * @param newTaskName1 the new value to affect to TaskName1.
   */
  public void setTaskName1(String newTaskName1) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskName1=newTaskName1;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TaskName2 field.
   * @param newTaskName2 the new value to affect to TaskName2.
   */
  public void setTaskName2(String newTaskName2) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskName2=newTaskName2;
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
   * Modifies the TaskType field.
   * @param newTaskType the new value to affect to TaskType.
   */
  public void setTaskType(String newTaskType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TaskType=newTaskType;
  }

  public String toString()
  {
    // Reads the fields directly, without getterSecurityControl. The FINER logging in
    // getObjectByIdent and getObjectLst prints this text, including the command texts and keys.
    return new String("Nno:"+this.Nno+"\n"+"ScenTaskNo:"+this.ScenTaskNo+"\n"+"SessNo:"+this.SessNo+"\n"+"ColConnectId:"+this.ColConnectId+"\n"+"ColContextCode:"+this.ColContextCode+"\n"+"ColConName:"+this.ColConName+"\n"+"ColEncKey:"+this.ColEncKey+"\n"+"ColIndCommit:"+this.ColIndCommit+"\n"+"ColIsolLevel:"+this.ColIsolLevel+"\n"+"ColLschemaName:"+this.ColLschemaName+"\n"+"ColTechIntName:"+this.ColTechIntName+"\n"+"ColTxt:"+this.ColTxt+"\n"+"DefConnectId:"+this.DefConnectId+"\n"+"DefContextCode:"+this.DefContextCode+"\n"+"DefConName:"+this.DefConName+"\n"+"DefEncKey:"+this.DefEncKey+"\n"+"DefIndCommit:"+this.DefIndCommit+"\n"+"DefIsolLevel:"+this.DefIsolLevel+"\n"+"DefLschemaName:"+this.DefLschemaName+"\n"+"DefTechIntName:"+this.DefTechIntName+"\n"+"DefTxt:"+this.DefTxt+"\n"+"ExeChannel:"+this.ExeChannel+"\n"+"IndErr:"+this.IndErr+"\n"+"IndLogFinalCmd:"+this.IndLogFinalCmd+"\n"+"IndLogNb:"+this.IndLogNb+"\n"+"LogLevDet:"+this.LogLevDet+"\n"+"TaskName1:"+this.TaskName1+"\n"+"TaskName2:"+this.TaskName2+"\n"+"TaskName3:"+this.TaskName3+"\n"+"TaskType:"+this.TaskType+"\n"+"ColIndEnc:"+this.ColIndEnc+"\n"+"DefIndEnc:"+this.DefIndEnc+"\n"+"OrdTrt:"+this.OrdTrt);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only non-key columns are in the SET list. NNO, SCEN_TASK_NO and SESS_NO appear only in the
    // WHERE, so this statement never changes the key of a row.
    qry_work.setSqlTxt("update SNP_SESS_TASK set COL_CONNECT_ID=:COL_CONNECT_ID, COL_CONTEXT_CODE=:COL_CONTEXT_CODE, COL_CON_NAME=:COL_CON_NAME, COL_ENC_KEY=:COL_ENC_KEY, COL_IND_COMMIT=:COL_IND_COMMIT, COL_ISOL_LEVEL=:COL_ISOL_LEVEL, COL_LSCHEMA_NAME=:COL_LSCHEMA_NAME, COL_TECH_INT_NAME=:COL_TECH_INT_NAME, COL_TXT=:COL_TXT, DEF_CONNECT_ID=:DEF_CONNECT_ID, DEF_CONTEXT_CODE=:DEF_CONTEXT_CODE, DEF_CON_NAME=:DEF_CON_NAME, DEF_ENC_KEY=:DEF_ENC_KEY, DEF_IND_COMMIT=:DEF_IND_COMMIT, DEF_ISOL_LEVEL=:DEF_ISOL_LEVEL, DEF_LSCHEMA_NAME=:DEF_LSCHEMA_NAME, DEF_TECH_INT_NAME=:DEF_TECH_INT_NAME, DEF_TXT=:DEF_TXT, EXE_CHANNEL=:EXE_CHANNEL, IND_ERR=:IND_ERR, IND_LOG_FINAL_CMD=:IND_LOG_FINAL_CMD, IND_LOG_NB=:IND_LOG_NB, LOG_LEV_DET=:LOG_LEV_DET, TASK_NAME1=:TASK_NAME1, TASK_NAME2=:TASK_NAME2, TASK_NAME3=:TASK_NAME3, TASK_TYPE=:TASK_TYPE, COL_IND_ENC=:COL_IND_ENC, DEF_IND_ENC=:DEF_IND_ENC, ORD_TRT=:ORD_TRT where NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SESS_NO=:SESS_NO");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ColConnectId, Types.VARCHAR, "COL_CONNECT_ID");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColConName, Types.VARCHAR, "COL_CON_NAME");
    qry_work.addParam(this.ColEncKey, Types.VARCHAR, "COL_ENC_KEY");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechIntName, Types.VARCHAR, "COL_TECH_INT_NAME");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.DefConnectId, Types.VARCHAR, "DEF_CONNECT_ID");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefConName, Types.VARCHAR, "DEF_CON_NAME");
    qry_work.addParam(this.DefEncKey, Types.VARCHAR, "DEF_ENC_KEY");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechIntName, Types.VARCHAR, "DEF_TECH_INT_NAME");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.TaskName1, Types.VARCHAR, "TASK_NAME1");
    qry_work.addParam(this.TaskName2, Types.VARCHAR, "TASK_NAME2");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");
    qry_work.addParam(this.TaskType, Types.VARCHAR, "TASK_TYPE");
    qry_work.addParam(this.ColIndEnc, Types.VARCHAR, "COL_IND_ENC");
    qry_work.addParam(this.DefIndEnc, Types.VARCHAR, "DEF_IND_ENC");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero rows means no row carries the current in-memory key, for
    // instance after setNno, setScenTaskNo or setSessNo changed it since loading, because the
    // WHERE uses the fields as they are now. More than one means the three columns did not single
    // out a row.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * These three references appear in none of this class's SQL and are not filled by
   * getObjectFieldsFromDb. They live only in memory and must be set by the caller after loading.
   */
  private SnpSessTaskLog CurrentSessTaskLog;
  SnpSbTask SbTask;
  SnpSessStep SessStep;

  /**
   * Reads and writes this reference without security control, unlike the persistent fields.
   */
  public SnpSessTaskLog getCurrentSessTaskLog()
  {
    return CurrentSessTaskLog;
  }

  public void setCurrentSessTaskLog(SnpSessTaskLog pCurrentSessTaskLog)
  {
    this.CurrentSessTaskLog = pCurrentSessTaskLog;
  }

  /**
   * Returns the blueprint task this session task was made from.
   */
  public SnpSbTask getSbTask()
  {
    return SbTask;
  }

  public void setSbTask(SnpSbTask pSbTask)
  {
    this.SbTask = pSbTask;
  }

  public SnpSessStep getSessStep()
  {
    return SessStep;
  }

  public void setSessStep(SnpSessStep pSessStep)
  {
    this.SessStep = pSessStep;
  }

  /**
   * Returns the full name of the task: its three names separated by " - ".
   */
  public String getFQTaskName()
  {
    // For example, names "A", "B" and "C" give "A - B - C". String concatenation turns a null name
    // into the text "null".
    return TaskName1 + " - " + TaskName2 + " - " + TaskName3;
  }

  /**
   * Sets the target command with the key and initialization vector it is encrypted with.
   */
  public void setDefTxt(String pDefTxt, String pDefEncKey, String pDefEncKeyVect)
  {
    // The text, key and vector are set together so the text is never paired with the key or vector
    // of an earlier text. Setting DefTxt alone through setDefTxt(String) keeps the old DefEncKey
    // and DefEncKeyVect, and getClearDefTxt would then decrypt the new text with them.
    this.DefTxt = pDefTxt;
    this.DefEncKey = pDefEncKey;
    this.DefEncKeyVect = pDefEncKeyVect;
  }

  /**
   * Returns the source command, decrypted when the task is encrypted.
   */
  public String getClearColTxt() throws Exception
  {
    // A null ColEncKey means ColTxt is returned unchanged. Otherwise ColTxt is decrypted with
    // ColEncKey and ColEncKeyVect, so all three must come from the same encryption.
    return ColEncKey == null ? ColTxt : SnpsCryptoFacade.decryptData(ColEncKey, ColEncKeyVect, ColTxt, getOdiInstance());
  }

  /**
   * Returns the target command, decrypted when the task is encrypted.
   */
  public String getClearDefTxt() throws Exception
  {
    // A null DefEncKey means DefTxt is returned unchanged. Otherwise DefTxt is decrypted with
    // DefEncKey and DefEncKeyVect, so all three must come from the same encryption.
    return DefEncKey == null ? DefTxt : SnpsCryptoFacade.decryptData(DefEncKey, DefEncKeyVect, DefTxt, getOdiInstance());
  }

  /**
   * Returns the data server the target command of the task runs on.
   */
  public SnpConnect getDefaultConnection() throws Exception
  {
    // SessStep must be set before this call, or it throws NullPointerException. The lookup uses
    // the target logical schema and context together with the task type.
    return new SessionContextSnpSession(SessStep.getCurrentSnpSession()).getSnpConnect(DefLschemaName, DefContextCode, TaskType, true);
  }

  /**
   * Returns the data server the source command of the task runs on.
   */
  public SnpConnect getCollectConnection() throws Exception
  {
    // Same lookup as getDefaultConnection but with the source schema and context, and false as the
    // last argument where that method passes true. SessStep must be set first.
    return new SessionContextSnpSession(SessStep.getCurrentSnpSession()).getSnpConnect(ColLschemaName, ColContextCode, TaskType, false);
  }

  /**
   * True for a task of the clean-up part of a mapping (map task type MC), which runs even when the
   * session is in clean-up mode.
   */
  public boolean isCleanUp()
  {
    // The constant comes first, so a null MapTaskType gives false instead of throwing.
    return "MC".equals(MapTaskType);
  }
}
