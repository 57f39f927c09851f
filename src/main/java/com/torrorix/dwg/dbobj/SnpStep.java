/*
 * Loads SNP_STEP rows into SnpStep objects, either one row by its I_STEP key (getObjectByIdent) or
 * every row matching a where clause the caller supplies (getObjectLst). Both paths build their SQL
 * from the three clause methods, fill the fields through getObjectFieldsFromDb and then mark each
 * object as positioned. insertAction and updateAction write the same fields back as named bind
 * parameters, and the delete order and its key parameter are handed to DwgObject to run. The
 * column list is repeated in the select clause, the reader, the insert, the update and toString,
 * so adding or renaming a column means changing all of them together. A step also gives a lazily
 * built link to its SnpUeUsed children, the ids of its three texts, and the kind of id each of its
 * reference fields holds.
 */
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
 * Persistent object backed by one row of SNP_STEP, identified by I_STEP; every field read and write goes through the security controls.
 */
public class SnpStep extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt BrpId;
  /**
   * Numeric columns are held as DbInt, built from the value and the ResultSet null flag, so a SQL
   * NULL is kept apart from 0 and goes back to the database as NULL. String columns stay plain
   * Strings, where null stands for SQL NULL.
   */
  private DbInt IMod;
  private DbInt IPackage;
  private String DeleteErrors;
  private String CreateJournal;
  private String CreateSubcriber;
  private String DropJournal;
  private String DropSubscriber;
  private String ExtendJrn;
  private String PurgeJrn;
  /**
   * Primary key of the row. It is the only bind for the delete statement, the object identifier,
   * the where clause of the update and the I_INSTANCE filter of the SnpUeUsed link.
   */
  private DbInt IStep;
  /**
   * Text id, also returned by getTxtIds, and mapped to "ITxt" by getReferencedIdName because of
   * its prefix.
   */
  private DbInt ITxtSubscribers;
  private String GlobalId;
  private String StepType;
  private DbInt KoRetryInterv;
  private DbInt KoRetry;
  private String StepName;
  private DbInt Nno;
  private String OkExitCode;
  private String KoExit;
  private String OkExit;
  private String IndLogMethod;
  private DbInt IScTable;
  private DbInt IScPop;
  /**
   * Holds the I_STEP of another step, so getReferencedIdName reports it as an IStep reference, the
   * same as OkNextStep.
   */
  private DbInt KoNextStep;
  private DbInt OkNextStep;
  private DbInt IScTrt;
  private DbInt ITable;
  private DbInt IPop;
  private DbInt ITrt;
  private DbInt IMapping;
  private DbInt IScMapping;
  private DbInt IDeploySpec;
  private String ModCod;
  private String RecurseSubmod;
  private String SetInstallJrn;
  private String LockJrn;
  private String SetUninstallJrn;
  private String UnlockJrn;
  /**
   * Text id returned first by getTxtIds.
   */
  private DbInt ITxtAction;
  private String SmodCod;
  private DbInt ISmod;
  private DbInt VarIncr;
  private String VarOp;
  /**
   * Text id returned second by getTxtIds.
   */
  private DbInt ITxtVarValue;
  private DbInt IVar;

  /**
   * Built once when the class loads, using the default locale at that moment. getObjectByIdent
   * appends it to its exception text when no row matches.
   */
  protected static final String MSG_SNPSTEP_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpStep_does_not_e");

  //Constructors
  public SnpStep(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // The base constructor takes the security token and can throw SecurityAccessException, so
    // building any SnpStep, including the ones made inside getObjectLst, can fail with that
    // exception.
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // There is one delete statement, and its :I_STEP placeholder is filled from the parameter that
    // getDeleteParam returns.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_STEP where I_STEP=:I_STEP";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The parameter name must match the :I_STEP placeholder in getDeleteOrders. It carries the
    // IStep value at the time of the call.
    res.addElement(new SnpsParam(this.IStep, Types.NUMERIC, "I_STEP"));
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
    SnpStep objres = new SnpStep(pSecurityToken);
    // The connections are stored before reading, so that insertAction, updateAction and the child
    // link can later use RepositoryConnection on the object returned.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // Produces "Select <all columns> from SNP_STEP where I_STEP=:I_STEP". pParameters must
    // therefore supply a parameter named I_STEP.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. With the key in the where clause at most one row is expected,
      // and when there is none the method throws instead of returning a half-built object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The object is marked positioned only after every field has been copied from the row.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpStep.getObjectByIdent :  "+MSG_SNPSTEP_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally, so it is released even when reading the fields or the
      // not-found branch throws.
      qry_work.close();
    }
    // The guard means the long toString built from every field is only produced when FINER logging
    // is enabled.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpStep.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    // Used by both getObjectByIdent and getObjectLst, so changing the table here changes both
    // reads.
    return "SNP_STEP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Every column named here must also be read by name in getObjectFieldsFromDb. A column that is
    // missing here makes that getLong or getString call fail for that name.
    return "Select BRP_ID, I_MOD, I_PACKAGE, DELETE_ERRORS, CREATE_JOURNAL, CREATE_SUBCRIBER, DROP_JOURNAL, DROP_SUBSCRIBER, EXTEND_JRN, PURGE_JRN, I_STEP, I_TXT_SUBSCRIBERS, GLOBAL_ID, STEP_TYPE, KO_RETRY_INTERV, KO_RETRY, STEP_NAME, NNO, OK_EXIT_CODE, KO_EXIT, OK_EXIT, IND_LOG_METHOD, I_SC_TABLE, I_SC_POP, KO_NEXT_STEP, OK_NEXT_STEP, I_SC_TRT, I_TABLE, I_POP, I_TRT, I_MAPPING, I_SC_MAPPING, I_DEPLOY_SPEC, MOD_COD, RECURSE_SUBMOD, SET_INSTALL_JRN, LOCK_JRN, SET_UNINSTALL_JRN, UNLOCK_JRN, I_TXT_ACTION, SMOD_COD, I_SMOD, VAR_INCR, VAR_OP, I_TXT_VAR_VALUE, I_VAR";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    // The placeholder name I_STEP is what callers of getObjectByIdent must use in their SnpsParam.
    return "I_STEP=:I_STEP";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull call must come straight after its own getLong, because wasNull reports only on
    // the last column read. getLong gives 0 for NULL, so without the flag a NULL BRP_ID would look
    // like 0.
    this.BrpId = new DbInt(pResultSet.getLong("BRP_ID"), pResultSet.wasNull());
    this.IMod = new DbInt(pResultSet.getLong("I_MOD"), pResultSet.wasNull());
    this.IPackage = new DbInt(pResultSet.getLong("I_PACKAGE"), pResultSet.wasNull());
    // getString returns null for SQL NULL, so no separate flag is needed for text columns.
    this.DeleteErrors = pResultSet.getString("DELETE_ERRORS");
    this.CreateJournal = pResultSet.getString("CREATE_JOURNAL");
    this.CreateSubcriber = pResultSet.getString("CREATE_SUBCRIBER");
    this.DropJournal = pResultSet.getString("DROP_JOURNAL");
    this.DropSubscriber = pResultSet.getString("DROP_SUBSCRIBER");
    this.ExtendJrn = pResultSet.getString("EXTEND_JRN");
    this.PurgeJrn = pResultSet.getString("PURGE_JRN");
    // The key is read in the same way as any other numeric column. A NULL here would leave the
    // object without a usable identifier.
    this.IStep = new DbInt(pResultSet.getLong("I_STEP"), pResultSet.wasNull());
    this.ITxtSubscribers = new DbInt(pResultSet.getLong("I_TXT_SUBSCRIBERS"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.StepType = pResultSet.getString("STEP_TYPE");
    this.KoRetryInterv = new DbInt(pResultSet.getLong("KO_RETRY_INTERV"), pResultSet.wasNull());
    this.KoRetry = new DbInt(pResultSet.getLong("KO_RETRY"), pResultSet.wasNull());
    this.StepName = pResultSet.getString("STEP_NAME");
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.OkExitCode = pResultSet.getString("OK_EXIT_CODE");
    this.KoExit = pResultSet.getString("KO_EXIT");
    this.OkExit = pResultSet.getString("OK_EXIT");
    this.IndLogMethod = pResultSet.getString("IND_LOG_METHOD");
    this.IScTable = new DbInt(pResultSet.getLong("I_SC_TABLE"), pResultSet.wasNull());
    this.IScPop = new DbInt(pResultSet.getLong("I_SC_POP"), pResultSet.wasNull());
    this.KoNextStep = new DbInt(pResultSet.getLong("KO_NEXT_STEP"), pResultSet.wasNull());
    this.OkNextStep = new DbInt(pResultSet.getLong("OK_NEXT_STEP"), pResultSet.wasNull());
    this.IScTrt = new DbInt(pResultSet.getLong("I_SC_TRT"), pResultSet.wasNull());
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.IMapping = new DbInt(pResultSet.getLong("I_MAPPING"), pResultSet.wasNull());
    this.IScMapping = new DbInt(pResultSet.getLong("I_SC_MAPPING"), pResultSet.wasNull());
    this.IDeploySpec = new DbInt(pResultSet.getLong("I_DEPLOY_SPEC"), pResultSet.wasNull());
    this.ModCod = pResultSet.getString("MOD_COD");
    this.RecurseSubmod = pResultSet.getString("RECURSE_SUBMOD");
    this.SetInstallJrn = pResultSet.getString("SET_INSTALL_JRN");
    this.LockJrn = pResultSet.getString("LOCK_JRN");
    this.SetUninstallJrn = pResultSet.getString("SET_UNINSTALL_JRN");
    this.UnlockJrn = pResultSet.getString("UNLOCK_JRN");
    this.ITxtAction = new DbInt(pResultSet.getLong("I_TXT_ACTION"), pResultSet.wasNull());
    this.SmodCod = pResultSet.getString("SMOD_COD");
    this.ISmod = new DbInt(pResultSet.getLong("I_SMOD"), pResultSet.wasNull());
    this.VarIncr = new DbInt(pResultSet.getLong("VAR_INCR"), pResultSet.wasNull());
    this.VarOp = pResultSet.getString("VAR_OP");
    this.ITxtVarValue = new DbInt(pResultSet.getLong("I_TXT_VAR_VALUE"), pResultSet.wasNull());
    this.IVar = new DbInt(pResultSet.getLong("I_VAR"), pResultSet.wasNull());
    // Called last, so that any non-persistent state derived in it can rely on every persistent
    // field already holding the row's values.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // A single-element array, because I_STEP alone identifies a row. It can be passed straight to
    // getObjectByIdent to read the same step again.
    LParams[0] = new SnpsParam(this.IStep, Types.NUMERIC, "I_STEP");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // Steps are stored in the work repository, as opposed to "M" for the master repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpStep</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance is used only to call the clause methods. It is replaced for each row, so
    // it never ends up in the result.
    SnpStep objres = new SnpStep(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // A null where clause selects every row of SNP_STEP. A non-null clause is appended as it is,
    // after " where ", so its placeholders must match the names in pParameters.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Parameters are optional, which suits a where clause without placeholders or no clause at
    // all.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Each row gets a new object with its own connections and fields. When no row matches, the
      // loop does not run and an empty Vector is returned, not an exception.
      while (infoobj.next()) {
        objres = new SnpStep(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        // Every element is marked positioned, just as a single read through getObjectByIdent is.
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      // Closing in finally releases the query even if a constructor or a field read throws partway
      // through the rows. The objects built up to that point are lost with the exception.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpStep.getObjectLst:\n{0}",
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
    // Every placeholder must have a parameter with the same name added below. IStep is part of the
    // insert, so the caller must set the key before inserting; this method does not generate one.
    qry_work.setSqlTxt("insert into SNP_STEP (BRP_ID,I_MOD,I_PACKAGE,DELETE_ERRORS,CREATE_JOURNAL,CREATE_SUBCRIBER,DROP_JOURNAL,DROP_SUBSCRIBER,EXTEND_JRN,PURGE_JRN,I_STEP,I_TXT_SUBSCRIBERS,GLOBAL_ID,STEP_TYPE,KO_RETRY_INTERV,KO_RETRY,STEP_NAME,NNO,OK_EXIT_CODE,KO_EXIT,OK_EXIT,IND_LOG_METHOD,I_SC_TABLE,I_SC_POP,KO_NEXT_STEP,OK_NEXT_STEP,I_SC_TRT,I_TABLE,I_POP,I_TRT,I_MAPPING,I_SC_MAPPING,I_DEPLOY_SPEC,MOD_COD,RECURSE_SUBMOD,SET_INSTALL_JRN,LOCK_JRN,SET_UNINSTALL_JRN,UNLOCK_JRN,I_TXT_ACTION,SMOD_COD,I_SMOD,VAR_INCR,VAR_OP,I_TXT_VAR_VALUE,I_VAR) values (:BRP_ID,:I_MOD,:I_PACKAGE,:DELETE_ERRORS,:CREATE_JOURNAL,:CREATE_SUBCRIBER,:DROP_JOURNAL,:DROP_SUBSCRIBER,:EXTEND_JRN,:PURGE_JRN,:I_STEP,:I_TXT_SUBSCRIBERS,:GLOBAL_ID,:STEP_TYPE,:KO_RETRY_INTERV,:KO_RETRY,:STEP_NAME,:NNO,:OK_EXIT_CODE,:KO_EXIT,:OK_EXIT,:IND_LOG_METHOD,:I_SC_TABLE,:I_SC_POP,:KO_NEXT_STEP,:OK_NEXT_STEP,:I_SC_TRT,:I_TABLE,:I_POP,:I_TRT,:I_MAPPING,:I_SC_MAPPING,:I_DEPLOY_SPEC,:MOD_COD,:RECURSE_SUBMOD,:SET_INSTALL_JRN,:LOCK_JRN,:SET_UNINSTALL_JRN,:UNLOCK_JRN,:I_TXT_ACTION,:SMOD_COD,:I_SMOD,:VAR_INCR,:VAR_OP,:I_TXT_VAR_VALUE,:I_VAR)");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.DeleteErrors, Types.VARCHAR, "DELETE_ERRORS");
    qry_work.addParam(this.CreateJournal, Types.VARCHAR, "CREATE_JOURNAL");
    qry_work.addParam(this.CreateSubcriber, Types.VARCHAR, "CREATE_SUBCRIBER");
    qry_work.addParam(this.DropJournal, Types.VARCHAR, "DROP_JOURNAL");
    qry_work.addParam(this.DropSubscriber, Types.VARCHAR, "DROP_SUBSCRIBER");
    qry_work.addParam(this.ExtendJrn, Types.VARCHAR, "EXTEND_JRN");
    qry_work.addParam(this.PurgeJrn, Types.VARCHAR, "PURGE_JRN");
    // The key is bound here along with all the other columns, so the new row gets whatever id this
    // object holds.
    qry_work.addParam(this.IStep, Types.NUMERIC, "I_STEP");
    qry_work.addParam(this.ITxtSubscribers, Types.NUMERIC, "I_TXT_SUBSCRIBERS");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.IScTable, Types.NUMERIC, "I_SC_TABLE");
    qry_work.addParam(this.IScPop, Types.NUMERIC, "I_SC_POP");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.IScTrt, Types.NUMERIC, "I_SC_TRT");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IScMapping, Types.NUMERIC, "I_SC_MAPPING");
    qry_work.addParam(this.IDeploySpec, Types.NUMERIC, "I_DEPLOY_SPEC");
    qry_work.addParam(this.ModCod, Types.VARCHAR, "MOD_COD");
    qry_work.addParam(this.RecurseSubmod, Types.VARCHAR, "RECURSE_SUBMOD");
    qry_work.addParam(this.SetInstallJrn, Types.VARCHAR, "SET_INSTALL_JRN");
    qry_work.addParam(this.LockJrn, Types.VARCHAR, "LOCK_JRN");
    qry_work.addParam(this.SetUninstallJrn, Types.VARCHAR, "SET_UNINSTALL_JRN");
    qry_work.addParam(this.UnlockJrn, Types.VARCHAR, "UNLOCK_JRN");
    qry_work.addParam(this.ITxtAction, Types.NUMERIC, "I_TXT_ACTION");
    qry_work.addParam(this.SmodCod, Types.VARCHAR, "SMOD_COD");
    qry_work.addParam(this.ISmod, Types.NUMERIC, "I_SMOD");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.ITxtVarValue, Types.NUMERIC, "I_TXT_VAR_VALUE");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");

    try {
      // The affected row count is not checked here, unlike updateAction. A failed insert shows up
      // only as an exception from executeUpdate.
      qry_work.executeUpdate();
    }
    finally {
      // The query is closed whether or not the insert succeeds.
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
    // Fields are printed one per line as Name:value. DbInt fields go through their own toString,
    // and null Strings print as "null". getObjectByIdent and getObjectLst log this text at FINER.
    return "BrpId:" + this.BrpId + "\n" + "IMod:" + this.IMod + "\n" + "IPackage:" + this.IPackage + "\n" + "DeleteErrors:" + this.DeleteErrors + "\n" + "CreateJournal:" + this.CreateJournal + "\n" + "CreateSubcriber:" + this.CreateSubcriber + "\n" + "DropJournal:" + this.DropJournal + "\n" + "DropSubscriber:" + this.DropSubscriber + "\n" + "ExtendJrn:" + this.ExtendJrn + "\n" + "PurgeJrn:" + this.PurgeJrn + "\n" + "IStep:" + this.IStep + "\n" + "ITxtSubscribers:" + this.ITxtSubscribers + "\n" + "GlobalId:" + this.GlobalId + "\n" + "StepType:" + this.StepType + "\n" + "KoRetryInterv:" + this.KoRetryInterv + "\n" + "KoRetry:" + this.KoRetry + "\n" + "StepName:" + this.StepName + "\n" + "Nno:" + this.Nno + "\n" + "OkExitCode:" + this.OkExitCode + "\n" + "KoExit:" + this.KoExit + "\n" + "OkExit:" + this.OkExit + "\n" + "IndLogMethod:" + this.IndLogMethod + "\n" + "IScTable:" + this.IScTable + "\n" + "IScPop:" + this.IScPop + "\n" + "KoNextStep:" + this.KoNextStep + "\n" + "OkNextStep:" + this.OkNextStep + "\n" + "IScTrt:" + this.IScTrt + "\n" + "ITable:" + this.ITable + "\n" + "IPop:" + this.IPop + "\n" + "ITrt:" + this.ITrt + "\n" + "IMapping:" + this.IMapping + "\n" + "IScMapping:" + this.IScMapping + "\n" + "IDeploySpec:" + this.IDeploySpec + "\n" + "ModCod:" + this.ModCod + "\n" + "RecurseSubmod:" + this.RecurseSubmod + "\n" + "SetInstallJrn:" + this.SetInstallJrn + "\n" + "LockJrn:" + this.LockJrn + "\n" + "SetUninstallJrn:" + this.SetUninstallJrn + "\n" + "UnlockJrn:" + this.UnlockJrn + "\n" + "ITxtAction:" + this.ITxtAction + "\n" + "SmodCod:" + this.SmodCod + "\n" + "ISmod:" + this.ISmod + "\n" + "VarIncr:" + this.VarIncr + "\n" + "VarOp:" + this.VarOp + "\n" + "ITxtVarValue:" + this.ITxtVarValue + "\n" + "IVar:" + this.IVar;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_STEP is not in the set list. It appears only in the where clause, so an update never
    // changes the key and only finds the row whose I_STEP equals this object's IStep.
    qry_work.setSqlTxt("update SNP_STEP set BRP_ID=:BRP_ID, I_MOD=:I_MOD, I_PACKAGE=:I_PACKAGE, DELETE_ERRORS=:DELETE_ERRORS, CREATE_JOURNAL=:CREATE_JOURNAL, CREATE_SUBCRIBER=:CREATE_SUBCRIBER, DROP_JOURNAL=:DROP_JOURNAL, DROP_SUBSCRIBER=:DROP_SUBSCRIBER, EXTEND_JRN=:EXTEND_JRN, PURGE_JRN=:PURGE_JRN, I_TXT_SUBSCRIBERS=:I_TXT_SUBSCRIBERS, GLOBAL_ID=:GLOBAL_ID, STEP_TYPE=:STEP_TYPE, KO_RETRY_INTERV=:KO_RETRY_INTERV, KO_RETRY=:KO_RETRY, STEP_NAME=:STEP_NAME, NNO=:NNO, OK_EXIT_CODE=:OK_EXIT_CODE, KO_EXIT=:KO_EXIT, OK_EXIT=:OK_EXIT, IND_LOG_METHOD=:IND_LOG_METHOD, I_SC_TABLE=:I_SC_TABLE, I_SC_POP=:I_SC_POP, KO_NEXT_STEP=:KO_NEXT_STEP, OK_NEXT_STEP=:OK_NEXT_STEP, I_SC_TRT=:I_SC_TRT, I_TABLE=:I_TABLE, I_POP=:I_POP, I_TRT=:I_TRT, I_MAPPING=:I_MAPPING, I_SC_MAPPING=:I_SC_MAPPING, I_DEPLOY_SPEC=:I_DEPLOY_SPEC, MOD_COD=:MOD_COD, RECURSE_SUBMOD=:RECURSE_SUBMOD, SET_INSTALL_JRN=:SET_INSTALL_JRN, LOCK_JRN=:LOCK_JRN, SET_UNINSTALL_JRN=:SET_UNINSTALL_JRN, UNLOCK_JRN=:UNLOCK_JRN, I_TXT_ACTION=:I_TXT_ACTION, SMOD_COD=:SMOD_COD, I_SMOD=:I_SMOD, VAR_INCR=:VAR_INCR, VAR_OP=:VAR_OP, I_TXT_VAR_VALUE=:I_TXT_VAR_VALUE, I_VAR=:I_VAR where I_STEP=:I_STEP");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.DeleteErrors, Types.VARCHAR, "DELETE_ERRORS");
    qry_work.addParam(this.CreateJournal, Types.VARCHAR, "CREATE_JOURNAL");
    qry_work.addParam(this.CreateSubcriber, Types.VARCHAR, "CREATE_SUBCRIBER");
    qry_work.addParam(this.DropJournal, Types.VARCHAR, "DROP_JOURNAL");
    qry_work.addParam(this.DropSubscriber, Types.VARCHAR, "DROP_SUBSCRIBER");
    qry_work.addParam(this.ExtendJrn, Types.VARCHAR, "EXTEND_JRN");
    qry_work.addParam(this.PurgeJrn, Types.VARCHAR, "PURGE_JRN");
    // This binds the where-clause key. Without it the update would have no value for :I_STEP.
    qry_work.addParam(this.IStep, Types.NUMERIC, "I_STEP");
    qry_work.addParam(this.ITxtSubscribers, Types.NUMERIC, "I_TXT_SUBSCRIBERS");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.StepType, Types.VARCHAR, "STEP_TYPE");
    qry_work.addParam(this.KoRetryInterv, Types.NUMERIC, "KO_RETRY_INTERV");
    qry_work.addParam(this.KoRetry, Types.NUMERIC, "KO_RETRY");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.OkExitCode, Types.VARCHAR, "OK_EXIT_CODE");
    qry_work.addParam(this.KoExit, Types.VARCHAR, "KO_EXIT");
    qry_work.addParam(this.OkExit, Types.VARCHAR, "OK_EXIT");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
    qry_work.addParam(this.IScTable, Types.NUMERIC, "I_SC_TABLE");
    qry_work.addParam(this.IScPop, Types.NUMERIC, "I_SC_POP");
    qry_work.addParam(this.KoNextStep, Types.NUMERIC, "KO_NEXT_STEP");
    qry_work.addParam(this.OkNextStep, Types.NUMERIC, "OK_NEXT_STEP");
    qry_work.addParam(this.IScTrt, Types.NUMERIC, "I_SC_TRT");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IScMapping, Types.NUMERIC, "I_SC_MAPPING");
    qry_work.addParam(this.IDeploySpec, Types.NUMERIC, "I_DEPLOY_SPEC");
    qry_work.addParam(this.ModCod, Types.VARCHAR, "MOD_COD");
    qry_work.addParam(this.RecurseSubmod, Types.VARCHAR, "RECURSE_SUBMOD");
    qry_work.addParam(this.SetInstallJrn, Types.VARCHAR, "SET_INSTALL_JRN");
    qry_work.addParam(this.LockJrn, Types.VARCHAR, "LOCK_JRN");
    qry_work.addParam(this.SetUninstallJrn, Types.VARCHAR, "SET_UNINSTALL_JRN");
    qry_work.addParam(this.UnlockJrn, Types.VARCHAR, "UNLOCK_JRN");
    qry_work.addParam(this.ITxtAction, Types.NUMERIC, "I_TXT_ACTION");
    qry_work.addParam(this.SmodCod, Types.VARCHAR, "SMOD_COD");
    qry_work.addParam(this.ISmod, Types.NUMERIC, "I_SMOD");
    qry_work.addParam(this.VarIncr, Types.NUMERIC, "VAR_INCR");
    qry_work.addParam(this.VarOp, Types.VARCHAR, "VAR_OP");
    qry_work.addParam(this.ITxtVarValue, Types.NUMERIC, "I_TXT_VAR_VALUE");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");

    try {
      // nbrows stays 0 if executeUpdate throws. The exception then passes on after close, and the
      // row-count check below is never reached.
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. If the count is 0, for example when the row was deleted by
    // another session, the update fails with SnpsInconsistentStateException. The query is already
    // closed when this is thrown.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Cached link to the SnpUeUsed children, created on the first call to getLinkStepUeUsed and
   * reused after that.
   */
  private DwgLink mLinkStepUeUsed;

  /**
   * Returns the link to the children SnpUeUsed of this object: the options it overrides (SnpUeUsed rows where
   * I_INSTANCE=:I_STEP and I_UE_ORIG is the one of steps).
   */
  public DwgLink getLinkStepUeUsed()
  {
    // The link is built only once. Later calls return the same DwgToChildLink, whatever IStep held
    // when it was created.
    if (mLinkStepUeUsed == null)
      mLinkStepUeUsed = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IStep is read from this step each time the children are fetched, not when the link is
          // made, so the query follows the step's current key. The filter also fixes I_UE_ORIG to
          // the value SnpUeOrig.STEP_ORIG gives for steps.
          return SnpUeUsed.getObjectLst(new SnpsParam[] { new SnpsParam(IStep, Types.NUMERIC, "I_INSTANCE"), new SnpsParam(SnpUeOrig.STEP_ORIG.getIUeOrig(), Types.NUMERIC, "I_UE_ORIG") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_INSTANCE=:I_INSTANCE and I_UE_ORIG=:I_UE_ORIG");
        }
      };
    return mLinkStepUeUsed;
  }

  /**
   * Returns the ids of the texts (SNP_TXT_HEADER rows) of this step: its action, its variable value and its
   * journal subscribers.
   */
  public DbInt[] getTxtIds()
  {
    // The order is fixed as action, variable value, then subscribers. An entry is null if the
    // fields were never read from the database, or a DbInt flagged as null when the column was
    // NULL.
    return new DbInt[] { ITxtAction, ITxtVarValue, ITxtSubscribers };
  }

  /**
   * The links of a step to the next steps (OK_NEXT_STEP, KO_NEXT_STEP) hold step ids, its texts hold text ids.
   */
  protected String getReferencedIdName(String pFieldName)
  {
    // For example, "OkNextStep" and "KoNextStep" both give "IStep", because they hold ids of other
    // steps. A null pFieldName throws NullPointerException here.
    if (pFieldName.equals("OkNextStep") || pFieldName.equals("KoNextStep"))
      return "IStep";
    // For example, "ITxtAction", "ITxtVarValue" and "ITxtSubscribers" all give "ITxt", since each
    // holds a text id.
    if (pFieldName.startsWith("ITxt"))
      return "ITxt";
    // Any other field, such as "IMod", is returned unchanged, as its own id name.
    return pFieldName;
  }

  /**
   * Returns the I_OBJECTS number of the SnpStep class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup goes by the fully qualified class name, so renaming or moving this class changes
    // the key used to find its I_OBJECTS.
    return SnpObject.getIObjectsOfClass(SnpStep.class.getName());
  }
}
