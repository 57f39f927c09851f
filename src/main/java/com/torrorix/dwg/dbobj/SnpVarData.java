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
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_VAR_DATA (a value taken by a variable in a context), identified by I_VAL; every field read and write goes through the security controls.
 */
public class SnpVarData extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IVal;
  private String VarName;
  private String ContextCode;
  private String VarV;
  private DbFloat VarN;
  private Timestamp VarD;
  private DbInt ITxtVarT;
  private String GlobalId;

  /**
   * Built once when the class loads, in the default locale of that moment.
   */
  protected static final String MSG_SNPVARDATA_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpVarData_does_not_e");

  //Constructors
  public SnpVarData(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // :I_VAL is bound by name from getDeleteParam, so the two must keep the same name.
    vctWork[0] = "delete from SNP_VAR_DATA where I_VAL=:I_VAL";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the :I_VAL placeholder in getDeleteOrders.
    res.addElement(new SnpsParam(this.IVal, Types.NUMERIC, "I_VAL"));
    return res;
  }

  /**
   * Returns the ContextCode field.
   * @return the ContextCode field.
   */
  public String getContextCode() throws SecurityAccessException
  {
    // The check runs before the field is read, so a refused access throws SecurityAccessException
    // and returns nothing.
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
   * Returns the ITxtVarT field.
   * @return the ITxtVarT field.
   */
  public DbInt getITxtVarT() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtVarT;
  }

  /**
   * Returns the IVal field.
   * @return the IVal field.
   */
  public DbInt getIVal() throws SecurityAccessException
  {
    getterSecurityControl();
    return IVal;
  }

  /**
   * Returns the VarD field.
   * @return the VarD field.
   */
  public Timestamp getVarD() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarD;
  }

  /**
   * Returns the VarN field.
   * @return the VarN field.
   */
  public DbFloat getVarN() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarN;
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
   * Returns the VarV field.
   * @return the VarV field.
   */
  public String getVarV() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarV;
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
    SnpVarData objres = new SnpVarData(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause binds :I_VAL, so pParameters must supply a parameter named I_VAL, as
    // getObjectIdentfiers does.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The state becomes positioned only after every field has been loaded from the row.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpVarData.getObjectByIdent :  "+MSG_SNPVARDATA_NOT_EXIST);
      }
    }
    finally {
      // The query is closed on both paths, including when no row is found and the exception is
      // thrown.
      qry_work.close();
    }
    // The guard skips building toString() when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarData.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_VAR_DATA";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_VAL, VAR_NAME, CONTEXT_CODE, VAR_V, VAR_N, VAR_D, I_TXT_VAR_T, GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_VAL=:I_VAL";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() reports on the last column read, so it must follow getLong("I_VAL") directly.
    // getLong returns 0 for SQL NULL, and the flag is what tells a NULL apart from a real 0.
    this.IVal = new DbInt(pResultSet.getLong("I_VAL"), pResultSet.wasNull());
    this.VarName = pResultSet.getString("VAR_NAME");
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.VarV = pResultSet.getString("VAR_V");
    // getBigDecimal returns null for SQL NULL, so no wasNull() check is made here.
    this.VarN = new DbFloat(pResultSet.getBigDecimal("VAR_N"));
    this.VarD = pResultSet.getTimestamp("VAR_D");
    // Same pairing as for I_VAL: read another column between getLong and wasNull and a NULL
    // I_TXT_VAR_T would turn into 0.
    this.ITxtVarT = new DbInt(pResultSet.getLong("I_TXT_VAR_T"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IVal, Types.NUMERIC, "I_VAL");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // "W": this object is read and written in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpVarData</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance is only used to reach the clause methods; each row gets its own object below.
    SnpVarData objres = new SnpVarData(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given after "where". With null, every row of SNP_VAR_DATA is
    // read. Any named parameters it uses are bound from pParameters.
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
        // A new object per row, so the vector never holds the same instance twice.
        objres = new SnpVarData(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarData.getObjectLst:\n{0}",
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
    // I_VAL is inserted as set on this object; nothing here allocates it, so it must be set first,
    // for example from computeNextId.
    qry_work.setSqlTxt("insert into SNP_VAR_DATA (I_VAL,VAR_NAME,CONTEXT_CODE,VAR_V,VAR_N,VAR_D,I_TXT_VAR_T,GLOBAL_ID) values (:I_VAL,:VAR_NAME,:CONTEXT_CODE,:VAR_V,:VAR_N,:VAR_D,:I_TXT_VAR_T,:GLOBAL_ID)");
    qry_work.addParam(this.IVal, Types.NUMERIC, "I_VAL");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.VarV, Types.VARCHAR, "VAR_V");
    qry_work.addParam(this.VarN, Types.NUMERIC, "VAR_N");
    qry_work.addParam(this.VarD, Types.TIMESTAMP, "VAR_D");
    qry_work.addParam(this.ITxtVarT, Types.NUMERIC, "I_TXT_VAR_T");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");

    try {
      // Unlike updateAction, the affected row count is not checked here.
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
   * Modifies the ContextCode field.
   * @param newContextCode the new value to affect to ContextCode.
   */
  public void setContextCode(String newContextCode) throws SecurityAccessException
  {
    // The check runs before the assignment, so a refused call leaves the field unchanged. Nothing
    // reaches the row until updateAction or insertAction.
    setterSecurityControl();
    this.ContextCode=newContextCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the GlobalId field.
   * @param newGlobalId the new value to affect to GlobalId.
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ITxtVarT field.
   * @param newITxtVarT the new value to affect to ITxtVarT.
   */
  public void setITxtVarT(DbInt newITxtVarT) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITxtVarT=newITxtVarT;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IVal field.
   * @param newIVal the new value to affect to IVal.
   */
  public void setIVal(DbInt newIVal) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IVal=newIVal;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarD field.
   * @param newVarD the new value to affect to VarD.
   */
  public void setVarD(Timestamp newVarD) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarD=newVarD;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarN field.
   * @param newVarN the new value to affect to VarN.
   */
  public void setVarN(DbFloat newVarN) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarN=newVarN;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarName field.
   * @param newVarName the new value to affect to VarName.
   */
  public void setVarName(String newVarName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarName=newVarName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarV field.
   * @param newVarV the new value to affect to VarV.
   */
  public void setVarV(String newVarV) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarV=newVarV;
  }

  public String toString()
  {
    // Reads the fields directly, with no getterSecurityControl() call, so the FINER logging in the
    // lookups never raises SecurityAccessException.
    return new String("IVal:"+this.IVal+"\n"+"VarName:"+this.VarName+"\n"+"ContextCode:"+this.ContextCode+"\n"+"VarV:"+this.VarV+"\n"+"VarN:"+this.VarN+"\n"+"VarD:"+this.VarD+"\n"+"ITxtVarT:"+this.ITxtVarT+"\n"+"GlobalId:"+this.GlobalId);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_VAL appears only in the where clause, so updateAction can never change the key. A new
    // value from setIVal makes it target a different row.
    qry_work.setSqlTxt("update SNP_VAR_DATA set VAR_NAME=:VAR_NAME, CONTEXT_CODE=:CONTEXT_CODE, VAR_V=:VAR_V, VAR_N=:VAR_N, VAR_D=:VAR_D, I_TXT_VAR_T=:I_TXT_VAR_T, GLOBAL_ID=:GLOBAL_ID where I_VAL=:I_VAL");
    qry_work.addParam(this.IVal, Types.NUMERIC, "I_VAL");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.VarV, Types.VARCHAR, "VAR_V");
    qry_work.addParam(this.VarN, Types.NUMERIC, "VAR_N");
    qry_work.addParam(this.VarD, Types.TIMESTAMP, "VAR_D");
    qry_work.addParam(this.ITxtVarT, Types.NUMERIC, "I_TXT_VAR_T");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero rows means no row holds this I_VAL any more, or IVal was
    // changed after reading. The row count is taken inside try, and the query is closed before
    // this check.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Reads this value again from its row.
   */
  public void refresh() throws Exception
  {
    // Throws SnpsInexistantObjectException if the row is gone; the fields are then left unchanged.
    // IVal is not copied because it is the key just used to read the row.
    SnpVarData stored = (SnpVarData)getObjectByIdent(getObjectIdentfiers(), RepositoryConnection, getSecurityConnection(), getSecurityToken());
    this.VarName = stored.VarName;
    this.ContextCode = stored.ContextCode;
    this.VarV = stored.VarV;
    this.VarN = stored.VarN;
    this.VarD = stored.VarD;
    this.ITxtVarT = stored.ITxtVarT;
    this.GlobalId = stored.GlobalId;
  }
}
