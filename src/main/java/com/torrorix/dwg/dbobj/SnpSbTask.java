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
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SB_TASK, identified by NNO, SB_NO, SCEN_TASK_NO; every field read and write goes through the security controls.
 */
public class SnpSbTask extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  DbInt Nno;
  DbInt SbNo;
  DbInt ScenTaskNo;
  String ColContextCode;
  String ColLschemaName;
  String ColTechIntName;
  String ColTxt;
  String DefContextCode;
  String DefLschemaName;
  String DefTechIntName;
  String DefTxt;
  String ExeChannel;
  DbInt ParScenTaskNo;
  String TaskType;
  DbInt BrpId;
  String ColConnectId;
  String ColEncKey;
  String ColEncKeyVect;
  String ColIndCommit;
  String ColIndEnc;
  String ColIsolLevel;
  String DefConnectId;
  String DefEncKey;
  String DefEncKeyVect;
  String DefIndCommit;
  String DefIndEnc;
  String DefIsolLevel;
  String GlobalId;
  String IndErr;
  String IndLogFinalCmd;
  String IndLogNb;
  String LogLevDet;
  String MapTaskType;
  DbInt OrdTrt;
  String TaskName1;
  String TaskName2;
  String TaskName3;

  /**
   * Built once, when the class loads, in the default locale of that moment.
   */
  protected static final String MSG_SNPSBTASK_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSbTask_does_not_e");

  //Constructors
  public SnpSbTask(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // Removes only this row; deleting a SnpSbTask touches no other table.
    vctWork[0] = "delete from SNP_SB_TASK where NNO=:NNO and SB_NO=:SB_NO and SCEN_TASK_NO=:SCEN_TASK_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    // These three names must match the placeholders of every statement in getDeleteOrders.
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO"));
    res.addElement(new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO"));
    return res;
  }

  /**
   * Returns the BrpId field.
   * @return the BrpId field.
   */
  public DbInt getBrpId() throws SecurityAccessException
  {
    // The field is returned only if the security check does not throw.
    getterSecurityControl();
    return BrpId;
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
   * Returns the DefContextCode field.
   * @return the DefContextCode field.
   */
  public String getDefContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefContextCode;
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
   * Returns the IndLogNb field.
   * @return the IndLogNb field.
   */
  public String getIndLogNb() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndLogNb;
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
   * Returns the TaskType field.
   * @return the TaskType field.
   */
  public String getTaskType() throws SecurityAccessException
  {
    getterSecurityControl();
    return TaskType;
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
    SnpSbTask objres = new SnpSbTask(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must carry NNO, SB_NO and SCEN_TASK_NO, the three placeholders of the standard
    // where clause.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, since the three key columns pick at most one row.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // Thrown inside the try, so the finally block still closes the query.
        throw new SnpsInexistantObjectException("SnpSbTask.getObjectByIdent :  "+MSG_SNPSBTASK_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString, which concatenates every field, from running when FINER logging is
    // off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSbTask.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SB_TASK";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select NNO, SB_NO, SCEN_TASK_NO, COL_CONTEXT_CODE, COL_LSCHEMA_NAME, COL_TECH_INT_NAME, COL_TXT, DEF_CONTEXT_CODE, DEF_LSCHEMA_NAME, DEF_TECH_INT_NAME, DEF_TXT, EXE_CHANNEL, PAR_SCEN_TASK_NO, TASK_TYPE, BRP_ID, COL_CONNECT_ID, COL_ENC_KEY, COL_ENC_KEY_VECT, COL_IND_COMMIT, COL_IND_ENC, COL_ISOL_LEVEL, DEF_CONNECT_ID, DEF_ENC_KEY, DEF_ENC_KEY_VECT, DEF_IND_COMMIT, DEF_IND_ENC, DEF_ISOL_LEVEL, GLOBAL_ID, IND_ERR, IND_LOG_FINAL_CMD, IND_LOG_NB, LOG_LEV_DET, MAP_TASK_TYPE, ORD_TRT, TASK_NAME1, TASK_NAME2, TASK_NAME3";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NNO=:NNO and SB_NO=:SB_NO and SCEN_TASK_NO=:SCEN_TASK_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for a SQL NULL, and wasNull reports on the column read just before it, so
    // each wasNull must stay right after its getLong. For example, a NULL NNO gives DbInt(0, true)
    // and a stored 0 gives DbInt(0, false).
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.ScenTaskNo = new DbInt(pResultSet.getLong("SCEN_TASK_NO"), pResultSet.wasNull());
    this.ColContextCode = pResultSet.getString("COL_CONTEXT_CODE");
    this.ColLschemaName = pResultSet.getString("COL_LSCHEMA_NAME");
    this.ColTechIntName = pResultSet.getString("COL_TECH_INT_NAME");
    this.ColTxt = pResultSet.getString("COL_TXT");
    this.DefContextCode = pResultSet.getString("DEF_CONTEXT_CODE");
    this.DefLschemaName = pResultSet.getString("DEF_LSCHEMA_NAME");
    this.DefTechIntName = pResultSet.getString("DEF_TECH_INT_NAME");
    this.DefTxt = pResultSet.getString("DEF_TXT");
    this.ExeChannel = pResultSet.getString("EXE_CHANNEL");
    this.ParScenTaskNo = new DbInt(pResultSet.getLong("PAR_SCEN_TASK_NO"), pResultSet.wasNull());
    this.TaskType = pResultSet.getString("TASK_TYPE");
    this.BrpId = new DbInt(pResultSet.getLong("BRP_ID"), pResultSet.wasNull());
    this.ColConnectId = pResultSet.getString("COL_CONNECT_ID");
    this.ColEncKey = pResultSet.getString("COL_ENC_KEY");
    this.ColEncKeyVect = pResultSet.getString("COL_ENC_KEY_VECT");
    this.ColIndCommit = pResultSet.getString("COL_IND_COMMIT");
    this.ColIndEnc = pResultSet.getString("COL_IND_ENC");
    this.ColIsolLevel = pResultSet.getString("COL_ISOL_LEVEL");
    this.DefConnectId = pResultSet.getString("DEF_CONNECT_ID");
    this.DefEncKey = pResultSet.getString("DEF_ENC_KEY");
    this.DefEncKeyVect = pResultSet.getString("DEF_ENC_KEY_VECT");
    this.DefIndCommit = pResultSet.getString("DEF_IND_COMMIT");
    this.DefIndEnc = pResultSet.getString("DEF_IND_ENC");
    this.DefIsolLevel = pResultSet.getString("DEF_ISOL_LEVEL");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IndErr = pResultSet.getString("IND_ERR");
    this.IndLogFinalCmd = pResultSet.getString("IND_LOG_FINAL_CMD");
    this.IndLogNb = pResultSet.getString("IND_LOG_NB");
    this.LogLevDet = pResultSet.getString("LOG_LEV_DET");
    this.MapTaskType = pResultSet.getString("MAP_TASK_TYPE");
    this.OrdTrt = new DbInt(pResultSet.getLong("ORD_TRT"), pResultSet.wasNull());
    this.TaskName1 = pResultSet.getString("TASK_NAME1");
    this.TaskName2 = pResultSet.getString("TASK_NAME2");
    this.TaskName3 = pResultSet.getString("TASK_NAME3");
    // Called only once all columns have been read, so it sees the complete row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // These use the same names and types as the delete parameters and the standard where clause,
    // so they can be passed straight back to getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[3];
    LParams[0] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[1] = new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO");
    LParams[2] = new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // Every SnpSbTask lives in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSbTask</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause builders. Every row gets its own new object
    // below, so no two elements of the result share state.
    SnpSbTask objres = new SnpSbTask(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as raw SQL text, and null reads every row of SNP_SB_TASK. Any
    // placeholder in it needs a parameter of the same name in pParameters. With pParameters null,
    // nothing is bound.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Each object is filled while the result set is still open; the query is closed only after
      // the loop ends or throws.
      while (infoobj.next()) {
        objres = new SnpSbTask(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSbTask.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    // When no row matches, the result is an empty Vector, never null.
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    // Every column, key included, is written from the current fields, so the key fields must be
    // set before the insert.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("insert into SNP_SB_TASK (NNO,SB_NO,SCEN_TASK_NO,COL_CONTEXT_CODE,COL_LSCHEMA_NAME,COL_TECH_INT_NAME,COL_TXT,DEF_CONTEXT_CODE,DEF_LSCHEMA_NAME,DEF_TECH_INT_NAME,DEF_TXT,EXE_CHANNEL,PAR_SCEN_TASK_NO,TASK_TYPE,BRP_ID,COL_CONNECT_ID,COL_ENC_KEY,COL_ENC_KEY_VECT,COL_IND_COMMIT,COL_IND_ENC,COL_ISOL_LEVEL,DEF_CONNECT_ID,DEF_ENC_KEY,DEF_ENC_KEY_VECT,DEF_IND_COMMIT,DEF_IND_ENC,DEF_ISOL_LEVEL,GLOBAL_ID,IND_ERR,IND_LOG_FINAL_CMD,IND_LOG_NB,LOG_LEV_DET,MAP_TASK_TYPE,ORD_TRT,TASK_NAME1,TASK_NAME2,TASK_NAME3) values (:NNO,:SB_NO,:SCEN_TASK_NO,:COL_CONTEXT_CODE,:COL_LSCHEMA_NAME,:COL_TECH_INT_NAME,:COL_TXT,:DEF_CONTEXT_CODE,:DEF_LSCHEMA_NAME,:DEF_TECH_INT_NAME,:DEF_TXT,:EXE_CHANNEL,:PAR_SCEN_TASK_NO,:TASK_TYPE,:BRP_ID,:COL_CONNECT_ID,:COL_ENC_KEY,:COL_ENC_KEY_VECT,:COL_IND_COMMIT,:COL_IND_ENC,:COL_ISOL_LEVEL,:DEF_CONNECT_ID,:DEF_ENC_KEY,:DEF_ENC_KEY_VECT,:DEF_IND_COMMIT,:DEF_IND_ENC,:DEF_ISOL_LEVEL,:GLOBAL_ID,:IND_ERR,:IND_LOG_FINAL_CMD,:IND_LOG_NB,:LOG_LEV_DET,:MAP_TASK_TYPE,:ORD_TRT,:TASK_NAME1,:TASK_NAME2,:TASK_NAME3)");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechIntName, Types.VARCHAR, "COL_TECH_INT_NAME");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechIntName, Types.VARCHAR, "DEF_TECH_INT_NAME");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.ParScenTaskNo, Types.NUMERIC, "PAR_SCEN_TASK_NO");
    qry_work.addParam(this.TaskType, Types.VARCHAR, "TASK_TYPE");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.ColConnectId, Types.VARCHAR, "COL_CONNECT_ID");
    qry_work.addParam(this.ColEncKey, Types.VARCHAR, "COL_ENC_KEY");
    qry_work.addParam(this.ColEncKeyVect, Types.VARCHAR, "COL_ENC_KEY_VECT");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.ColIndEnc, Types.VARCHAR, "COL_IND_ENC");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.DefConnectId, Types.VARCHAR, "DEF_CONNECT_ID");
    qry_work.addParam(this.DefEncKey, Types.VARCHAR, "DEF_ENC_KEY");
    qry_work.addParam(this.DefEncKeyVect, Types.VARCHAR, "DEF_ENC_KEY_VECT");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.DefIndEnc, Types.VARCHAR, "DEF_IND_ENC");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.MapTaskType, Types.VARCHAR, "MAP_TASK_TYPE");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.TaskName1, Types.VARCHAR, "TASK_NAME1");
    qry_work.addParam(this.TaskName2, Types.VARCHAR, "TASK_NAME2");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");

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

  public String toString()
  {
    // Gives one "Name:value" line per field, in column order. This is the text the FINER logging
    // writes.
    return new String("Nno:"+this.Nno+"\n"+"SbNo:"+this.SbNo+"\n"+"ScenTaskNo:"+this.ScenTaskNo+"\n"+"ColContextCode:"+this.ColContextCode+"\n"+"ColLschemaName:"+this.ColLschemaName+"\n"+"ColTechIntName:"+this.ColTechIntName+"\n"+"ColTxt:"+this.ColTxt+"\n"+"DefContextCode:"+this.DefContextCode+"\n"+"DefLschemaName:"+this.DefLschemaName+"\n"+"DefTechIntName:"+this.DefTechIntName+"\n"+"DefTxt:"+this.DefTxt+"\n"+"ExeChannel:"+this.ExeChannel+"\n"+"ParScenTaskNo:"+this.ParScenTaskNo+"\n"+"TaskType:"+this.TaskType+"\n"+"BrpId:"+this.BrpId+"\n"+"ColConnectId:"+this.ColConnectId+"\n"+"ColEncKey:"+this.ColEncKey+"\n"+"ColEncKeyVect:"+this.ColEncKeyVect+"\n"+"ColIndCommit:"+this.ColIndCommit+"\n"+"ColIndEnc:"+this.ColIndEnc+"\n"+"ColIsolLevel:"+this.ColIsolLevel+"\n"+"DefConnectId:"+this.DefConnectId+"\n"+"DefEncKey:"+this.DefEncKey+"\n"+"DefEncKeyVect:"+this.DefEncKeyVect+"\n"+"DefIndCommit:"+this.DefIndCommit+"\n"+"DefIndEnc:"+this.DefIndEnc+"\n"+"DefIsolLevel:"+this.DefIsolLevel+"\n"+"GlobalId:"+this.GlobalId+"\n"+"IndErr:"+this.IndErr+"\n"+"IndLogFinalCmd:"+this.IndLogFinalCmd+"\n"+"IndLogNb:"+this.IndLogNb+"\n"+"LogLevDet:"+this.LogLevDet+"\n"+"MapTaskType:"+this.MapTaskType+"\n"+"OrdTrt:"+this.OrdTrt+"\n"+"TaskName1:"+this.TaskName1+"\n"+"TaskName2:"+this.TaskName2+"\n"+"TaskName3:"+this.TaskName3);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key columns appear only in the where clause, so an update never changes NNO, SB_NO or
    // SCEN_TASK_NO. Altering those fields in memory makes the statement aim at a different row, or
    // at none.
    qry_work.setSqlTxt("update SNP_SB_TASK set COL_CONTEXT_CODE=:COL_CONTEXT_CODE, COL_LSCHEMA_NAME=:COL_LSCHEMA_NAME, COL_TECH_INT_NAME=:COL_TECH_INT_NAME, COL_TXT=:COL_TXT, DEF_CONTEXT_CODE=:DEF_CONTEXT_CODE, DEF_LSCHEMA_NAME=:DEF_LSCHEMA_NAME, DEF_TECH_INT_NAME=:DEF_TECH_INT_NAME, DEF_TXT=:DEF_TXT, EXE_CHANNEL=:EXE_CHANNEL, PAR_SCEN_TASK_NO=:PAR_SCEN_TASK_NO, TASK_TYPE=:TASK_TYPE, BRP_ID=:BRP_ID, COL_CONNECT_ID=:COL_CONNECT_ID, COL_ENC_KEY=:COL_ENC_KEY, COL_ENC_KEY_VECT=:COL_ENC_KEY_VECT, COL_IND_COMMIT=:COL_IND_COMMIT, COL_IND_ENC=:COL_IND_ENC, COL_ISOL_LEVEL=:COL_ISOL_LEVEL, DEF_CONNECT_ID=:DEF_CONNECT_ID, DEF_ENC_KEY=:DEF_ENC_KEY, DEF_ENC_KEY_VECT=:DEF_ENC_KEY_VECT, DEF_IND_COMMIT=:DEF_IND_COMMIT, DEF_IND_ENC=:DEF_IND_ENC, DEF_ISOL_LEVEL=:DEF_ISOL_LEVEL, GLOBAL_ID=:GLOBAL_ID, IND_ERR=:IND_ERR, IND_LOG_FINAL_CMD=:IND_LOG_FINAL_CMD, IND_LOG_NB=:IND_LOG_NB, LOG_LEV_DET=:LOG_LEV_DET, MAP_TASK_TYPE=:MAP_TASK_TYPE, ORD_TRT=:ORD_TRT, TASK_NAME1=:TASK_NAME1, TASK_NAME2=:TASK_NAME2, TASK_NAME3=:TASK_NAME3 where NNO=:NNO and SB_NO=:SB_NO and SCEN_TASK_NO=:SCEN_TASK_NO");
    // Each :NAME placeholder is bound by the name passed here. A new column must be added to the
    // statement and to this list under the same name, with the matching type.
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechIntName, Types.VARCHAR, "COL_TECH_INT_NAME");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechIntName, Types.VARCHAR, "DEF_TECH_INT_NAME");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.ParScenTaskNo, Types.NUMERIC, "PAR_SCEN_TASK_NO");
    qry_work.addParam(this.TaskType, Types.VARCHAR, "TASK_TYPE");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.ColConnectId, Types.VARCHAR, "COL_CONNECT_ID");
    qry_work.addParam(this.ColEncKey, Types.VARCHAR, "COL_ENC_KEY");
    qry_work.addParam(this.ColEncKeyVect, Types.VARCHAR, "COL_ENC_KEY_VECT");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.ColIndEnc, Types.VARCHAR, "COL_IND_ENC");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.DefConnectId, Types.VARCHAR, "DEF_CONNECT_ID");
    qry_work.addParam(this.DefEncKey, Types.VARCHAR, "DEF_ENC_KEY");
    qry_work.addParam(this.DefEncKeyVect, Types.VARCHAR, "DEF_ENC_KEY_VECT");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.DefIndEnc, Types.VARCHAR, "DEF_IND_ENC");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.MapTaskType, Types.VARCHAR, "MAP_TASK_TYPE");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.TaskName1, Types.VARCHAR, "TASK_NAME1");
    qry_work.addParam(this.TaskName2, Types.VARCHAR, "TASK_NAME2");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match the three-part key. Zero means the row was deleted, or its key
    // changed, since it was read. Either way the exception is raised only after the query has been
    // closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkSbTaskRtBrp;

  /**
   * Returns the link to the parent SnpRtBrp of this object (SnpRtBrp rows where BRP_ID=:BRP_ID).
   */
  public DwgLink getLinkSbTaskRtBrp()
  {
    // The link is built on the first call and then reused for the life of this object.
    if (mLinkSbTaskRtBrp == null)
      mLinkSbTaskRtBrp = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // BrpId is read when the link retrieves its instances, not when the link is built, so
          // the next retrieval sees any later change to BrpId.
          return SnpRtBrp.getObjectLst(new SnpsParam[] { new SnpsParam(BrpId, Types.NUMERIC, "BRP_ID") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "BRP_ID=:BRP_ID");
        }
      };
    return mLinkSbTaskRtBrp;
  }
}
