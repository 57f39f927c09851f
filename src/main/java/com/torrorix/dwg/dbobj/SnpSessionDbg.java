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
 * Persistent object backed by one row of SNP_SESSION_DBG (the debug settings of a session run under a debugger), identified by SESS_NO; every field read and write goes through the security controls.
 */
public class SnpSessionDbg extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt SessNo;
  private String DbgClientId;
  private String DbgClientHost;
  private String DbgClientUser;
  private String DbgDescendants;
  private String SuspendFirstStep;
  private String BreakOnError;

  /**
   * Built once, when the class loads, using the default locale at that time.
   */
  protected static final String MSG_SNPSESSIONDBG_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSessionDbg_does_not_e");

  //Constructors
  public SnpSessionDbg(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The :SESS_NO marker must keep the name used by getDeleteParam, or the key is not bound.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SESSION_DBG where SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the BreakOnError field.
   * @return the BreakOnError field.
   */
  public String getBreakOnError() throws SecurityAccessException
  {
    // The security check comes first; if it throws, the value is never returned.
    getterSecurityControl();
    return BreakOnError;
  }

  /**
   * Returns the DbgClientHost field.
   * @return the DbgClientHost field.
   */
  public String getDbgClientHost() throws SecurityAccessException
  {
    getterSecurityControl();
    return DbgClientHost;
  }

  /**
   * Returns the DbgClientId field.
   * @return the DbgClientId field.
   */
  public String getDbgClientId() throws SecurityAccessException
  {
    getterSecurityControl();
    return DbgClientId;
  }

  /**
   * Returns the DbgClientUser field.
   * @return the DbgClientUser field.
   */
  public String getDbgClientUser() throws SecurityAccessException
  {
    getterSecurityControl();
    return DbgClientUser;
  }

  /**
   * Returns the DbgDescendants field.
   * @return the DbgDescendants field.
   */
  public String getDbgDescendants() throws SecurityAccessException
  {
    getterSecurityControl();
    return DbgDescendants;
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
   * Returns the SuspendFirstStep field.
   * @return the SuspendFirstStep field.
   */
  public String getSuspendFirstStep() throws SecurityAccessException
  {
    getterSecurityControl();
    return SuspendFirstStep;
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
    SnpSessionDbg objres = new SnpSessionDbg(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must bind SESS_NO, the one marker in the standard where clause.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // SESS_NO is the key, so only the first row is read; no row at all raises
      // SnpsInexistantObjectException instead of returning an empty object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The state is set only after the fields are read, so a failed read never leaves a
        // half-filled object marked as positioned.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSessionDbg.getObjectByIdent :  "+MSG_SNPSESSIONDBG_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally releases the query on both paths, including the not-found exception;
      // the logging below only reads fields already copied into objres.
      qry_work.close();
    }
    // The isLoggable check keeps toString from building the whole field dump when FINER logging is
    // off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessionDbg.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SESSION_DBG";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SESS_NO, DBG_CLIENT_ID, DBG_CLIENT_HOST, DBG_CLIENT_USER, DBG_DESCENDANTS, SUSPEND_FIRST_STEP, BREAK_ON_ERROR";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // For a SQL NULL, getLong returns 0, so wasNull must be called right after it and before any
    // other getter; otherwise the null flag would describe a different column.
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.DbgClientId = pResultSet.getString("DBG_CLIENT_ID");
    this.DbgClientHost = pResultSet.getString("DBG_CLIENT_HOST");
    this.DbgClientUser = pResultSet.getString("DBG_CLIENT_USER");
    this.DbgDescendants = pResultSet.getString("DBG_DESCENDANTS");
    this.SuspendFirstStep = pResultSet.getString("SUSPEND_FIRST_STEP");
    this.BreakOnError = pResultSet.getString("BREAK_ON_ERROR");
    // Called only after every column has been copied, so it sees the complete row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // The parameter name must match the marker in getObjectDbGetStdWhereClause, so
    // getObjectByIdent(getObjectIdentfiers()) rereads this same row.
    LParams[0] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // "W" places this object in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSessionDbg</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the select and from clauses; each row gets a fresh object,
    // so the list never shares one instance, and no rows yields an empty vector.
    SnpSessionDbg objres = new SnpSessionDbg(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The clause is appended verbatim after " where ", so it must be a complete SQL condition
    // whose markers are all matched by pParameters; null selects every row of the table.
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
        objres = new SnpSessionDbg(pSecurityToken);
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
    // The check skips formatting the whole list when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessionDbg.getObjectLst:\n{0}",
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
    // This method generates no key; SessNo must already be set, and it is sent as NUMERIC together
    // with the six VARCHAR columns.
    qry_work.setSqlTxt("insert into SNP_SESSION_DBG (SESS_NO,DBG_CLIENT_ID,DBG_CLIENT_HOST,DBG_CLIENT_USER,DBG_DESCENDANTS,SUSPEND_FIRST_STEP,BREAK_ON_ERROR) values (:SESS_NO,:DBG_CLIENT_ID,:DBG_CLIENT_HOST,:DBG_CLIENT_USER,:DBG_DESCENDANTS,:SUSPEND_FIRST_STEP,:BREAK_ON_ERROR)");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.DbgClientId, Types.VARCHAR, "DBG_CLIENT_ID");
    qry_work.addParam(this.DbgClientHost, Types.VARCHAR, "DBG_CLIENT_HOST");
    qry_work.addParam(this.DbgClientUser, Types.VARCHAR, "DBG_CLIENT_USER");
    qry_work.addParam(this.DbgDescendants, Types.VARCHAR, "DBG_DESCENDANTS");
    qry_work.addParam(this.SuspendFirstStep, Types.VARCHAR, "SUSPEND_FIRST_STEP");
    qry_work.addParam(this.BreakOnError, Types.VARCHAR, "BREAK_ON_ERROR");

    try {
      // The query is closed even when the insert fails, and the SQL error still reaches the
      // caller.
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
   * Modifies the BreakOnError field.
   * @param newBreakOnError the new value to affect to BreakOnError.
   */
  public void setBreakOnError(String newBreakOnError) throws SecurityAccessException
  {
    // The check runs before the assignment, so a refused call leaves the field unchanged.
    setterSecurityControl();
    this.BreakOnError=newBreakOnError;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DbgClientHost field.
   * @param newDbgClientHost the new value to affect to DbgClientHost.
   */
  public void setDbgClientHost(String newDbgClientHost) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DbgClientHost=newDbgClientHost;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DbgClientId field.
   * @param newDbgClientId the new value to affect to DbgClientId.
   */
  public void setDbgClientId(String newDbgClientId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DbgClientId=newDbgClientId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DbgClientUser field.
   * @param newDbgClientUser the new value to affect to DbgClientUser.
   */
  public void setDbgClientUser(String newDbgClientUser) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DbgClientUser=newDbgClientUser;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the DbgDescendants field.
   * @param newDbgDescendants the new value to affect to DbgDescendants.
   */
  public void setDbgDescendants(String newDbgDescendants) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DbgDescendants=newDbgDescendants;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessNo field.
   * @param newSessNo the new value to affect to SessNo.
   */
  public void setSessNo(DbInt newSessNo) throws SecurityAccessException
  {
    setterSecurityControl();
    // Changing the key alone does not move the row: updateAction then targets the new SESS_NO and
    // fails unless that row exists.
    this.SessNo=newSessNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SuspendFirstStep field.
   * @param newSuspendFirstStep the new value to affect to SuspendFirstStep.
   */
  public void setSuspendFirstStep(String newSuspendFirstStep) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SuspendFirstStep=newSuspendFirstStep;
  }

  public String toString()
  {
    // Used by the FINER log lines; null fields print as "null", and the fields are read directly,
    // without the getter security check.
    return new String("SessNo:"+this.SessNo+"\n"+"DbgClientId:"+this.DbgClientId+"\n"+"DbgClientHost:"+this.DbgClientHost+"\n"+"DbgClientUser:"+this.DbgClientUser+"\n"+"DbgDescendants:"+this.DbgDescendants+"\n"+"SuspendFirstStep:"+this.SuspendFirstStep+"\n"+"BreakOnError:"+this.BreakOnError);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_SESSION_DBG set DBG_CLIENT_ID=:DBG_CLIENT_ID, DBG_CLIENT_HOST=:DBG_CLIENT_HOST, DBG_CLIENT_USER=:DBG_CLIENT_USER, DBG_DESCENDANTS=:DBG_DESCENDANTS, SUSPEND_FIRST_STEP=:SUSPEND_FIRST_STEP, BREAK_ON_ERROR=:BREAK_ON_ERROR where SESS_NO=:SESS_NO");
    // Each parameter is named after its :NAME marker in the statement, so SESS_NO can be bound
    // first even though it appears last, in the where clause.
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.DbgClientId, Types.VARCHAR, "DBG_CLIENT_ID");
    qry_work.addParam(this.DbgClientHost, Types.VARCHAR, "DBG_CLIENT_HOST");
    qry_work.addParam(this.DbgClientUser, Types.VARCHAR, "DBG_CLIENT_USER");
    qry_work.addParam(this.DbgDescendants, Types.VARCHAR, "DBG_DESCENDANTS");
    qry_work.addParam(this.SuspendFirstStep, Types.VARCHAR, "SUSPEND_FIRST_STEP");
    qry_work.addParam(this.BreakOnError, Types.VARCHAR, "BREAK_ON_ERROR");

    try {
      // The row count is kept for the check below; close runs whether or not the update throws.
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change: zero means the SESS_NO row is gone, and more than one means the
    // key matched several rows; either way the transaction is left inconsistent and an exception
    // is raised after the query is already closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
