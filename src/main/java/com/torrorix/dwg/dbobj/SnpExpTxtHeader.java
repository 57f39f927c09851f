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
import com.torrorix.sql.DbITxt;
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
 * Text of the work repository read by expressions (descriptions of load plans and their variables, values of
 * variables): one row of SNP_EXP_TXT_HEADER, identified by I_TXT.
 */
public class SnpExpTxtHeader extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ITxt;
  private String FullTxt;

  //Constructors
  public SnpExpTxtHeader(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Binds :I_TXT by name; getDeleteParam must supply a parameter of that exact name.
    return new String[] { "delete from SNP_EXP_TXT_HEADER where I_TXT=:I_TXT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The key is read at call time, so it must be set before the delete runs.
    res.addElement(new SnpsParam(this.ITxt, Types.NUMERIC, "I_TXT"));
    return res;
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
    SnpExpTxtHeader objres = new SnpExpTxtHeader(pSecurityToken);
    // SNP_EXP_TXT_HEADER is in the work repository, so the read and later writes use
    // pRepositoryConnection; pSecurityConnection is kept only as the security connection.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_TXT is the key, so at most the first row is read; no row raises
      // SnpsInexistantObjectException.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpExpTxtHeader.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpExpTxtHeader.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_EXP_TXT_HEADER";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_EXP_TXT_HEADER.I_TXT, SNP_EXP_TXT_HEADER.FULL_TXT";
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
    // getLong returns 0 for SQL NULL, so wasNull must follow it directly; a null I_TXT becomes a
    // DbInt marked null, not 0.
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
    // "W" matches the reads above going through the repository connection, not the security one.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpExpTxtHeader</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpExpTxtHeader objres = new SnpExpTxtHeader(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // Work repository rows: the query runs on pRepositoryConnection, and pWhereClause is appended
    // as SQL text with values passed in pParameters.
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh instance per row; no row gives an empty vector.
        objres = new SnpExpTxtHeader(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpExpTxtHeader.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_EXP_TXT_HEADER (I_TXT,FULL_TXT) values (:I_TXT,:FULL_TXT)");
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
    // Only FULL_TXT is rewritten; I_TXT is the key and stays as read.
    qry_work.setSqlTxt("update SNP_EXP_TXT_HEADER set FULL_TXT=:FULL_TXT where I_TXT=:I_TXT");
    qry_work.addParam(this.ITxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(this.FullTxt, Types.VARCHAR, "FULL_TXT");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row has this I_TXT; more than one means the key matched several rows.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Sets the text.
   */
  public void setTxt(String pTxt) throws SecurityAccessException
  {
    // The control runs first, so a refused change throws and leaves FullTxt unchanged.
    setterSecurityControl();
    FullTxt = pTxt;
  }

  /**
   * Returns the text of the row pITxt, or null when there is no such row.
   */
  public static String getString(DbInt pITxt, DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken) throws Exception
  {
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pITxt, Types.NUMERIC, "I_TXT") }, pWorkRepository, pMasterRepository, pSecurityToken, "I_TXT=:I_TXT");
    // Null is returned both when no row exists and when FULL_TXT itself is null; the result alone
    // does not tell them apart.
    return lst.isEmpty() ? null : ((SnpExpTxtHeader) lst.firstElement()).FullTxt;
  }

  /**
   * Writes pTxt in the row pITxt, or in a new row when pITxt is null.
   * @return the I_TXT of the row.
   */
  public static DbITxt setString(DbInt pITxt, String pTxt, DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken) throws Exception
  {
    SnpExpTxtHeader txt = new SnpExpTxtHeader(pSecurityToken);
    txt.setRepositoryConnection(pWorkRepository);
    txt.setSecurityConnection(pMasterRepository);
    // Assigned directly, without setterSecurityControl, before either branch.
    txt.FullTxt = pTxt;
    // A null reference and a DbInt marked null both mean that no row exists yet.
    if (pITxt == null || pITxt.isIsNull()) {
      // A new id is computed only on this branch; a given pITxt is reused as it is.
      txt.ITxt = txt.computeNextId(pWorkRepository, pMasterRepository, pSecurityToken);
      txt.insert();
    } else {
      txt.ITxt = pITxt;
      // A non-null pITxt with no matching row is not inserted: the update path is taken.
      txt.update();
    }
    // The returned id is pITxt after an update and the new id after an insert, so callers keep it
    // to reach the row later.
    return new DbITxt(txt.ITxt);
  }
}
