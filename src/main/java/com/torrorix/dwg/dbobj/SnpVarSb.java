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
 * Persistent object backed by one row of SNP_VAR_SB, identified by SB_NO, VAR_NAME; every field read and write goes through the security controls.
 */
public class SnpVarSb extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  DbInt SbNo;
  String VarName;
  String VarDatatype;
  Timestamp DefDate;
  DbFloat DefN;
  String DefV;
  String GlobalId;
  String IndStore;
  DbInt ITxtVar;
  String VarLongValue;
  String VarParam;
  DbInt VarParamOrder;

  /**
   * Built once at class load with the default locale.
   */
  protected static final String MSG_SNPVARSB_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpVarSb_does_not_e");

  //Constructors
  public SnpVarSb(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_VAR_SB where SB_NO=:SB_NO and VAR_NAME=:VAR_NAME";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO"));
    res.addElement(new SnpsParam(this.VarName, Types.VARCHAR, "VAR_NAME"));
    return res;
  }

  /**
   * Returns the VarDatatype field.
   * @return the VarDatatype field.
   */
  public String getVarDatatype() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarDatatype;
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
    SnpVarSb objres = new SnpVarSb(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // The parameters must bind SB_NO and VAR_NAME, the names in the standard where clause.
    // getObjectIdentfiers returns them in that form.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used, since the full key selects at most one.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpVarSb.getObjectByIdent :  "+MSG_SNPVARSB_NOT_EXIST);
      }
    }
    finally {
      // Closes the query on success, on the not-found exception, and when field reading fails.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarSb.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_VAR_SB";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Every column named by getObjectFieldsFromDb must be listed here, or reading that column
    // fails at run time.
    return "Select SB_NO, VAR_NAME, VAR_DATATYPE, DEF_DATE, DEF_N, DEF_V, GLOBAL_ID, IND_STORE, I_TXT_VAR, VAR_LONG_VALUE, VAR_PARAM, VAR_PARAM_ORDER";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SB_NO=:SB_NO and VAR_NAME=:VAR_NAME";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.VarName = pResultSet.getString("VAR_NAME");
    this.VarDatatype = pResultSet.getString("VAR_DATATYPE");
    this.DefDate = pResultSet.getTimestamp("DEF_DATE");
    // getBigDecimal returns null for SQL NULL, so no wasNull check follows. What DbFloat holds for
    // a null argument is up to DbFloat.
    this.DefN = new DbFloat(pResultSet.getBigDecimal("DEF_N"));
    this.DefV = pResultSet.getString("DEF_V");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IndStore = pResultSet.getString("IND_STORE");
    // wasNull must come right after this getLong. Checking it after any later getter would report
    // that column instead.
    this.ITxtVar = new DbInt(pResultSet.getLong("I_TXT_VAR"), pResultSet.wasNull());
    this.VarLongValue = pResultSet.getString("VAR_LONG_VALUE");
    this.VarParam = pResultSet.getString("VAR_PARAM");
    // Same rule: a NULL VAR_PARAM_ORDER reads as 0 and is told apart only by the flag taken here.
    this.VarParamOrder = new DbInt(pResultSet.getLong("VAR_PARAM_ORDER"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Matches the where clause names and types, so the result can reload this row through
    // getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO");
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
   * @return a vector of <code>SnpVarSb</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // Used only for the clause text. Each row below gets its own new instance.
    SnpVarSb objres = new SnpVarSb(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // A null where clause reads every row of SNP_VAR_SB. Placeholders in a given clause must be
    // bound by pParameters.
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
        objres = new SnpVarSb(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarSb.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    // The inserted row count is not checked. Failure surfaces only as an exception from
    // executeUpdate.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The twelve columns here must stay in step with the twelve binds below and with the select
    // clause. Otherwise a column read by getObjectFieldsFromDb would not be written back.
    qry_work.setSqlTxt("insert into SNP_VAR_SB (SB_NO,VAR_NAME,VAR_DATATYPE,DEF_DATE,DEF_N,DEF_V,GLOBAL_ID,IND_STORE,I_TXT_VAR,VAR_LONG_VALUE,VAR_PARAM,VAR_PARAM_ORDER) values (:SB_NO,:VAR_NAME,:VAR_DATATYPE,:DEF_DATE,:DEF_N,:DEF_V,:GLOBAL_ID,:IND_STORE,:I_TXT_VAR,:VAR_LONG_VALUE,:VAR_PARAM,:VAR_PARAM_ORDER)");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarDatatype, Types.VARCHAR, "VAR_DATATYPE");
    qry_work.addParam(this.DefDate, Types.TIMESTAMP, "DEF_DATE");
    qry_work.addParam(this.DefN, Types.NUMERIC, "DEF_N");
    qry_work.addParam(this.DefV, Types.VARCHAR, "DEF_V");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndStore, Types.VARCHAR, "IND_STORE");
    qry_work.addParam(this.ITxtVar, Types.NUMERIC, "I_TXT_VAR");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.VarParam, Types.VARCHAR, "VAR_PARAM");
    qry_work.addParam(this.VarParamOrder, Types.NUMERIC, "VAR_PARAM_ORDER");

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

  public String toString()
  {
    return new String("SbNo:"+this.SbNo+"\n"+"VarName:"+this.VarName+"\n"+"VarDatatype:"+this.VarDatatype+"\n"+"DefDate:"+this.DefDate+"\n"+"DefN:"+this.DefN+"\n"+"DefV:"+this.DefV+"\n"+"GlobalId:"+this.GlobalId+"\n"+"IndStore:"+this.IndStore+"\n"+"ITxtVar:"+this.ITxtVar+"\n"+"VarLongValue:"+this.VarLongValue+"\n"+"VarParam:"+this.VarParam+"\n"+"VarParamOrder:"+this.VarParamOrder);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is written from the current fields. A field left as loaded rewrites its
    // stored value, and a field never assigned is bound as Java null.
    qry_work.setSqlTxt("update SNP_VAR_SB set VAR_DATATYPE=:VAR_DATATYPE, DEF_DATE=:DEF_DATE, DEF_N=:DEF_N, DEF_V=:DEF_V, GLOBAL_ID=:GLOBAL_ID, IND_STORE=:IND_STORE, I_TXT_VAR=:I_TXT_VAR, VAR_LONG_VALUE=:VAR_LONG_VALUE, VAR_PARAM=:VAR_PARAM, VAR_PARAM_ORDER=:VAR_PARAM_ORDER where SB_NO=:SB_NO and VAR_NAME=:VAR_NAME");
    // Binds are added in a different order from the placeholders in the statement. Each one is
    // tagged with its placeholder name, which must match the statement text exactly.
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarDatatype, Types.VARCHAR, "VAR_DATATYPE");
    qry_work.addParam(this.DefDate, Types.TIMESTAMP, "DEF_DATE");
    qry_work.addParam(this.DefN, Types.NUMERIC, "DEF_N");
    qry_work.addParam(this.DefV, Types.VARCHAR, "DEF_V");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndStore, Types.VARCHAR, "IND_STORE");
    qry_work.addParam(this.ITxtVar, Types.NUMERIC, "I_TXT_VAR");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");
    qry_work.addParam(this.VarParam, Types.VARCHAR, "VAR_PARAM");
    qry_work.addParam(this.VarParamOrder, Types.NUMERIC, "VAR_PARAM_ORDER");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match SB_NO and VAR_NAME. Zero means the row is gone or the key fields
    // no longer match it, and the object is reported as inconsistent.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
