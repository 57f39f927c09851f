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
 * Parameter of a session: one row of SNP_PARAM_SESS in the work repository, identified by I_PARAM_SESS.
 */
public class SnpParamSess extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IParamSess;
  /**
   * SessNo and ParamName are not part of the key. Several rows may share them, since only
   * IParamSess identifies a row.
   */
  private DbInt SessNo;
  private String ParamName;
  private String ParamValue;

  //Constructors
  public SnpParamSess(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Deletes by I_PARAM_SESS alone, matching the single parameter from getDeleteParam().
    return new String[] { "delete from SNP_PARAM_SESS where I_PARAM_SESS=:I_PARAM_SESS" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IParamSess, Types.NUMERIC, "I_PARAM_SESS"));
    return res;
  }

  /**
   * Returns the ParamName field (column PARAM_NAME).
   */
  public String getParamName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParamName;
  }

  /**
   * Returns the ParamValue field (column PARAM_VALUE).
   */
  public String getParamValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParamValue;
  }

  /**
   * Reads the object identified by the given parameters (I_PARAM_SESS) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpParamSess objres = new SnpParamSess(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must hold the single I_PARAM_SESS value, as getObjectIdentfiers() returns it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpParamSess.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally releases the query even when the not-found exception is thrown.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpParamSess.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_PARAM_SESS";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_PARAM_SESS.I_PARAM_SESS, SNP_PARAM_SESS.SESS_NO, SNP_PARAM_SESS.PARAM_NAME, SNP_PARAM_SESS.PARAM_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_PARAM_SESS=:I_PARAM_SESS";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() must follow each getLong() directly. Otherwise a NULL SESS_NO or I_PARAM_SESS
    // would read as 0.
    this.IParamSess = new DbInt(pResultSet.getLong("I_PARAM_SESS"), pResultSet.wasNull());
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.ParamName = pResultSet.getString("PARAM_NAME");
    this.ParamValue = pResultSet.getString("PARAM_VALUE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IParamSess, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpParamSess</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // Used only to build the SQL clauses. Every row read gets its own new object below.
    SnpParamSess objres = new SnpParamSess(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null pParameters nothing is bound, so pWhereClause must then contain no bind variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result gives an empty vector.
      while (infoobj.next()) {
        objres = new SnpParamSess(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpParamSess.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_PARAM_SESS (I_PARAM_SESS,SESS_NO,PARAM_NAME,PARAM_VALUE) values (:I_PARAM_SESS,:SESS_NO,:PARAM_NAME,:PARAM_VALUE)");
    qry_work.addParam(this.IParamSess, Types.NUMERIC, "I_PARAM_SESS");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ParamName, Types.VARCHAR, "PARAM_NAME");
    qry_work.addParam(this.ParamValue, Types.VARCHAR, "PARAM_VALUE");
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
    // An id is generated only when none was set, so a caller-supplied I_PARAM_SESS is kept. This
    // runs before insertAction(), which binds IParamSess as given.
    if (IParamSess == null)
      IParamSess = computeNextId(RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IParamSess field (column I_PARAM_SESS).
   */
  public void setIParamSess(DbInt newIParamSess) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IParamSess=newIParamSess;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ParamName field (column PARAM_NAME).
   */
  public void setParamName(String newParamName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParamName=newParamName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ParamValue field (column PARAM_VALUE).
   */
  public void setParamValue(String newParamValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParamValue=newParamValue;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SessNo field (column SESS_NO).
   */
  public void setSessNo(DbInt newSessNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessNo=newSessNo;
  }

  public String toString()
  {
    return "IParamSess:" + this.IParamSess + "\n" + "SessNo:" + this.SessNo + "\n" + "ParamName:" + this.ParamName + "\n" + "ParamValue:" + this.ParamValue;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Unlike the load plan parameter, SESS_NO and PARAM_NAME are ordinary columns here and are
    // rewritten too. Only I_PARAM_SESS locates the row.
    qry_work.setSqlTxt("update SNP_PARAM_SESS set SESS_NO=:SESS_NO, PARAM_NAME=:PARAM_NAME, PARAM_VALUE=:PARAM_VALUE where I_PARAM_SESS=:I_PARAM_SESS");
    qry_work.addParam(this.IParamSess, Types.NUMERIC, "I_PARAM_SESS");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ParamName, Types.VARCHAR, "PARAM_NAME");
    qry_work.addParam(this.ParamValue, Types.VARCHAR, "PARAM_VALUE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero or several updated rows raise, so a deleted row or a changed IParamSess is reported
    // instead of ignored.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the value of the parameter.
   */
  public String getValue() throws SecurityAccessException
  {
    // Goes through getParamValue() so the getter security check still applies.
    return getParamValue();
  }

  /**
   * Sets the value of the parameter.
   */
  public void setValue(String pValue) throws SecurityAccessException
  {
    // Goes through setParamValue() so the setter security check still applies.
    setParamValue(pValue);
  }

  /**
   * Returns the session number and parameter name of this parameter, as named parameters.
   */
  public SnpsParam[] getSessNoNameParams()
  {
    // The names here must stay equal to the bind variables in the where clause of
    // getObjectBySessNoName().
    return new SnpsParam[] { new SnpsParam(SessNo, Types.NUMERIC, "SESS_NO"), new SnpsParam(ParamName, Types.VARCHAR, "PARAM_NAME") };
  }

  /**
   * Reads the parameter of a session identified by its session number and name (see getSessNoNameParams).
   */
  public static DwgObject getObjectBySessNoName(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The bind names SESS_NO and PARAM_NAME match those from getSessNoNameParams(), which is the
    // intended source of pParameters.
    Vector lst = getObjectLst(pParameters, pRepositoryConnection, pSecurityConnection, pSecurityToken, "SESS_NO=:SESS_NO and PARAM_NAME=:PARAM_NAME");
    // No match raises. Several matches are not an error: the first row returned is used, and the
    // query has no ORDER BY to fix which one that is.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpParamSess.getObjectBySessNoName :  " + MSG_OBJ_NOT_EXIST);
    // The cast holds because getObjectLst() only adds SnpParamSess objects.
    return (SnpParamSess) lst.firstElement();
  }
}
