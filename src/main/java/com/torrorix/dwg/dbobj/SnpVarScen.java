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
 * Persistent object backed by one row of SNP_VAR_SCEN, identified by SCEN_NO, VAR_NAME; every field read and write goes through the security controls.
 */
public class SnpVarScen extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ScenNo;
  private String VarName;
  private DbInt VarParamOrder;
  private String VarParam;

  /**
   * Resolved once at class load with the default locale.
   */
  protected static final String MSG_SNPVARSCEN_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpVarScen_does_not_e");

  //Constructors
  public SnpVarScen(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_VAR_SCEN where SCEN_NO=:SCEN_NO and VAR_NAME=:VAR_NAME";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO"));
    res.addElement(new SnpsParam(this.VarName, Types.VARCHAR, "VAR_NAME"));
    return res;
  }

  /**
   * Returns the ScenNo field.
   * @return the ScenNo field.
   */
  public DbInt getScenNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenNo;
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
   * Returns the VarParam field.
   * @return the VarParam field.
   */
  public String getVarParam() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarParam;
  }

  /**
   * Returns the VarParamOrder field.
   * @return the VarParamOrder field.
   */
  public DbInt getVarParamOrder() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarParamOrder;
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
    SnpVarScen objres = new SnpVarScen(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // Must bind SCEN_NO and VAR_NAME, as named in the standard where clause. getObjectIdentfiers
    // returns them in that form.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. The full key selects at most one.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpVarScen.getObjectByIdent :  "+MSG_SNPVARSCEN_NOT_EXIST);
      }
    }
    finally {
      // Runs before the not-found exception propagates and when field reading throws.
      qry_work.close();
    }
    // The guard skips building the toString text unless FINER is enabled.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarScen.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_VAR_SCEN";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SCEN_NO, VAR_NAME, VAR_PARAM_ORDER, VAR_PARAM";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SCEN_NO=:SCEN_NO and VAR_NAME=:VAR_NAME";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Same rule for SCEN_NO: check wasNull before reading any other column.
    this.ScenNo = new DbInt(pResultSet.getLong("SCEN_NO"), pResultSet.wasNull());
    this.VarName = pResultSet.getString("VAR_NAME");
    // wasNull must follow this getLong directly. A NULL VAR_PARAM_ORDER reads as 0 and is
    // distinguished only by this flag.
    this.VarParamOrder = new DbInt(pResultSet.getLong("VAR_PARAM_ORDER"), pResultSet.wasNull());
    this.VarParam = pResultSet.getString("VAR_PARAM");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Uses the same names and types as the where clause, so the result can reload this row through
    // getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    LParams[1] = new SnpsParam(this.VarName, Types.VARCHAR, "VAR_NAME");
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
   * @return a vector of <code>SnpVarScen</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // Supplies only the clause text. Each row below gets a new instance, so the elements are
    // independent.
    SnpVarScen objres = new SnpVarScen(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // A null where clause reads the whole table. Placeholders in a given clause must be bound by
    // pParameters, and a null array binds nothing.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // When no rows match, the result is an empty vector.
      while (infoobj.next()) {
        objres = new SnpVarScen(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarScen.getObjectLst:\n{0}",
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
    // The inserted row count is not checked. Failure surfaces only as an exception from
    // executeUpdate.
    qry_work.setSqlTxt("insert into SNP_VAR_SCEN (SCEN_NO,VAR_NAME,VAR_PARAM_ORDER,VAR_PARAM) values (:SCEN_NO,:VAR_NAME,:VAR_PARAM_ORDER,:VAR_PARAM)");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarParamOrder, Types.NUMERIC, "VAR_PARAM_ORDER");
    qry_work.addParam(this.VarParam, Types.VARCHAR, "VAR_PARAM");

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
   * Modifies the ScenNo field.
   * @param newScenNo the new value to affect to ScenNo.
   */
  public void setScenNo(DbInt newScenNo) throws SecurityAccessException
  {
    setterSecurityControl();
    // ScenNo is part of the key used by updateAction, getDeleteParam and getObjectIdentfiers.
    // Changing it on a positioned object makes all three address a different row, and updateAction
    // then fails unless that row exists.
    this.ScenNo=newScenNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarName field.
   * @param newVarName the new value to affect to VarName.
   */
  public void setVarName(String newVarName) throws SecurityAccessException
  {
    setterSecurityControl();
    // VarName is the other key column, so the same rule as setScenNo applies: a changed value
    // redirects update and delete to another row.
    this.VarName=newVarName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarParam field.
   * @param newVarParam the new value to affect to VarParam.
   */
  public void setVarParam(String newVarParam) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarParam=newVarParam;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarParamOrder field.
   * @param newVarParamOrder the new value to affect to VarParamOrder.
   */
  public void setVarParamOrder(DbInt newVarParamOrder) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarParamOrder=newVarParamOrder;
  }

  public String toString()
  {
    return new String("ScenNo:"+this.ScenNo+"\n"+"VarName:"+this.VarName+"\n"+"VarParamOrder:"+this.VarParamOrder+"\n"+"VarParam:"+this.VarParam);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only the two non-key columns are written. The key appears only in the where clause, so this
    // statement cannot rename a row.
    qry_work.setSqlTxt("update SNP_VAR_SCEN set VAR_PARAM_ORDER=:VAR_PARAM_ORDER, VAR_PARAM=:VAR_PARAM where SCEN_NO=:SCEN_NO and VAR_NAME=:VAR_NAME");
    // Each bind carries its placeholder name, which must match the statement text, whatever order
    // the binds are added in.
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarParamOrder, Types.NUMERIC, "VAR_PARAM_ORDER");
    qry_work.addParam(this.VarParam, Types.VARCHAR, "VAR_PARAM");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match SCEN_NO and VAR_NAME. Zero follows when the row was removed or a
    // key setter changed the fields after loading.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
