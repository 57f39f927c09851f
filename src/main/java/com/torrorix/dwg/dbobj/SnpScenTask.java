/*
 * Maps one row of the SNP_SCEN_TASK table, keyed by the columns SCEN_NO, NNO and SCEN_TASK_NO,
 * onto 39 fields, one per column. The static getObjectByIdent and getObjectLst build a select from
 * the three clause methods, copy each row into a new object through getObjectFieldsFromDb and mark
 * it positioned. insertAction and updateAction bind every field by column name against the
 * repository connection. getDeleteOrders and getDeleteParam supply a keyed delete statement and
 * its matching binds for a caller to run. Set the repository connection before insertAction or
 * updateAction, because both read it directly.
 */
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
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SCEN_TASK, identified by SCEN_NO, NNO, SCEN_TASK_NO; every field read and write goes through the security controls.
 */
public class SnpScenTask extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ScenNo;
  /**
   * Nno and ScenTaskNo, together with ScenNo, are the key that every where clause in this class
   * binds; each DbInt is built from a long plus the JDBC null flag read right after it.
   */
  private DbInt Nno;
  private DbInt ScenTaskNo;
  /**
   * Each String field maps one-to-one to a VARCHAR column of the same upper-case name and holds
   * null when the column is SQL NULL, since getString returns null then.
   */
  private String GlobalId;
  private DbInt OrdTrt;
  private String ColTxt;
  private String ColEncKey;
  private String ColEncKeyVect;
  private String ColContextCode;
  private String ColLschemaName;
  private String ColTechIntName;
  private String DefTxt;
  private String DefEncKey;
  private String DefEncKeyVect;
  private String DefContextCode;
  private String DefLschemaName;
  private String DefTechIntName;
  private String TaskName1;
  private String TaskName2;
  private String TaskName3;
  private String ColIsolLevel;
  private String DefIsolLevel;
  private String ColIndCommit;
  private String DefIndCommit;
  private String IndLogNb;
  private String LogLevDet;
  private String IndErr;
  private String IndLogFinalCmd;
  private String ColIndEnc;
  private String DefIndEnc;
  private String TaskType;
  private String ExeChannel;
  private String DefConnectId;
  private String ColConnectId;
  private String MapTaskType;
  /**
   * ParScenTaskNo and BrpId, like OrdTrt, are non-key numeric columns, so they are bound as
   * NUMERIC and read through getLong plus wasNull.
   */
  private DbInt ParScenTaskNo;
  private DbInt BrpId;
  private String ScenName;
  private String ScenVersion;

  /**
   * Built once when the class loads, using the default locale at that moment; a later change of
   * default locale does not change this text.
   */
  protected static final String MSG_SNPSCENTASK_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpScenTask_does_not_e");

  //Constructors
  public SnpScenTask(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // The token is handed straight to the superclass; connections are not set here, so callers
    // must set them before any database action.
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // One statement only, keyed on all three key columns; its bind names must match the names
    // produced by getDeleteParam.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SCEN_TASK where SCEN_NO=:SCEN_NO and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    // The order and names mirror getObjectIdentfiers; each name matches a :placeholder in the
    // delete statement, and a key field still null here is bound as given.
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO"));
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO"));
    return res;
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
    // A fresh object is created per lookup, so the result never shares state with another caller's
    // object.
    SnpScenTask objres = new SnpScenTask(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause uses :SCEN_NO, :NNO and :SCEN_TASK_NO, so pParameters must carry SnpsParam
    // entries with exactly those names.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read; any further rows in the result set are ignored.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // No matching row is reported as an exception rather than a null return, unlike
        // getObjectLst, which returns an empty Vector.
        throw new SnpsInexistantObjectException("SnpScenTask.getObjectByIdent :  "+MSG_SNPSCENTASK_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally releases the query on both the found and not-found paths; the result
      // set is not used after this point.
      qry_work.close();
    }
    // The guard keeps toString, which concatenates all 39 fields, from running unless FINER
    // logging is on; it is reached only when a row was found.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScenTask.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SCEN_TASK";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // The column order here has no effect on reading, since getObjectFieldsFromDb fetches by
    // column name; only the column set must match the fields.
    return "Select SCEN_NO, NNO, SCEN_TASK_NO, GLOBAL_ID, ORD_TRT, COL_TXT, COL_ENC_KEY, COL_ENC_KEY_VECT, COL_CONTEXT_CODE, COL_LSCHEMA_NAME, COL_TECH_INT_NAME, DEF_TXT, DEF_ENC_KEY, DEF_ENC_KEY_VECT, DEF_CONTEXT_CODE, DEF_LSCHEMA_NAME, DEF_TECH_INT_NAME, TASK_NAME1, TASK_NAME2, TASK_NAME3, COL_ISOL_LEVEL, DEF_ISOL_LEVEL, COL_IND_COMMIT, DEF_IND_COMMIT, IND_LOG_NB, LOG_LEV_DET, IND_ERR, IND_LOG_FINAL_CMD, COL_IND_ENC, DEF_IND_ENC, TASK_TYPE, EXE_CHANNEL, DEF_CONNECT_ID, COL_CONNECT_ID, MAP_TASK_TYPE, PAR_SCEN_TASK_NO, BRP_ID, SCEN_NAME, SCEN_VERSION";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    // Shared with getObjectByIdent; getObjectLst does not use it and takes a caller-supplied where
    // clause instead.
    return "SCEN_NO=:SCEN_NO and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must be called right after the getLong of the same column; for a NULL SCEN_NO,
    // getLong yields 0 and wasNull yields true, so DbInt receives (0, true) rather than a plain
    // zero.
    this.ScenNo = new DbInt(pResultSet.getLong("SCEN_NO"), pResultSet.wasNull());
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.ScenTaskNo = new DbInt(pResultSet.getLong("SCEN_TASK_NO"), pResultSet.wasNull());
    // Reordering these reads is safe for the String columns, but each getLong must stay directly
    // before its own wasNull call.
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.OrdTrt = new DbInt(pResultSet.getLong("ORD_TRT"), pResultSet.wasNull());
    this.ColTxt = pResultSet.getString("COL_TXT");
    this.ColEncKey = pResultSet.getString("COL_ENC_KEY");
    this.ColEncKeyVect = pResultSet.getString("COL_ENC_KEY_VECT");
    this.ColContextCode = pResultSet.getString("COL_CONTEXT_CODE");
    this.ColLschemaName = pResultSet.getString("COL_LSCHEMA_NAME");
    this.ColTechIntName = pResultSet.getString("COL_TECH_INT_NAME");
    this.DefTxt = pResultSet.getString("DEF_TXT");
    this.DefEncKey = pResultSet.getString("DEF_ENC_KEY");
    this.DefEncKeyVect = pResultSet.getString("DEF_ENC_KEY_VECT");
    this.DefContextCode = pResultSet.getString("DEF_CONTEXT_CODE");
    this.DefLschemaName = pResultSet.getString("DEF_LSCHEMA_NAME");
    this.DefTechIntName = pResultSet.getString("DEF_TECH_INT_NAME");
    this.TaskName1 = pResultSet.getString("TASK_NAME1");
    this.TaskName2 = pResultSet.getString("TASK_NAME2");
    this.TaskName3 = pResultSet.getString("TASK_NAME3");
    this.ColIsolLevel = pResultSet.getString("COL_ISOL_LEVEL");
    this.DefIsolLevel = pResultSet.getString("DEF_ISOL_LEVEL");
    this.ColIndCommit = pResultSet.getString("COL_IND_COMMIT");
    this.DefIndCommit = pResultSet.getString("DEF_IND_COMMIT");
    this.IndLogNb = pResultSet.getString("IND_LOG_NB");
    this.LogLevDet = pResultSet.getString("LOG_LEV_DET");
    this.IndErr = pResultSet.getString("IND_ERR");
    this.IndLogFinalCmd = pResultSet.getString("IND_LOG_FINAL_CMD");
    this.ColIndEnc = pResultSet.getString("COL_IND_ENC");
    this.DefIndEnc = pResultSet.getString("DEF_IND_ENC");
    this.TaskType = pResultSet.getString("TASK_TYPE");
    this.ExeChannel = pResultSet.getString("EXE_CHANNEL");
    this.DefConnectId = pResultSet.getString("DEF_CONNECT_ID");
    this.ColConnectId = pResultSet.getString("COL_CONNECT_ID");
    this.MapTaskType = pResultSet.getString("MAP_TASK_TYPE");
    // Same getLong-then-wasNull pairing: a NULL PAR_SCEN_TASK_NO gives (0, true), a stored 0 gives
    // (0, false).
    this.ParScenTaskNo = new DbInt(pResultSet.getLong("PAR_SCEN_TASK_NO"), pResultSet.wasNull());
    this.BrpId = new DbInt(pResultSet.getLong("BRP_ID"), pResultSet.wasNull());
    this.ScenName = pResultSet.getString("SCEN_NAME");
    this.ScenVersion = pResultSet.getString("SCEN_VERSION");
    // Runs only after all 39 fields are set, so it sees the complete row just read.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Same three key names and NUMERIC type as the delete binds, so this array can be passed
    // straight back as pParameters to getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[3];
    LParams[0] = new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    LParams[1] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[2] = new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // Fixed value; per the doc comment, "W" places this object in the work repository, never the
    // master one.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpScenTask</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the select and from clauses; it is replaced for each row
    // and never added to the result.
    SnpScenTask objres = new SnpScenTask(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The caller's where clause is appended as given, so any :NAME placeholders in it must match
    // the names in pParameters; with null, every row of the table is returned.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null parameter array is allowed and simply binds nothing, which suits a where clause
    // without placeholders.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Zero matching rows leaves the Vector empty; no exception is raised.
      while (infoobj.next()) {
        // A new object per row is required; reusing one instance would fill the Vector with
        // several references to the last row's values.
        objres = new SnpScenTask(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      // The query is closed even if reading a row throws, in which case the partly filled Vector
      // is discarded.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScenTask.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    // Elements come back in result-set order, which is unspecified here because the generated
    // select has no order by clause.
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    // Performs no validation and no transaction control; the method doc puts both on the caller.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Binds all 39 columns, keys included, so ScenNo, Nno and ScenTaskNo must be set first; a
    // duplicate key makes executeUpdate throw.
    qry_work.setSqlTxt("insert into SNP_SCEN_TASK (SCEN_NO,NNO,SCEN_TASK_NO,GLOBAL_ID,ORD_TRT,COL_TXT,COL_ENC_KEY,COL_ENC_KEY_VECT,COL_CONTEXT_CODE,COL_LSCHEMA_NAME,COL_TECH_INT_NAME,DEF_TXT,DEF_ENC_KEY,DEF_ENC_KEY_VECT,DEF_CONTEXT_CODE,DEF_LSCHEMA_NAME,DEF_TECH_INT_NAME,TASK_NAME1,TASK_NAME2,TASK_NAME3,COL_ISOL_LEVEL,DEF_ISOL_LEVEL,COL_IND_COMMIT,DEF_IND_COMMIT,IND_LOG_NB,LOG_LEV_DET,IND_ERR,IND_LOG_FINAL_CMD,COL_IND_ENC,DEF_IND_ENC,TASK_TYPE,EXE_CHANNEL,DEF_CONNECT_ID,COL_CONNECT_ID,MAP_TASK_TYPE,PAR_SCEN_TASK_NO,BRP_ID,SCEN_NAME,SCEN_VERSION) values (:SCEN_NO,:NNO,:SCEN_TASK_NO,:GLOBAL_ID,:ORD_TRT,:COL_TXT,:COL_ENC_KEY,:COL_ENC_KEY_VECT,:COL_CONTEXT_CODE,:COL_LSCHEMA_NAME,:COL_TECH_INT_NAME,:DEF_TXT,:DEF_ENC_KEY,:DEF_ENC_KEY_VECT,:DEF_CONTEXT_CODE,:DEF_LSCHEMA_NAME,:DEF_TECH_INT_NAME,:TASK_NAME1,:TASK_NAME2,:TASK_NAME3,:COL_ISOL_LEVEL,:DEF_ISOL_LEVEL,:COL_IND_COMMIT,:DEF_IND_COMMIT,:IND_LOG_NB,:LOG_LEV_DET,:IND_ERR,:IND_LOG_FINAL_CMD,:COL_IND_ENC,:DEF_IND_ENC,:TASK_TYPE,:EXE_CHANNEL,:DEF_CONNECT_ID,:COL_CONNECT_ID,:MAP_TASK_TYPE,:PAR_SCEN_TASK_NO,:BRP_ID,:SCEN_NAME,:SCEN_VERSION)");
    // Parameters are matched by name, not position, so their order need not follow the column
    // list; each name must still appear as a :placeholder.
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.ColEncKey, Types.VARCHAR, "COL_ENC_KEY");
    qry_work.addParam(this.ColEncKeyVect, Types.VARCHAR, "COL_ENC_KEY_VECT");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechIntName, Types.VARCHAR, "COL_TECH_INT_NAME");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.DefEncKey, Types.VARCHAR, "DEF_ENC_KEY");
    qry_work.addParam(this.DefEncKeyVect, Types.VARCHAR, "DEF_ENC_KEY_VECT");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechIntName, Types.VARCHAR, "DEF_TECH_INT_NAME");
    qry_work.addParam(this.TaskName1, Types.VARCHAR, "TASK_NAME1");
    qry_work.addParam(this.TaskName2, Types.VARCHAR, "TASK_NAME2");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.ColIndEnc, Types.VARCHAR, "COL_IND_ENC");
    qry_work.addParam(this.DefIndEnc, Types.VARCHAR, "DEF_IND_ENC");
    qry_work.addParam(this.TaskType, Types.VARCHAR, "TASK_TYPE");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.DefConnectId, Types.VARCHAR, "DEF_CONNECT_ID");
    qry_work.addParam(this.ColConnectId, Types.VARCHAR, "COL_CONNECT_ID");
    qry_work.addParam(this.MapTaskType, Types.VARCHAR, "MAP_TASK_TYPE");
    qry_work.addParam(this.ParScenTaskNo, Types.NUMERIC, "PAR_SCEN_TASK_NO");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");

    try {
      // The row count is not checked here, unlike updateAction; any failure propagates after the
      // finally block closes the query.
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
   * Prints one "Name:value" line per field, 39 lines in all; a null String prints as "null"
   * through string concatenation, and DbInt fields use their own toString.
   */
  public String toString()
  {
    return new String("ScenNo:"+this.ScenNo+"\n"+"Nno:"+this.Nno+"\n"+"ScenTaskNo:"+this.ScenTaskNo+"\n"+"GlobalId:"+this.GlobalId+"\n"+"OrdTrt:"+this.OrdTrt+"\n"+"ColTxt:"+this.ColTxt+"\n"+"ColEncKey:"+this.ColEncKey+"\n"+"ColEncKeyVect:"+this.ColEncKeyVect+"\n"+"ColContextCode:"+this.ColContextCode+"\n"+"ColLschemaName:"+this.ColLschemaName+"\n"+"ColTechIntName:"+this.ColTechIntName+"\n"+"DefTxt:"+this.DefTxt+"\n"+"DefEncKey:"+this.DefEncKey+"\n"+"DefEncKeyVect:"+this.DefEncKeyVect+"\n"+"DefContextCode:"+this.DefContextCode+"\n"+"DefLschemaName:"+this.DefLschemaName+"\n"+"DefTechIntName:"+this.DefTechIntName+"\n"+"TaskName1:"+this.TaskName1+"\n"+"TaskName2:"+this.TaskName2+"\n"+"TaskName3:"+this.TaskName3+"\n"+"ColIsolLevel:"+this.ColIsolLevel+"\n"+"DefIsolLevel:"+this.DefIsolLevel+"\n"+"ColIndCommit:"+this.ColIndCommit+"\n"+"DefIndCommit:"+this.DefIndCommit+"\n"+"IndLogNb:"+this.IndLogNb+"\n"+"LogLevDet:"+this.LogLevDet+"\n"+"IndErr:"+this.IndErr+"\n"+"IndLogFinalCmd:"+this.IndLogFinalCmd+"\n"+"ColIndEnc:"+this.ColIndEnc+"\n"+"DefIndEnc:"+this.DefIndEnc+"\n"+"TaskType:"+this.TaskType+"\n"+"ExeChannel:"+this.ExeChannel+"\n"+"DefConnectId:"+this.DefConnectId+"\n"+"ColConnectId:"+this.ColConnectId+"\n"+"MapTaskType:"+this.MapTaskType+"\n"+"ParScenTaskNo:"+this.ParScenTaskNo+"\n"+"BrpId:"+this.BrpId+"\n"+"ScenName:"+this.ScenName+"\n"+"ScenVersion:"+this.ScenVersion);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    // Stays 0 if executeUpdate throws, but the exception then propagates before the row-count
    // check is reached.
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The three key columns appear only in the where clause, so the key identifies the row and is
    // never rewritten; changing a key field before calling this targets a different row.
    qry_work.setSqlTxt("update SNP_SCEN_TASK set GLOBAL_ID=:GLOBAL_ID, ORD_TRT=:ORD_TRT, COL_TXT=:COL_TXT, COL_ENC_KEY=:COL_ENC_KEY, COL_ENC_KEY_VECT=:COL_ENC_KEY_VECT, COL_CONTEXT_CODE=:COL_CONTEXT_CODE, COL_LSCHEMA_NAME=:COL_LSCHEMA_NAME, COL_TECH_INT_NAME=:COL_TECH_INT_NAME, DEF_TXT=:DEF_TXT, DEF_ENC_KEY=:DEF_ENC_KEY, DEF_ENC_KEY_VECT=:DEF_ENC_KEY_VECT, DEF_CONTEXT_CODE=:DEF_CONTEXT_CODE, DEF_LSCHEMA_NAME=:DEF_LSCHEMA_NAME, DEF_TECH_INT_NAME=:DEF_TECH_INT_NAME, TASK_NAME1=:TASK_NAME1, TASK_NAME2=:TASK_NAME2, TASK_NAME3=:TASK_NAME3, COL_ISOL_LEVEL=:COL_ISOL_LEVEL, DEF_ISOL_LEVEL=:DEF_ISOL_LEVEL, COL_IND_COMMIT=:COL_IND_COMMIT, DEF_IND_COMMIT=:DEF_IND_COMMIT, IND_LOG_NB=:IND_LOG_NB, LOG_LEV_DET=:LOG_LEV_DET, IND_ERR=:IND_ERR, IND_LOG_FINAL_CMD=:IND_LOG_FINAL_CMD, COL_IND_ENC=:COL_IND_ENC, DEF_IND_ENC=:DEF_IND_ENC, TASK_TYPE=:TASK_TYPE, EXE_CHANNEL=:EXE_CHANNEL, DEF_CONNECT_ID=:DEF_CONNECT_ID, COL_CONNECT_ID=:COL_CONNECT_ID, MAP_TASK_TYPE=:MAP_TASK_TYPE, PAR_SCEN_TASK_NO=:PAR_SCEN_TASK_NO, BRP_ID=:BRP_ID, SCEN_NAME=:SCEN_NAME, SCEN_VERSION=:SCEN_VERSION where SCEN_NO=:SCEN_NO and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO");
    // The key binds are added first but matched by name to the where clause, while the other 36
    // fill the set list.
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.ColTxt, Types.VARCHAR, "COL_TXT");
    qry_work.addParam(this.ColEncKey, Types.VARCHAR, "COL_ENC_KEY");
    qry_work.addParam(this.ColEncKeyVect, Types.VARCHAR, "COL_ENC_KEY_VECT");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechIntName, Types.VARCHAR, "COL_TECH_INT_NAME");
    qry_work.addParam(this.DefTxt, Types.VARCHAR, "DEF_TXT");
    qry_work.addParam(this.DefEncKey, Types.VARCHAR, "DEF_ENC_KEY");
    qry_work.addParam(this.DefEncKeyVect, Types.VARCHAR, "DEF_ENC_KEY_VECT");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechIntName, Types.VARCHAR, "DEF_TECH_INT_NAME");
    qry_work.addParam(this.TaskName1, Types.VARCHAR, "TASK_NAME1");
    qry_work.addParam(this.TaskName2, Types.VARCHAR, "TASK_NAME2");
    qry_work.addParam(this.TaskName3, Types.VARCHAR, "TASK_NAME3");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.ColIndEnc, Types.VARCHAR, "COL_IND_ENC");
    qry_work.addParam(this.DefIndEnc, Types.VARCHAR, "DEF_IND_ENC");
    qry_work.addParam(this.TaskType, Types.VARCHAR, "TASK_TYPE");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.DefConnectId, Types.VARCHAR, "DEF_CONNECT_ID");
    qry_work.addParam(this.ColConnectId, Types.VARCHAR, "COL_CONNECT_ID");
    qry_work.addParam(this.MapTaskType, Types.VARCHAR, "MAP_TASK_TYPE");
    qry_work.addParam(this.ParScenTaskNo, Types.NUMERIC, "PAR_SCEN_TASK_NO");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change: 0 rows, when no row has this key, and more than one both raise
    // SnpsInconsistentStateException with the inherited update-error message.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
