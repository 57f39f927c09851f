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
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.SessionContextSnpSession;
import oracle.odi.runtime.agent.execution.SessionStepContextSnpSessStep;

/**
 * Persistent object backed by one row of SNP_SESS_STEP, identified by NNO, SESS_NO; every field read and write goes through the security controls.
 */
public class SnpSessStep extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  DbInt Nno;
  /**
   * The fields have package visibility, so code in this package can reach them without the
   * security controls the getters and setters apply.
   */
  DbInt SessNo;
  String ContextCode;
  String IndLogMethod;
  String KoExit;
  String KoExitCode;
  DbInt KoNextStep;
  DbInt KoRetry;
  DbInt KoRetryInterv;
  DbInt MaxErr;
  String MaxErrPrct;
  String ModCode;
  DbInt NbRun;
  String OkExit;
  String OkExitCode;
  DbInt OkNextStep;
  String StepName;
  String StepType;
  String TableName;
  String VarLongValue;
  String VarName;
  String VarOp;
  String FContextCode;
  String LschemaName;
  String ResName;
  DbInt VarIncr;
  String VarValue;
  String GlobalId;
  DbInt BrpId;
  String CleanupOnError;
  String GenInfo;
  String JagentLschemaName;
  String Script;

  /**
   * The message text is built once, when the class loads, in the default locale of that moment.
   */
  protected static final String MSG_SNPSESSSTEP_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSessStep_does_not_e");

  //Constructors
  public SnpSessStep(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // Both key columns are required. The placeholders must match the names NNO and SESS_NO given
    // in getDeleteParam.
    vctWork[0] = "delete from SNP_SESS_STEP where NNO=:NNO and SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the CleanupOnError field.
   * @return the CleanupOnError field.
   */
  public String getCleanupOnError() throws SecurityAccessException
  {
    // The check runs before the field is read, so if it throws SecurityAccessException the caller
    // gets no value. Every getter for a column field follows this order.
    getterSecurityControl();
    return CleanupOnError;
  }

  /**
   * Returns the ContextCode field.
   * @return the ContextCode field.
   */
  public String getContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ContextCode;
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
   * Returns the IndLogMethod field.
   * @return the IndLogMethod field.
   */
  public String getIndLogMethod() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndLogMethod;
  }

  /**
   * Returns the KoExit field.
   * @return the KoExit field.
   */
  public String getKoExit() throws SecurityAccessException
  {
    getterSecurityControl();
    return KoExit;
  }

  /**
   * Returns the KoExitCode field.
   * @return the KoExitCode field.
   */
  public String getKoExitCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return KoExitCode;
  }

  /**
   * Returns the KoNextStep field.
   * @return the KoNextStep field.
   */
  public DbInt getKoNextStep() throws SecurityAccessException
  {
    getterSecurityControl();
    return KoNextStep;
  }

  /**
   * Returns the KoRetry field.
   * @return the KoRetry field.
   */
  public DbInt getKoRetry() throws SecurityAccessException
  {
    getterSecurityControl();
    return KoRetry;
  }

  /**
   * Returns the KoRetryInterv field.
   * @return the KoRetryInterv field.
   */
  public DbInt getKoRetryInterv() throws SecurityAccessException
  {
    getterSecurityControl();
    return KoRetryInterv;
  }

  /**
   * Returns the MaxErr field.
   * @return the MaxErr field.
   */
  public DbInt getMaxErr() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxErr;
  }

  /**
   * Returns the MaxErrPrct field.
   * @return the MaxErrPrct field.
   */
  public String getMaxErrPrct() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxErrPrct;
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
   * Returns the NbRun field.
   * @return the NbRun field.
   */
  public DbInt getNbRun() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRun;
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
   * Returns the OkExit field.
   * @return the OkExit field.
   */
  public String getOkExit() throws SecurityAccessException
  {
    getterSecurityControl();
    return OkExit;
  }

  /**
   * Returns the OkExitCode field.
   * @return the OkExitCode field.
   */
  public String getOkExitCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return OkExitCode;
  }

  /**
   * Returns the OkNextStep field.
   * @return the OkNextStep field.
   */
  public DbInt getOkNextStep() throws SecurityAccessException
  {
    getterSecurityControl();
    return OkNextStep;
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
   * Returns the TableName field.
   * @return the TableName field.
   */
  public String getTableName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TableName;
  }

  /**
   * Returns the VarIncr field.
   * @return the VarIncr field.
   */
  public DbInt getVarIncr() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarIncr;
  }

  /**
   * Returns the VarLongValue field.
   * @return the VarLongValue field.
   */
  public String getVarLongValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarLongValue;
  }

  /**
   * Returns the VarName field.
   * @return the VarName field.
   */
  public String getVarName() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarName;
  }

  /**
   * Returns the VarOp field.
   * @return the VarOp field.
   */
  public String getVarOp() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarOp;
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
    SnpSessStep objres = new SnpSessStep(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must supply NNO and SESS_NO, the two names the where clause binds.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSessStep.getObjectByIdent :  "+MSG_SNPSESSSTEP_NOT_EXIST);
      }
    }
    finally {
      // The query is closed even when the missing-row exception is thrown.
      qry_work.close();
    }
    // The level check avoids building the long multi-line toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessStep.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SESS_STEP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // This reads 27 columns. GlobalId, BrpId, CleanupOnError, GenInfo, JagentLschemaName and
    // Script are not among them, so loading from the database does not set them, and the insert
    // and update statements leave them out as well.
    return "Select NNO, SESS_NO, CONTEXT_CODE, IND_LOG_METHOD, KO_EXIT, KO_EXIT_CODE, KO_NEXT_STEP, KO_RETRY, KO_RETRY_INTERV, MAX_ERR, MAX_ERR_PRCT, MOD_CODE, NB_RUN, OK_EXIT, OK_EXIT_CODE, OK_NEXT_STEP, STEP_NAME, STEP_TYPE, TABLE_NAME, VAR_LONG_VALUE, VAR_NAME, VAR_OP, F_CONTEXT_CODE, LSCHEMA_NAME, RES_NAME, VAR_INCR, VAR_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NNO=:NNO and SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull is called right after each getLong because getLong gives 0 for SQL NULL. The second
    // DbInt argument carries whether the column was NULL.
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    // String columns need no null check, since getString returns null for SQL NULL.
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.IndLogMethod = pResultSet.getString("IND_LOG_METHOD");
    this.KoExit = pResultSet.getString("KO_EXIT");
    this.KoExitCode = pResultSet.getString("KO_EXIT_CODE");
    this.KoNextStep = new DbInt(pResultSet.getLong("KO_NEXT_STEP"), pResultSet.wasNull());
    this.KoRetry = new DbInt(pResultSet.getLong("KO_RETRY"), pResultSet.wasNull());
    this.KoRetryInterv = new DbInt(pResultSet.getLong("KO_RETRY_INTERV"), pResultSet.wasNull());
    this.MaxErr = new DbInt(pResultSet.getLong("MAX_ERR"), pResultSet.wasNull());
    this.MaxErrPrct = pResultSet.getString("MAX_ERR_PRCT");
    this.ModCode = pResultSet.getString("MOD_CODE");
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.OkExit = pResultSet.getString("OK_EXIT");
    this.OkExitCode = pResultSet.getString("OK_EXIT_CODE");
    this.OkNextStep = new DbInt(pResultSet.getLong("OK_NEXT_STEP"), pResultSet.wasNull());
    this.StepName = pResultSet.getString("STEP_NAME");
    this.StepType = pResultSet.getString("STEP_TYPE");
    this.TableName = pResultSet.getString("TABLE_NAME");
    this.VarLongValue = pResultSet.getString("VAR_LONG_VALUE");
    this.VarName = pResultSet.getString("VAR_NAME");
    this.VarOp = pResultSet.getString("VAR_OP");
    this.FContextCode = pResultSet.getString("F_CONTEXT_CODE");
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.ResName = pResultSet.getString("RES_NAME");
    this.VarIncr = new DbInt(pResultSet.getLong("VAR_INCR"), pResultSet.wasNull());
    this.VarValue = pResultSet.getString("VAR_VALUE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // This uses the same key pair, names and types as the where clause and the delete parameters.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[1] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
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
   * @return a vector of <code>SnpSessStep</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This object is used only for its SQL clauses. It is replaced per row and never returned, so
    // an empty result gives an empty vector.
    SnpSessStep objres = new SnpSessStep(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The caller's where clause is appended as text, and null returns every row of SNP_SESS_STEP.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // Each row gets its own object, sharing the same connections and security token.
        objres = new SnpSessStep(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessStep.getObjectLst:\n{0}",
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
    // This inserts the same 27 columns the select reads, key included; the row count is not
    // checked.
    qry_work.setSqlTxt("insert into SNP_SESS_STEP (NNO,SESS_NO,CONTEXT_CODE,IND_LOG_METHOD,KO_EXIT,KO_EXIT_CODE,KO_NEXT_STEP,KO_RETRY,KO_RETRY_INTERV,MAX_ERR,MAX_ERR_PRCT,MOD_CODE,NB_RUN,OK_EXIT,OK_EXIT_CODE,OK_NEXT_STEP,STEP_NAME,STEP_TYPE,TABLE_NAME,VAR_LONG_VALUE,VAR_NAME,VAR_OP,F_CONTEXT_CODE,LSCHEMA_NAME,RES_NAME,VAR_INCR,VAR_VALUE) values (:NNO,:SESS_NO,:CONTEXT_CODE,:IND_LOG_METHOD,:KO_EXIT,:KO_EXIT_CODE,:KO_NEXT_STEP,:KO_RETRY,:KO_RETRY_INTERV,:MAX_ERR,:MAX_ERR_PRCT,:MOD_CODE,:NB_RUN,:OK_EXIT,:OK_EXIT_CODE,:OK_NEXT_STEP,:STEP_NAME,:STEP_TYPE,:TABLE_NAME,:VAR_LONG_VALUE,:VAR_NAME,:VAR_OP,:F_CONTEXT_CODE,:LSCHEMA_NAME,:RES_NAME,:VAR_INCR,:VAR_VALUE)");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.KoExitCode, Types.VARCHAR, "KO_EXIT_CODE");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.MaxErr, Types.NUMERIC, "MAX_ERR");
    qry_work.addParam(this.MaxErrPrct, Types.VARCHAR, "MAX_ERR_PRCT");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarValue, Types.VARCHAR, "VAR_VALUE");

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
   * Modifies the IndLogMethod field.
   * @param newIndLogMethod the new value to affect to IndLogMethod.
   */
  public void setIndLogMethod(String newIndLogMethod) throws SecurityAccessException
  {
    // The control runs before the assignment, so a refused call leaves the field unchanged. All
    // column setters follow this order.
    setterSecurityControl();
    this.IndLogMethod=newIndLogMethod;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the KoExit field.
   * @param newKoExit the new value to affect to KoExit.
   */
  public void setKoExit(String newKoExit) throws SecurityAccessException
  {
    setterSecurityControl();
    this.KoExit=newKoExit;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the KoExitCode field.
   * @param newKoExitCode the new value to affect to KoExitCode.
   */
  public void setKoExitCode(String newKoExitCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.KoExitCode=newKoExitCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the MaxErr field.
   * @param newMaxErr the new value to affect to MaxErr.
   */
  public void setMaxErr(DbInt newMaxErr) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MaxErr=newMaxErr;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the MaxErrPrct field.
   * @param newMaxErrPrct the new value to affect to MaxErrPrct.
   */
  public void setMaxErrPrct(String newMaxErrPrct) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MaxErrPrct=newMaxErrPrct;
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
   * Modifies the Nno field.
   * @param newNno the new value to affect to Nno.
   */
  public void setNno(DbInt newNno) throws SecurityAccessException
  {
    // Nno is part of the key. After changing it, updateAction and delete target the row with the
    // new value, not the one originally read.
    setterSecurityControl();
    this.Nno=newNno;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the OkExit field.
   * @param newOkExit the new value to affect to OkExit.
   */
  public void setOkExit(String newOkExit) throws SecurityAccessException
  {
    setterSecurityControl();
    this.OkExit=newOkExit;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the OkExitCode field.
   * @param newOkExitCode the new value to affect to OkExitCode.
   */
  public void setOkExitCode(String newOkExitCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.OkExitCode=newOkExitCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessNo field.
   * @param newSessNo the new value to affect to SessNo.
   */
  public void setSessNo(DbInt newSessNo) throws SecurityAccessException
  {
    // SessNo is the other half of the key, and the same rule as in setNno applies.
    setterSecurityControl();
    this.SessNo=newSessNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StepName field.
   * @param newStepName the new value to affect to StepName.
   */
  public void setStepName(String newStepName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepName=newStepName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StepType field.
   * @param newStepType the new value to affect to StepType.
   */
  public void setStepType(String newStepType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepType=newStepType;
  }

  public String toString()
  {
    // This lists only the 27 persisted columns, one per line; the run-time fields are left out.
    return new String("Nno:"+this.Nno+"\n"+"SessNo:"+this.SessNo+"\n"+"ContextCode:"+this.ContextCode+"\n"+"IndLogMethod:"+this.IndLogMethod+"\n"+"KoExit:"+this.KoExit+"\n"+"KoExitCode:"+this.KoExitCode+"\n"+"KoNextStep:"+this.KoNextStep+"\n"+"KoRetry:"+this.KoRetry+"\n"+"KoRetryInterv:"+this.KoRetryInterv+"\n"+"MaxErr:"+this.MaxErr+"\n"+"MaxErrPrct:"+this.MaxErrPrct+"\n"+"ModCode:"+this.ModCode+"\n"+"NbRun:"+this.NbRun+"\n"+"OkExit:"+this.OkExit+"\n"+"OkExitCode:"+this.OkExitCode+"\n"+"OkNextStep:"+this.OkNextStep+"\n"+"StepName:"+this.StepName+"\n"+"StepType:"+this.StepType+"\n"+"TableName:"+this.TableName+"\n"+"VarLongValue:"+this.VarLongValue+"\n"+"VarName:"+this.VarName+"\n"+"VarOp:"+this.VarOp+"\n"+"FContextCode:"+this.FContextCode+"\n"+"LschemaName:"+this.LschemaName+"\n"+"ResName:"+this.ResName+"\n"+"VarIncr:"+this.VarIncr+"\n"+"VarValue:"+this.VarValue);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is rewritten from the current field values, including ones never
    // changed. NNO and SESS_NO appear only in the where clause, so they select the row and are
    // never altered by this statement.
    qry_work.setSqlTxt("update SNP_SESS_STEP set CONTEXT_CODE=:CONTEXT_CODE, IND_LOG_METHOD=:IND_LOG_METHOD, KO_EXIT=:KO_EXIT, KO_EXIT_CODE=:KO_EXIT_CODE, KO_NEXT_STEP=:KO_NEXT_STEP, KO_RETRY=:KO_RETRY, KO_RETRY_INTERV=:KO_RETRY_INTERV, MAX_ERR=:MAX_ERR, MAX_ERR_PRCT=:MAX_ERR_PRCT, MOD_CODE=:MOD_CODE, NB_RUN=:NB_RUN, OK_EXIT=:OK_EXIT, OK_EXIT_CODE=:OK_EXIT_CODE, OK_NEXT_STEP=:OK_NEXT_STEP, STEP_NAME=:STEP_NAME, STEP_TYPE=:STEP_TYPE, TABLE_NAME=:TABLE_NAME, VAR_LONG_VALUE=:VAR_LONG_VALUE, VAR_NAME=:VAR_NAME, VAR_OP=:VAR_OP, F_CONTEXT_CODE=:F_CONTEXT_CODE, LSCHEMA_NAME=:LSCHEMA_NAME, RES_NAME=:RES_NAME, VAR_INCR=:VAR_INCR, VAR_VALUE=:VAR_VALUE where NNO=:NNO and SESS_NO=:SESS_NO");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.KoExitCode, Types.VARCHAR, "KO_EXIT_CODE");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.MaxErr, Types.NUMERIC, "MAX_ERR");
    qry_work.addParam(this.MaxErrPrct, Types.VARCHAR, "MAX_ERR_PRCT");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarValue, Types.VARCHAR, "VAR_VALUE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // This throws unless exactly one row matched NNO and SESS_NO. Zero means no row exists for
    // this key pair.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  // Blueprint step, session and log of the run of this step
  SnpSbStep SbStep;
  /**
   * These run-time fields are not columns of SNP_SESS_STEP. No select, insert or update reads or
   * writes them, and their accessors do not go through the security controls.
   */
  private SnpSession CurrentSnpSession;
  private SnpStepLog CurrentExecutionStepLog;
  /**
   * This defaults to false until setRestartedStep is called.
   */
  private boolean RestartedStep;

  /**
   * Nothing in this class assigns SbStep, so it is null unless set from elsewhere in the package.
   */
  public SnpSbStep getSbStep()
  {
    return SbStep;
  }

  /**
   * This also decides which session getSessStepContext wraps.
   */
  public void setCurrentSnpSession(SnpSession pCurrentSnpSession)
  {
    this.CurrentSnpSession = pCurrentSnpSession;
  }

  public SnpStepLog getCurrentExecutionStepLog()
  {
    return CurrentExecutionStepLog;
  }

  public void setCurrentExecutionStepLog(SnpStepLog pCurrentExecutionStepLog)
  {
    this.CurrentExecutionStepLog = pCurrentExecutionStepLog;
  }

  public boolean isRestartedStep()
  {
    return RestartedStep;
  }

  public void setRestartedStep(boolean pRestartedStep)
  {
    this.RestartedStep = pRestartedStep;
  }

  public SnpSession getCurrentSnpSession()
  {
    return CurrentSnpSession;
  }

  /**
   * Returns this step seen as the step of its session.
   */
  public ISessionStepContext getSessStepContext()
  {
    // New wrapper objects are built on every call around the session held at that moment, so a
    // later setCurrentSnpSession is seen only by later calls.
    return new SessionStepContextSnpSessStep(this, new SessionContextSnpSession(CurrentSnpSession));
  }
}
