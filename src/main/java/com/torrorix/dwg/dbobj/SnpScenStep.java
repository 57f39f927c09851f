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
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SCEN_STEP, identified by NNO, SCEN_NO; every field read and write goes through the security controls.
 */
public class SnpScenStep extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt Nno;
  /**
   * ScenNo and Nno together form the key. They appear in every where clause and never in the
   * update set list.
   */
  private DbInt ScenNo;
  private String ContextCode;
  private String FContextCode;
  private String LschemaName;
  private String ModCode;
  private String ResName;
  private String StepName;
  private String TableName;
  private String GlobalId;
  /**
   * Numeric columns are held as DbInt so that a NULL read from the database is kept apart from 0.
   */
  private DbInt VarIncr;
  private String VarName;
  private String VarLongValue;
  private DbInt MaxErr;
  private String MaxErrPrct;
  private String OkExitCode;
  private String KoExitCode;
  private String OkExit;
  private String KoExit;
  private DbInt KoRetryInterv;
  private DbInt KoRetry;
  private String JagentLschemaName;
  private String StepType;
  private String VarOp;
  private String IndLogMethod;
  private DbInt OkNextStep;
  private DbInt KoNextStep;
  private String CleanupOnError;
  private String GenInfo;
  private DbInt BrpId;
  private String VarValue;

  /**
   * This is built once when the class loads, in the JVM default locale of that moment.
   */
  protected static final String MSG_SNPSCENSTEP_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpScenStep_does_not_e");

  //Constructors
  public SnpScenStep(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Only the SNP_SCEN_STEP row is deleted by this list; it holds no statement for SNP_SCEN_TASK
    // rows.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SCEN_STEP where NNO=:NNO and SCEN_NO=:SCEN_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The names must match the :NNO and :SCEN_NO placeholders of the delete statement.
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO"));
    return res;
  }

  /**
   * Returns the ContextCode field.
   * @return the ContextCode field.
   */
  public String getContextCode() throws SecurityAccessException
  {
    // The security control runs before the value is returned. If it throws
    // SecurityAccessException, the caller gets no value.
    getterSecurityControl();
    return ContextCode;
  }

  /**
   * Returns the FContextCode field.
   * @return the FContextCode field.
   */
  public String getFContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return FContextCode;
  }

  /**
   * Returns the LschemaName field.
   * @return the LschemaName field.
   */
  public String getLschemaName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LschemaName;
  }

  /**
   * Returns the ModCode field.
   * @return the ModCode field.
   */
  public String getModCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ModCode;
  }

  /**
   * Returns the ResName field.
   * @return the ResName field.
   */
  public String getResName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ResName;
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
   * Returns the TableName field.
   * @return the TableName field.
   */
  public String getTableName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TableName;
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
    SnpScenStep objres = new SnpScenStep(pSecurityToken);
    // The connections are set before the read so the returned object can run its own update,
    // insert and link queries through RepositoryConnection.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause holds :NNO and :SCEN_NO, so pParameters must carry both names, as
    // getObjectIdentfiers returns them.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is mapped; any further row matching the parameters is ignored.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // No matching row raises SnpsInexistantObjectException, and the finally block still closes
        // the query.
        throw new SnpsInexistantObjectException("SnpScenStep.getObjectByIdent :  "+MSG_SNPSCENSTEP_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The check keeps the 31-field toString text from being built unless FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScenStep.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SCEN_STEP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select NNO, SCEN_NO, CONTEXT_CODE, F_CONTEXT_CODE, LSCHEMA_NAME, MOD_CODE, RES_NAME, STEP_NAME, TABLE_NAME, GLOBAL_ID, VAR_INCR, VAR_NAME, VAR_LONG_VALUE, MAX_ERR, MAX_ERR_PRCT, OK_EXIT_CODE, KO_EXIT_CODE, OK_EXIT, KO_EXIT, KO_RETRY_INTERV, KO_RETRY, JAGENT_LSCHEMA_NAME, STEP_TYPE, VAR_OP, IND_LOG_METHOD, OK_NEXT_STEP, KO_NEXT_STEP, CLEANUP_ON_ERROR, GEN_INFO, BRP_ID, VAR_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NNO=:NNO and SCEN_NO=:SCEN_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for a SQL NULL, so wasNull must be called right after the getLong of the
    // same column. DbInt keeps that flag so a NULL stays distinct from 0. Putting another column
    // read between the two calls would record the flag of the wrong column.
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.ScenNo = new DbInt(pResultSet.getLong("SCEN_NO"), pResultSet.wasNull());
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.FContextCode = pResultSet.getString("F_CONTEXT_CODE");
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.ModCode = pResultSet.getString("MOD_CODE");
    this.ResName = pResultSet.getString("RES_NAME");
    this.StepName = pResultSet.getString("STEP_NAME");
    this.TableName = pResultSet.getString("TABLE_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.VarIncr = new DbInt(pResultSet.getLong("VAR_INCR"), pResultSet.wasNull());
    this.VarName = pResultSet.getString("VAR_NAME");
    this.VarLongValue = pResultSet.getString("VAR_LONG_VALUE");
    this.MaxErr = new DbInt(pResultSet.getLong("MAX_ERR"), pResultSet.wasNull());
    this.MaxErrPrct = pResultSet.getString("MAX_ERR_PRCT");
    this.OkExitCode = pResultSet.getString("OK_EXIT_CODE");
    this.KoExitCode = pResultSet.getString("KO_EXIT_CODE");
    this.OkExit = pResultSet.getString("OK_EXIT");
    this.KoExit = pResultSet.getString("KO_EXIT");
    this.KoRetryInterv = new DbInt(pResultSet.getLong("KO_RETRY_INTERV"), pResultSet.wasNull());
    this.KoRetry = new DbInt(pResultSet.getLong("KO_RETRY"), pResultSet.wasNull());
    this.JagentLschemaName = pResultSet.getString("JAGENT_LSCHEMA_NAME");
    this.StepType = pResultSet.getString("STEP_TYPE");
    this.VarOp = pResultSet.getString("VAR_OP");
    this.IndLogMethod = pResultSet.getString("IND_LOG_METHOD");
    this.OkNextStep = new DbInt(pResultSet.getLong("OK_NEXT_STEP"), pResultSet.wasNull());
    this.KoNextStep = new DbInt(pResultSet.getLong("KO_NEXT_STEP"), pResultSet.wasNull());
    this.CleanupOnError = pResultSet.getString("CLEANUP_ON_ERROR");
    this.GenInfo = pResultSet.getString("GEN_INFO");
    this.BrpId = new DbInt(pResultSet.getLong("BRP_ID"), pResultSet.wasNull());
    this.VarValue = pResultSet.getString("VAR_VALUE");
    // This runs only after every persistent field has been set from the row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The names match getObjectDbGetStdWhereClause, so this array can be passed straight to
    // getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[1] = new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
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
   * @return a vector of <code>SnpScenStep</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the select and from clauses. Each row below gets a fresh object,
    // so no two elements share state.
    SnpScenStep objres = new SnpScenStep(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given and may also carry an order by. Null selects every row of
    // SNP_SCEN_STEP.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null pParameters nothing is bound here, so placeholders in the where clause get no
    // values from this method.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // A query with no rows yields an empty vector, never null.
      while (infoobj.next()) {
        objres = new SnpScenStep(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      // The query is closed even when mapping a row throws; in that case the rows already read are
      // dropped with the exception.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScenStep.getObjectLst:\n{0}",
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
    // Each :NAME placeholder needs an addParam with the same name below. A new column has to be
    // added here and to the binds, the select clause, getObjectFieldsFromDb, updateAction and
    // toString together.
    qry_work.setSqlTxt("insert into SNP_SCEN_STEP (NNO,SCEN_NO,CONTEXT_CODE,F_CONTEXT_CODE,LSCHEMA_NAME,MOD_CODE,RES_NAME,STEP_NAME,TABLE_NAME,GLOBAL_ID,VAR_INCR,VAR_NAME,VAR_LONG_VALUE,MAX_ERR,MAX_ERR_PRCT,OK_EXIT_CODE,KO_EXIT_CODE,OK_EXIT,KO_EXIT,KO_RETRY_INTERV,KO_RETRY,JAGENT_LSCHEMA_NAME,STEP_TYPE,VAR_OP,IND_LOG_METHOD,OK_NEXT_STEP,KO_NEXT_STEP,CLEANUP_ON_ERROR,GEN_INFO,BRP_ID,VAR_VALUE) values (:NNO,:SCEN_NO,:CONTEXT_CODE,:F_CONTEXT_CODE,:LSCHEMA_NAME,:MOD_CODE,:RES_NAME,:STEP_NAME,:TABLE_NAME,:GLOBAL_ID,:VAR_INCR,:VAR_NAME,:VAR_LONG_VALUE,:MAX_ERR,:MAX_ERR_PRCT,:OK_EXIT_CODE,:KO_EXIT_CODE,:OK_EXIT,:KO_EXIT,:KO_RETRY_INTERV,:KO_RETRY,:JAGENT_LSCHEMA_NAME,:STEP_TYPE,:VAR_OP,:IND_LOG_METHOD,:OK_NEXT_STEP,:KO_NEXT_STEP,:CLEANUP_ON_ERROR,:GEN_INFO,:BRP_ID,:VAR_VALUE)");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.MaxErr, Types.NUMERIC, "MAX_ERR");
    qry_work.addParam(this.MaxErrPrct, Types.VARCHAR, "MAX_ERR_PRCT");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.KoExitCode, Types.VARCHAR, "KO_EXIT_CODE");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.JagentLschemaName, Types.VARCHAR, "JAGENT_LSCHEMA_NAME");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.CleanupOnError, Types.VARCHAR, "CLEANUP_ON_ERROR");
    qry_work.addParam(this.GenInfo, Types.VARCHAR, "GEN_INFO");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.VarValue, Types.VARCHAR, "VAR_VALUE");

    try {
      // The row count is not checked here, unlike in updateAction.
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
    // The FINER logs of getObjectByIdent and getObjectLst use this text. A null String field
    // prints as null.
    return new String("Nno:"+this.Nno+"\n"+"ScenNo:"+this.ScenNo+"\n"+"ContextCode:"+this.ContextCode+"\n"+"FContextCode:"+this.FContextCode+"\n"+"LschemaName:"+this.LschemaName+"\n"+"ModCode:"+this.ModCode+"\n"+"ResName:"+this.ResName+"\n"+"StepName:"+this.StepName+"\n"+"TableName:"+this.TableName+"\n"+"GlobalId:"+this.GlobalId+"\n"+"VarIncr:"+this.VarIncr+"\n"+"VarName:"+this.VarName+"\n"+"VarLongValue:"+this.VarLongValue+"\n"+"MaxErr:"+this.MaxErr+"\n"+"MaxErrPrct:"+this.MaxErrPrct+"\n"+"OkExitCode:"+this.OkExitCode+"\n"+"KoExitCode:"+this.KoExitCode+"\n"+"OkExit:"+this.OkExit+"\n"+"KoExit:"+this.KoExit+"\n"+"KoRetryInterv:"+this.KoRetryInterv+"\n"+"KoRetry:"+this.KoRetry+"\n"+"JagentLschemaName:"+this.JagentLschemaName+"\n"+"StepType:"+this.StepType+"\n"+"VarOp:"+this.VarOp+"\n"+"IndLogMethod:"+this.IndLogMethod+"\n"+"OkNextStep:"+this.OkNextStep+"\n"+"KoNextStep:"+this.KoNextStep+"\n"+"CleanupOnError:"+this.CleanupOnError+"\n"+"GenInfo:"+this.GenInfo+"\n"+"BrpId:"+this.BrpId+"\n"+"VarValue:"+this.VarValue);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The set list leaves out NNO and SCEN_NO, so an update never changes the key. If Nno or
    // ScenNo differ from the stored row, the where clause hits a different row or none.
    qry_work.setSqlTxt("update SNP_SCEN_STEP set CONTEXT_CODE=:CONTEXT_CODE, F_CONTEXT_CODE=:F_CONTEXT_CODE, LSCHEMA_NAME=:LSCHEMA_NAME, MOD_CODE=:MOD_CODE, RES_NAME=:RES_NAME, STEP_NAME=:STEP_NAME, TABLE_NAME=:TABLE_NAME, GLOBAL_ID=:GLOBAL_ID, VAR_INCR=:VAR_INCR, VAR_NAME=:VAR_NAME, VAR_LONG_VALUE=:VAR_LONG_VALUE, MAX_ERR=:MAX_ERR, MAX_ERR_PRCT=:MAX_ERR_PRCT, OK_EXIT_CODE=:OK_EXIT_CODE, KO_EXIT_CODE=:KO_EXIT_CODE, OK_EXIT=:OK_EXIT, KO_EXIT=:KO_EXIT, KO_RETRY_INTERV=:KO_RETRY_INTERV, KO_RETRY=:KO_RETRY, JAGENT_LSCHEMA_NAME=:JAGENT_LSCHEMA_NAME, STEP_TYPE=:STEP_TYPE, VAR_OP=:VAR_OP, IND_LOG_METHOD=:IND_LOG_METHOD, OK_NEXT_STEP=:OK_NEXT_STEP, KO_NEXT_STEP=:KO_NEXT_STEP, CLEANUP_ON_ERROR=:CLEANUP_ON_ERROR, GEN_INFO=:GEN_INFO, BRP_ID=:BRP_ID, VAR_VALUE=:VAR_VALUE where NNO=:NNO and SCEN_NO=:SCEN_NO");
    // NNO and SCEN_NO are bound only for the where clause. The other 29 binds feed the set list.
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.MaxErr, Types.NUMERIC, "MAX_ERR");
    qry_work.addParam(this.MaxErrPrct, Types.VARCHAR, "MAX_ERR_PRCT");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.KoExitCode, Types.VARCHAR, "KO_EXIT_CODE");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.JagentLschemaName, Types.VARCHAR, "JAGENT_LSCHEMA_NAME");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.CleanupOnError, Types.VARCHAR, "CLEANUP_ON_ERROR");
    qry_work.addParam(this.GenInfo, Types.VARCHAR, "GEN_INFO");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.VarValue, Types.VARCHAR, "VAR_VALUE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match the key. 0 rows means no row with this NNO and SCEN_NO exists any
    // more, and more than one also fails. The exception is raised only after the finally block has
    // closed the query.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkScenStepScenTask;

  /**
   * Returns the link to the children SnpScenTask of this object (SnpScenTask rows where SCEN_NO=:SCEN_NO and NNO=:NNO).
   */
  public DwgLink getLinkScenStepScenTask()
  {
    // The link is built on the first call, and the same instance is returned on every later call.
    if (mLinkScenStepScenTask == null)
      mLinkScenStepScenTask = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // ScenNo and Nno are read each time the children are retrieved, not when the link is
          // built, so the query follows the current key of this object. The where clause also
          // carries the order by, so tasks come back sorted by SCEN_TASK_NO.
          return SnpScenTask.getObjectLst(new SnpsParam[] { new SnpsParam(ScenNo, Types.NUMERIC, "SCEN_NO"), new SnpsParam(Nno, Types.NUMERIC, "NNO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SCEN_NO=:SCEN_NO and NNO=:NNO order by SCEN_TASK_NO");
        }
      };
    return mLinkScenStepScenTask;
  }
}
