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
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Text of the master repository: one row of SNP_MTXT, identified by I_TXT, that other master objects
 * point at through their I_TXT_... columns.
 */
public class SnpMtxt extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ITxt;
  private String FullTxt;

  //Constructors
  public SnpMtxt(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_MTXT where I_TXT=:I_TXT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Named so that it binds to :I_TXT in the delete order.
    res.addElement(new SnpsParam(this.ITxt, Types.NUMERIC, "I_TXT"));
    return res;
  }

  /**
   * Returns the FullTxt field (column FULL_TXT).
   */
  public String getFullTxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return FullTxt;
  }

  /**
   * Reads the object identified by the given parameters (I_TXT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMtxt objres = new SnpMtxt(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The select runs on the security connection, which is also the connection that later inserts,
    // updates and deletes of this object go through.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_TXT is the only where column, so only the first row is read; no row means the id does
      // not exist.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpMtxt.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Runs whether the row is found or not, so the not-found exception leaves no open query.
      qry_work.close();
    }
    // The check keeps toString from being built unless FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMtxt.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MTXT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_MTXT.I_TXT, SNP_MTXT.FULL_TXT";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_TXT=:I_TXT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must come right after getLong, before FULL_TXT is read: getLong returns 0 for SQL
    // NULL, and only the flag tells that apart from id 0.
    this.ITxt = new DbInt(pResultSet.getLong("I_TXT"), pResultSet.wasNull());
    this.FullTxt = pResultSet.getString("FULL_TXT");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ITxt, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpMtxt</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // Built only to supply the clause strings; each row gets its own object below.
    SnpMtxt objres = new SnpMtxt(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is appended after "where" as given, so it must not repeat the keyword; null
    // reads every row of SNP_MTXT.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Null parameters are allowed for a where clause without bind variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpMtxt(pSecurityToken);
        objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMtxt.getObjectLst:\n{0}",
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
    // RepositoryConnection is the connection set by the reader or by saveText; no transaction is
    // opened here.
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("insert into SNP_MTXT (I_TXT,FULL_TXT) values (:I_TXT,:FULL_TXT)");
    qry_work.addParam(this.ITxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(this.FullTxt, Types.VARCHAR, "FULL_TXT");
    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraints validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the FullTxt field (column FULL_TXT).
   */
  public void setFullTxt(String newFullTxt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.FullTxt=newFullTxt;
  }

  public String toString()
  {
    return "ITxt:" + this.ITxt + "\n" + "FullTxt:" + this.FullTxt;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_MTXT set FULL_TXT=:FULL_TXT where I_TXT=:I_TXT");
    qry_work.addParam(this.ITxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(this.FullTxt, Types.VARCHAR, "FULL_TXT");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Anything but exactly one changed row throws, for instance when the row was deleted after it
    // was read. The check comes after close, so the query is released first.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Sets the text.
   */
  public void setTxt(String pTxt) throws SecurityAccessException
  {
    setFullTxt(pTxt);
  }

  /**
   * Sets the text as read from an export file.
   */
  public void setFullTxt_export(String pTxt) throws SecurityAccessException
  {
    setFullTxt(pTxt);
  }

  /**
   * Writes the text pTxt for pOwner, in the row pITxt when there is one, else in a new row.
   * @return the I_TXT of the row, or pITxt unchanged when pTxt is null.
   */
  static DbInt saveText(DwgObject pOwner, DbInt pITxt, String pTxt) throws Exception
  {
    // A null text keeps the existing row and id as they are, so null never clears a text; an empty
    // string is still written.
    if (pTxt == null)
      return pITxt;
    SnpMtxt txt = new SnpMtxt(pOwner.getSecurityToken());
    txt.setRepositoryConnection(pOwner.getRepositoryConnection());
    txt.setSecurityConnection(pOwner.getSecurityConnection());
    // Both a null reference and a DbInt flagged null mean the owner has no text row yet.
    boolean isNew = pITxt == null || pITxt.isIsNull();
    // The new id is taken from computeNextId on the owner's connections before the insert.
    txt.ITxt = isNew ? txt.computeNextId(pOwner.getRepositoryConnection(), pOwner.getSecurityConnection(), pOwner.getSecurityToken()) : pITxt;
    // Set directly, which skips the setterSecurityControl check that setFullTxt makes.
    txt.FullTxt = pTxt;
    // insertAction and updateAction run without insertBeforeAction and open no transaction, so the
    // caller's transaction covers them. The caller stores the returned id in its own I_TXT_...
    // column.
    if (isNew)
      txt.insertAction();
    else
      txt.updateAction();
    return txt.ITxt;
  }

  /**
   * Writes the work repository text pTxt (SNP_TXT_HEADER) for pOwner, in the row pITxt when there is one, else in a new row.
   * @return the I_TXT of the row, or pITxt unchanged when pTxt is null.
   */
  static DbInt saveWorkText(DwgObject pOwner, DbInt pITxt, String pTxt) throws Exception
  {
    if (pTxt == null)
      return pITxt;
    boolean isNew = pITxt == null || pITxt.isIsNull();
    // Work text ids come from SnpTxtHeader, not from SNP_MTXT.
    DbInt iTxt = isNew ? new SnpTxtHeader(pOwner.getSecurityToken()).computeNextId(pOwner.getRepositoryConnection(), pOwner.getSecurityConnection(), pOwner.getSecurityToken()) : pITxt;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pOwner.getRepositoryConnection().getConnectConnection());
    // The work table names its column FULL_TEXT, not FULL_TXT.
    qry_work.setSqlTxt(isNew ? "insert into SNP_TXT_HEADER (I_TXT, FULL_TEXT) values (:I_TXT, :FULL_TEXT)"
                             : "update SNP_TXT_HEADER set FULL_TEXT=:FULL_TEXT where I_TXT=:I_TXT");
    qry_work.addParam(iTxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(pTxt, Types.VARCHAR, "FULL_TEXT");
    try {
      // The row count is not checked here, unlike updateAction: an update that matches no row
      // still returns pITxt.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    return iTxt;
  }
}
