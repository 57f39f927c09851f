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
 * Persistent object backed by one row of SNP_SB_STEP, identified by NNO, SB_NO; every field read and write goes through the security controls.
 */
public class SnpSbStep extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  DbInt Nno;
  DbInt SbNo;
  String StepName;
  String StepType;
  DbInt BrpId;
  String CleanupOnError;
  String ContextCode;
  String FContextCode;
  String GenInfo;
  String GlobalId;
  String IndLogMethod;
  String JagentLschemaName;
  String KoExit;
  String KoExitCode;
  DbInt KoNextStep;
  DbInt KoRetry;
  DbInt KoRetryInterv;
  String LschemaName;
  DbInt MaxErr;
  String MaxErrPrct;
  String ModCode;
  String OkExit;
  String OkExitCode;
  DbInt OkNextStep;
  String ResName;
  String Script;
  String TableName;
  DbInt VarIncr;
  String VarLongValue;
  String VarName;
  String VarOp;
  String VarValue;

  /**
   * The message is resolved once, when the class loads, using the JVM default locale at that
   * moment.
   */
  protected static final String MSG_SNPSBSTEP_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSbStep_does_not_e");

  //Constructors
  public SnpSbStep(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // The security token is handed to the superclass, and the getters check it on every read.
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // One statement, run with the parameters from getDeleteParam.
    String[] vctWork = new String[1];
    // Both key columns are required, so one call deletes at most one row.
    vctWork[0] = "delete from SNP_SB_STEP where NNO=:NNO and SB_NO=:SB_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The names must match the bind placeholders of the statement in getDeleteOrders.
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO"));
    return res;
  }

  /**
   * Returns the BrpId field.
   * @return the BrpId field.
   */
  public DbInt getBrpId() throws SecurityAccessException
  {
    // Every getter runs the security control first. A caller without read access gets
    // SecurityAccessException instead of the value.
    getterSecurityControl();
    return BrpId;
  }

  /**
   * Returns the Nno field.
   * @return the Nno field.
   */
  public DbInt getNno() throws SecurityAccessException
  {
    // Nno is half of the key. A null DbInt here means the object has not been read from the
    // database or assigned.
    getterSecurityControl();
    return Nno;
  }

  /**
   * Returns the StepName field.
   * @return the StepName field.
   */
  public String getStepName() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepName;
  }

  /**
   * Returns the StepType field.
   * @return the StepType field.
   */
  public String getStepType() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepType;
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
    SnpSbStep objres = new SnpSbStep(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause uses the bind names NNO and SB_NO, so pParameters must carry parameters
    // with those names, as getObjectIdentfiers returns.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. NNO and SB_NO together identify one row, so any further rows
      // are ignored.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // No row for the given key raises SnpsInexistantObjectException, and the object built
        // above is discarded.
        throw new SnpsInexistantObjectException("SnpSbStep.getObjectByIdent :  "+MSG_SNPSBSTEP_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in every case, including when no row was found and the exception is
      // thrown.
      qry_work.close();
    }
    // The level check comes first so the long toString() of every loaded object is only built when
    // FINER logging is enabled.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSbStep.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SB_STEP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select NNO, SB_NO, STEP_NAME, STEP_TYPE, BRP_ID, CLEANUP_ON_ERROR, CONTEXT_CODE, F_CONTEXT_CODE, GEN_INFO, GLOBAL_ID, IND_LOG_METHOD, JAGENT_LSCHEMA_NAME, KO_EXIT, KO_EXIT_CODE, KO_NEXT_STEP, KO_RETRY, KO_RETRY_INTERV, LSCHEMA_NAME, MAX_ERR, MAX_ERR_PRCT, MOD_CODE, OK_EXIT, OK_EXIT_CODE, OK_NEXT_STEP, RES_NAME, SCRIPT, TABLE_NAME, VAR_INCR, VAR_LONG_VALUE, VAR_NAME, VAR_OP, VAR_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NNO=:NNO and SB_NO=:SB_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull() call must come straight after the getLong() of the same column, because it
    // reports on the last column read. Moving a getString() between the two pairs the null flag
    // with the wrong column.
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.StepName = pResultSet.getString("STEP_NAME");
    this.StepType = pResultSet.getString("STEP_TYPE");
    this.BrpId = new DbInt(pResultSet.getLong("BRP_ID"), pResultSet.wasNull());
    this.CleanupOnError = pResultSet.getString("CLEANUP_ON_ERROR");
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.FContextCode = pResultSet.getString("F_CONTEXT_CODE");
    this.GenInfo = pResultSet.getString("GEN_INFO");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IndLogMethod = pResultSet.getString("IND_LOG_METHOD");
    this.JagentLschemaName = pResultSet.getString("JAGENT_LSCHEMA_NAME");
    this.KoExit = pResultSet.getString("KO_EXIT");
    this.KoExitCode = pResultSet.getString("KO_EXIT_CODE");
    this.KoNextStep = new DbInt(pResultSet.getLong("KO_NEXT_STEP"), pResultSet.wasNull());
    this.KoRetry = new DbInt(pResultSet.getLong("KO_RETRY"), pResultSet.wasNull());
    this.KoRetryInterv = new DbInt(pResultSet.getLong("KO_RETRY_INTERV"), pResultSet.wasNull());
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.MaxErr = new DbInt(pResultSet.getLong("MAX_ERR"), pResultSet.wasNull());
    this.MaxErrPrct = pResultSet.getString("MAX_ERR_PRCT");
    this.ModCode = pResultSet.getString("MOD_CODE");
    this.OkExit = pResultSet.getString("OK_EXIT");
    this.OkExitCode = pResultSet.getString("OK_EXIT_CODE");
    this.OkNextStep = new DbInt(pResultSet.getLong("OK_NEXT_STEP"), pResultSet.wasNull());
    this.ResName = pResultSet.getString("RES_NAME");
    this.Script = pResultSet.getString("SCRIPT");
    this.TableName = pResultSet.getString("TABLE_NAME");
    this.VarIncr = new DbInt(pResultSet.getLong("VAR_INCR"), pResultSet.wasNull());
    this.VarLongValue = pResultSet.getString("VAR_LONG_VALUE");
    this.VarName = pResultSet.getString("VAR_NAME");
    this.VarOp = pResultSet.getString("VAR_OP");
    this.VarValue = pResultSet.getString("VAR_VALUE");
    // Runs only after every persistent column is loaded, so any derived state is built from a
    // fully populated row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // These are the same names and types used by the where clause in getObjectDbGetStdWhereClause,
    // so the array can be passed straight to getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[1] = new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // Per the method's Javadoc, "W" places this object in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSbStep</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the select and from clauses. Each row gets its own fresh
    // instance below, so the returned objects are never shared.
    SnpSbStep objres = new SnpSbStep(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // A null where clause selects every row of SNP_SB_STEP.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Null parameters bind nothing. pWhereClause must then contain no bind names.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result gives an empty Vector, not an exception.
      while (infoobj.next()) {
        // A new instance per row keeps each Vector element independent. Reusing one object would
        // leave the list full of references to the last row.
        objres = new SnpSbStep(pSecurityToken);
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
    // Same guard as in getObjectByIdent. Here toString() runs on the whole result list.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSbStep.getObjectLst:\n{0}",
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
    // The column list and the placeholders must stay aligned with the addParam calls below. Each
    // of the 32 columns needs a bind of the same name.
    qry_work.setSqlTxt("insert into SNP_SB_STEP (NNO,SB_NO,STEP_NAME,STEP_TYPE,BRP_ID,CLEANUP_ON_ERROR,CONTEXT_CODE,F_CONTEXT_CODE,GEN_INFO,GLOBAL_ID,IND_LOG_METHOD,JAGENT_LSCHEMA_NAME,KO_EXIT,KO_EXIT_CODE,KO_NEXT_STEP,KO_RETRY,KO_RETRY_INTERV,LSCHEMA_NAME,MAX_ERR,MAX_ERR_PRCT,MOD_CODE,OK_EXIT,OK_EXIT_CODE,OK_NEXT_STEP,RES_NAME,SCRIPT,TABLE_NAME,VAR_INCR,VAR_LONG_VALUE,VAR_NAME,VAR_OP,VAR_VALUE) values (:NNO,:SB_NO,:STEP_NAME,:STEP_TYPE,:BRP_ID,:CLEANUP_ON_ERROR,:CONTEXT_CODE,:F_CONTEXT_CODE,:GEN_INFO,:GLOBAL_ID,:IND_LOG_METHOD,:JAGENT_LSCHEMA_NAME,:KO_EXIT,:KO_EXIT_CODE,:KO_NEXT_STEP,:KO_RETRY,:KO_RETRY_INTERV,:LSCHEMA_NAME,:MAX_ERR,:MAX_ERR_PRCT,:MOD_CODE,:OK_EXIT,:OK_EXIT_CODE,:OK_NEXT_STEP,:RES_NAME,:SCRIPT,:TABLE_NAME,:VAR_INCR,:VAR_LONG_VALUE,:VAR_NAME,:VAR_OP,:VAR_VALUE)");
    // Integer fields bind as NUMERIC and text fields as VARCHAR. This matches how
    // getObjectFieldsFromDb reads them back.
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.CleanupOnError, Types.VARCHAR, "CLEANUP_ON_ERROR");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.GenInfo, Types.VARCHAR, "GEN_INFO");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.JagentLschemaName, Types.VARCHAR, "JAGENT_LSCHEMA_NAME");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.KoExitCode, Types.VARCHAR, "KO_EXIT_CODE");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.MaxErr, Types.NUMERIC, "MAX_ERR");
    qry_work.addParam(this.MaxErrPrct, Types.VARCHAR, "MAX_ERR_PRCT");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.Script, Types.VARCHAR, "SCRIPT");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.VarValue, Types.VARCHAR, "VAR_VALUE");

    try {
      // The insert's row count is not examined. A rejected insert surfaces only as an exception
      // from executeUpdate.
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
    // This lists every field, including Script and VarLongValue. Both FINER log calls use it.
    return new String("Nno:"+this.Nno+"\n"+"SbNo:"+this.SbNo+"\n"+"StepName:"+this.StepName+"\n"+"StepType:"+this.StepType+"\n"+"BrpId:"+this.BrpId+"\n"+"CleanupOnError:"+this.CleanupOnError+"\n"+"ContextCode:"+this.ContextCode+"\n"+"FContextCode:"+this.FContextCode+"\n"+"GenInfo:"+this.GenInfo+"\n"+"GlobalId:"+this.GlobalId+"\n"+"IndLogMethod:"+this.IndLogMethod+"\n"+"JagentLschemaName:"+this.JagentLschemaName+"\n"+"KoExit:"+this.KoExit+"\n"+"KoExitCode:"+this.KoExitCode+"\n"+"KoNextStep:"+this.KoNextStep+"\n"+"KoRetry:"+this.KoRetry+"\n"+"KoRetryInterv:"+this.KoRetryInterv+"\n"+"LschemaName:"+this.LschemaName+"\n"+"MaxErr:"+this.MaxErr+"\n"+"MaxErrPrct:"+this.MaxErrPrct+"\n"+"ModCode:"+this.ModCode+"\n"+"OkExit:"+this.OkExit+"\n"+"OkExitCode:"+this.OkExitCode+"\n"+"OkNextStep:"+this.OkNextStep+"\n"+"ResName:"+this.ResName+"\n"+"Script:"+this.Script+"\n"+"TableName:"+this.TableName+"\n"+"VarIncr:"+this.VarIncr+"\n"+"VarLongValue:"+this.VarLongValue+"\n"+"VarName:"+this.VarName+"\n"+"VarOp:"+this.VarOp+"\n"+"VarValue:"+this.VarValue);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // NNO and SB_NO appear only in the where clause, so this update can never change an object's
    // key. Rekeying needs a delete and an insert.
    qry_work.setSqlTxt("update SNP_SB_STEP set STEP_NAME=:STEP_NAME, STEP_TYPE=:STEP_TYPE, BRP_ID=:BRP_ID, CLEANUP_ON_ERROR=:CLEANUP_ON_ERROR, CONTEXT_CODE=:CONTEXT_CODE, F_CONTEXT_CODE=:F_CONTEXT_CODE, GEN_INFO=:GEN_INFO, GLOBAL_ID=:GLOBAL_ID, IND_LOG_METHOD=:IND_LOG_METHOD, JAGENT_LSCHEMA_NAME=:JAGENT_LSCHEMA_NAME, KO_EXIT=:KO_EXIT, KO_EXIT_CODE=:KO_EXIT_CODE, KO_NEXT_STEP=:KO_NEXT_STEP, KO_RETRY=:KO_RETRY, KO_RETRY_INTERV=:KO_RETRY_INTERV, LSCHEMA_NAME=:LSCHEMA_NAME, MAX_ERR=:MAX_ERR, MAX_ERR_PRCT=:MAX_ERR_PRCT, MOD_CODE=:MOD_CODE, OK_EXIT=:OK_EXIT, OK_EXIT_CODE=:OK_EXIT_CODE, OK_NEXT_STEP=:OK_NEXT_STEP, RES_NAME=:RES_NAME, SCRIPT=:SCRIPT, TABLE_NAME=:TABLE_NAME, VAR_INCR=:VAR_INCR, VAR_LONG_VALUE=:VAR_LONG_VALUE, VAR_NAME=:VAR_NAME, VAR_OP=:VAR_OP, VAR_VALUE=:VAR_VALUE where NNO=:NNO and SB_NO=:SB_NO");
    // The key is bound under the names used in the where clause. The remaining binds fill the set
    // list.
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.CleanupOnError, Types.VARCHAR, "CLEANUP_ON_ERROR");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.GenInfo, Types.VARCHAR, "GEN_INFO");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.JagentLschemaName, Types.VARCHAR, "JAGENT_LSCHEMA_NAME");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.KoExitCode, Types.VARCHAR, "KO_EXIT_CODE");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.MaxErr, Types.NUMERIC, "MAX_ERR");
    qry_work.addParam(this.MaxErrPrct, Types.VARCHAR, "MAX_ERR_PRCT");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.Script, Types.VARCHAR, "SCRIPT");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.VarValue, Types.VARCHAR, "VAR_VALUE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The update must hit exactly one row. Zero means the row was deleted or rekeyed since it was
    // read, and more than one means the key matched several rows. Either way the object no longer
    // matches the database, so the caller gets an exception, not a silent success.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkSbStepSbTask;

  /**
   * Returns the link to the children SnpSbTask of this object (SnpSbTask rows where SB_NO=:SB_NO and NNO=:NNO).
   */
  public DwgLink getLinkSbStepSbTask()
  {
    // The link is built on first use and reused after that, so repeated calls return the same
    // DwgLink instance.
    if (mLinkSbStepSbTask == null)
      mLinkSbStepSbTask = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The link reads SbNo and Nno from the enclosing object when the children are fetched,
          // not when the link is built. A cached link therefore follows later changes to the key
          // fields.
          return SnpSbTask.getObjectLst(new SnpsParam[] { new SnpsParam(SbNo, Types.NUMERIC, "SB_NO"), new SnpsParam(Nno, Types.NUMERIC, "NNO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SB_NO=:SB_NO and NNO=:NNO");
        }
      };
    return mLinkSbStepSbTask;
  }

  private DwgLink mLinkSbStepRtBrp;

  /**
   * Returns the link to the parent SnpRtBrp of this object (SnpRtBrp rows where BRP_ID=:BRP_ID).
   */
  public DwgLink getLinkSbStepRtBrp()
  {
    if (mLinkSbStepRtBrp == null)
      mLinkSbStepRtBrp = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The parent is found by BrpId alone. A null BrpId is still bound as a parameter, and
          // under SQL equality it matches no row.
          return SnpRtBrp.getObjectLst(new SnpsParam[] { new SnpsParam(BrpId, Types.NUMERIC, "BRP_ID") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "BRP_ID=:BRP_ID");
        }
      };
    return mLinkSbStepRtBrp;
  }

  /**
   * Builds the task of the session step that runs the given task of this blueprint step.
   */
  public SnpSessTask createSnpSessTask(SnpSessStep pSessStep, SnpSbTask pSbTask) throws Exception
  {
    // The new task takes its connections from the session step, not from this step. It is
    // therefore written wherever the session step is stored.
    SnpSessTask task = new SnpSessTask(getSecurityToken());
    task.setRepositoryConnection(pSessStep.getRepositoryConnection());
    task.setSecurityConnection(pSessStep.getSecurityConnection());
    // The session number comes from the session step. Every other value below comes from pSbTask.
    task.SessNo = pSessStep.SessNo;
    // The task keeps references to both source objects.
    task.SbTask = pSbTask;
    task.SessStep = pSessStep;
    task.BrpId = pSbTask.BrpId;
    task.ColConnectId = pSbTask.ColConnectId;
    // a command with no context runs in the context of the session
    task.ColContextCode = pSbTask.ColContextCode != null ? pSbTask.ColContextCode : pSessStep.getCurrentSnpSession().getContextCode();
    task.ColEncKey = pSbTask.ColEncKey;
    task.ColEncKeyVect = pSbTask.ColEncKeyVect;
    task.ColIndCommit = pSbTask.ColIndCommit;
    task.ColIndEnc = pSbTask.ColIndEnc;
    task.ColIsolLevel = pSbTask.ColIsolLevel;
    task.ColLschemaName = pSbTask.ColLschemaName;
    task.ColTechIntName = pSbTask.ColTechIntName;
    task.ColTxt = pSbTask.ColTxt;
    task.DefConnectId = pSbTask.DefConnectId;
    // Same rule as the column side: a task with no default context code uses the session's context
    // code.
    task.DefContextCode = pSbTask.DefContextCode != null ? pSbTask.DefContextCode : pSessStep.getCurrentSnpSession().getContextCode();
    task.DefEncKey = pSbTask.DefEncKey;
    task.DefEncKeyVect = pSbTask.DefEncKeyVect;
    task.DefIndCommit = pSbTask.DefIndCommit;
    task.DefIndEnc = pSbTask.DefIndEnc;
    task.DefIsolLevel = pSbTask.DefIsolLevel;
    task.DefLschemaName = pSbTask.DefLschemaName;
    task.DefTechIntName = pSbTask.DefTechIntName;
    task.DefTxt = pSbTask.DefTxt;
    task.ExeChannel = pSbTask.ExeChannel;
    task.GlobalId = pSbTask.GlobalId;
    task.IndErr = pSbTask.IndErr;
    task.IndLogFinalCmd = pSbTask.IndLogFinalCmd;
    task.IndLogNb = pSbTask.IndLogNb;
    task.LogLevDet = pSbTask.LogLevDet;
    task.MapTaskType = pSbTask.MapTaskType;
    // Nno is taken from the task, not from this step.
    task.Nno = pSbTask.Nno;
    task.OrdTrt = pSbTask.OrdTrt;
    task.ParScenTaskNo = pSbTask.ParScenTaskNo;
    task.ScenTaskNo = pSbTask.ScenTaskNo;
    task.TaskName1 = pSbTask.TaskName1;
    task.TaskName2 = pSbTask.TaskName2;
    task.TaskName3 = pSbTask.TaskName3;
    task.TaskType = pSbTask.TaskType;
    return task;
  }
}
