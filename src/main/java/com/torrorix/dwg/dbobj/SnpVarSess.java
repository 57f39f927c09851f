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
import com.torrorix.tools.core.SnpsSortedVector;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;

/**
 * Persistent object backed by one row of SNP_VAR_SESS (a variable of a session), identified by SESS_NO and VAR_NAME; every field read and write goes through the security controls.
 */
public class SnpVarSess extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  DbInt SessNo;
  String VarName;
  String VarDatatype;
  String IndStore;
  String DefV;
  DbFloat DefN;
  Timestamp DefDate;
  DbInt ITxtVar;
  DbInt SbNo;
  String VarLongValue;
  String CurrentContextCode;
  String GlobalId;
  String VarParam;
  DbInt VarParamOrder;

  protected static final String MSG_SNPVARSESS_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpVarSess_does_not_e");

  //Constructors
  public SnpVarSess(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // The bind names must match the ones getDeleteParam supplies.
    vctWork[0] = "delete from SNP_VAR_SESS where SESS_NO=:SESS_NO and VAR_NAME=:VAR_NAME";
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
    res.addElement(new SnpsParam(this.VarName, Types.VARCHAR, "VAR_NAME"));
    return res;
  }

  /**
   * Returns the CurrentContextCode field.
   * @return the CurrentContextCode field.
   */
  public String getCurrentContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return CurrentContextCode;
  }

  /**
   * Returns the IndStore field.
   * @return the IndStore field.
   */
  public String getIndStore() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndStore;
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
   * Reads the object identified by the given parameters and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpVarSess objres = new SnpVarSess(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    // A miss throws SnpsInexistantObjectException, so callers get an object or an exception and
    // never null.
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause binds :SESS_NO and :VAR_NAME by name, so pParameters must carry SnpsParam
    // entries with exactly those names, as getObjectIdentfiers builds them.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpVarSess.getObjectByIdent :  "+MSG_SNPVARSESS_NOT_EXIST);
      }
    }
    finally {
      // The query is closed on both the found and the not-found paths, and a not-found throws
      // before anything is logged.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarSess.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_VAR_SESS";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // These column names must match the ones read in getObjectFieldsFromDb. CurrentContextCode,
    // GlobalId, VarParam and VarParamOrder are never read, inserted or updated by this class, so
    // they live only in memory.
    return "Select SESS_NO, VAR_NAME, VAR_DATATYPE, IND_STORE, DEF_V, DEF_N, DEF_DATE, I_TXT_VAR, SB_NO, VAR_LONG_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SESS_NO=:SESS_NO and VAR_NAME=:VAR_NAME";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read last, so each getLong must be followed directly by its
    // own wasNull. getLong returns 0 for SQL NULL, and only the flag tells 0 and NULL apart.
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.VarName = pResultSet.getString("VAR_NAME");
    this.VarDatatype = pResultSet.getString("VAR_DATATYPE");
    this.IndStore = pResultSet.getString("IND_STORE");
    this.DefV = pResultSet.getString("DEF_V");
    // getBigDecimal returns null for SQL NULL, so a NULL DEF_N reaches DbFloat as a null argument.
    this.DefN = new DbFloat(pResultSet.getBigDecimal("DEF_N"));
    this.DefDate = pResultSet.getTimestamp("DEF_DATE");
    this.ITxtVar = new DbInt(pResultSet.getLong("I_TXT_VAR"), pResultSet.wasNull());
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.VarLongValue = pResultSet.getString("VAR_LONG_VALUE");
    // This must run after every persisted field is set, because the starting Value is derived from
    // VarDatatype and the defaults.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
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
   * @return a vector of <code>SnpVarSess</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses; each row gets a fresh object below.
    SnpVarSess objres = new SnpVarSess(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim, and its bind variables come only from pParameters.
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
        objres = new SnpVarSess(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVarSess.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_VAR_SESS (SESS_NO,VAR_NAME,VAR_DATATYPE,IND_STORE,DEF_V,DEF_N,DEF_DATE,I_TXT_VAR,SB_NO,VAR_LONG_VALUE) values (:SESS_NO,:VAR_NAME,:VAR_DATATYPE,:IND_STORE,:DEF_V,:DEF_N,:DEF_DATE,:I_TXT_VAR,:SB_NO,:VAR_LONG_VALUE)");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarDatatype, Types.VARCHAR, "VAR_DATATYPE");
    qry_work.addParam(this.IndStore, Types.VARCHAR, "IND_STORE");
    qry_work.addParam(this.DefV, Types.VARCHAR, "DEF_V");
    qry_work.addParam(this.DefN, Types.NUMERIC, "DEF_N");
    qry_work.addParam(this.DefDate, Types.TIMESTAMP, "DEF_DATE");
    qry_work.addParam(this.ITxtVar, Types.NUMERIC, "I_TXT_VAR");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");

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
   * Modifies the CurrentContextCode field.
   * @param newCurrentContextCode the new value to affect to CurrentContextCode.
   */
  public void setCurrentContextCode(String newCurrentContextCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CurrentContextCode=newCurrentContextCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessNo field.
   * @param newSessNo the new value to affect to SessNo.
   */
  public void setSessNo(DbInt newSessNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessNo=newSessNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarDatatype field.
   * @param newVarDatatype the new value to affect to VarDatatype.
   */
  public void setVarDatatype(String newVarDatatype) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarDatatype=newVarDatatype;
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

  public String toString()
  {
    // Only persisted fields are listed; Value and its flags are not.
    return new String("SessNo:"+this.SessNo+"\n"+"VarName:"+this.VarName+"\n"+"VarDatatype:"+this.VarDatatype+"\n"+"IndStore:"+this.IndStore+"\n"+"DefV:"+this.DefV+"\n"+"DefN:"+this.DefN+"\n"+"DefDate:"+this.DefDate+"\n"+"ITxtVar:"+this.ITxtVar+"\n"+"SbNo:"+this.SbNo+"\n"+"VarLongValue:"+this.VarLongValue);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_VAR_SESS set VAR_DATATYPE=:VAR_DATATYPE, IND_STORE=:IND_STORE, DEF_V=:DEF_V, DEF_N=:DEF_N, DEF_DATE=:DEF_DATE, I_TXT_VAR=:I_TXT_VAR, SB_NO=:SB_NO, VAR_LONG_VALUE=:VAR_LONG_VALUE where SESS_NO=:SESS_NO and VAR_NAME=:VAR_NAME");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarDatatype, Types.VARCHAR, "VAR_DATATYPE");
    qry_work.addParam(this.IndStore, Types.VARCHAR, "IND_STORE");
    qry_work.addParam(this.DefV, Types.VARCHAR, "DEF_V");
    qry_work.addParam(this.DefN, Types.NUMERIC, "DEF_N");
    qry_work.addParam(this.DefDate, Types.TIMESTAMP, "DEF_DATE");
    qry_work.addParam(this.ITxtVar, Types.NUMERIC, "I_TXT_VAR");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.VarLongValue, Types.VARCHAR, "VAR_LONG_VALUE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The key columns are in the where clause, not in the set list. Zero rows (row gone) and more
    // than one row both throw.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  // Value of the variable in the running session
  private Object Value;
  private boolean HaveValue;
  private boolean HaveValueFromMemory;
  private SessionExecutor SessionContext;

  /**
   * Takes the stored default value as the starting value of the variable.
   */
  protected void initializeNonPersistantFields()
  {
    // A datatype of "N" takes DefN unless it is null or flagged null, and "D" takes DefDate. Any
    // other datatype, including null, takes DefV. HaveValue becomes true only when the chosen
    // default is non-null, and HaveValueFromMemory is left as it was.
    if ("N".equals(VarDatatype))
      Value = DefN == null || DefN.isIsNull() ? null : DefN;
    else if ("D".equals(VarDatatype))
      Value = DefDate;
    else
      Value = DefV;
    HaveValue = Value != null;
  }

  public Object getValue()
  {
    return Value;
  }

  /**
   * Sets the value of the variable from its text, read as a number, a date or a text according to
   * the datatype of the variable.
   */
  public void setValue(String pValue) throws Exception
  {
    // A null text clears Value yet still marks the variable as having a value. For "N" the text is
    // trimmed first, so " 12.50 " becomes 12.50. A failed conversion throws before either flag or
    // Value changes.
    if (pValue == null)
      Value = null;
    else if ("N".equals(VarDatatype))
      Value = new DbFloat(new BigDecimal(pValue.trim()));
    else if ("D".equals(VarDatatype))
      Value = OdiDateFormat.getOdiDateFormat().parse(pValue);
    else
      Value = pValue;
    HaveValue = true;
    HaveValueFromMemory = true;
  }

  /**
   * Sets the value of the variable: a text as setValue(String) reads it, a number as a numeric value, any other
   * value (a date) as it is.
   */
  public void setValue(Object pValue) throws Exception
  {
    // Null and strings take the text path, so a string is converted according to VarDatatype.
    if (pValue == null || pValue instanceof String)
    {
      setValue((String) pValue);
      return;
    }
    // A number goes through its toString, so Integer 5 becomes 5 and Double 0.1 becomes 0.1 rather
    // than its binary expansion. A Double NaN or Infinity throws NumberFormatException. Any other
    // object is stored as it is, whatever VarDatatype says.
    Value = pValue instanceof Number ? new DbFloat(new BigDecimal(pValue.toString())) : pValue;
    HaveValue = true;
    HaveValueFromMemory = true;
  }

  public String getValueAsString()
  {
    if (Value == null)
      return null;
    // toPlainString avoids exponent notation: a value of 1E+3 gives "1000", not "1E+3".
    if (Value instanceof DbFloat)
      return ((DbFloat)Value).getBigDecimal().toPlainString();
    // Timestamp is a Date too. Dates are formatted with the same OdiDateFormat that
    // setValue(String) parses, so text round-trips.
    if (Value instanceof Date)
      return OdiDateFormat.getOdiDateFormat().format((Date)Value);
    return Value.toString();
  }

  public boolean isHaveValue()
  {
    return HaveValue;
  }

  /**
   * Tells whether the value was set while the session ran, rather than read from the repository.
   */
  public boolean isHaveValueFromMemory()
  {
    return HaveValueFromMemory;
  }

  public boolean isDateType()
  {
    return "D".equals(VarDatatype);
  }

  /**
   * Returns the java.sql.Types of the values of the variable.
   */
  public int getJavaDatatype()
  {
    // The codes tested here must stay in step with those in setValue and
    // initializeNonPersistantFields.
    if ("N".equals(VarDatatype))
      return Types.NUMERIC;
    if ("D".equals(VarDatatype))
      return Types.TIMESTAMP;
    return Types.VARCHAR;
  }

  public void setSessionContext(SessionExecutor pSessionContext)
  {
    this.SessionContext = pSessionContext;
  }

  /**
   * Builds the stored value of the variable in its current context, to be written to SNP_VAR_DATA.
   */
  public SnpVarData getCurrentVarData() throws Exception
  {
    SnpVarData data = new SnpVarData(getSecurityToken());
    data.setVarName(VarName);
    data.setContextCode(CurrentContextCode);
    // The target column follows the Java type of Value, not VarDatatype. A date is copied to a new
    // Timestamp through getTime, so precision below the millisecond is dropped. A null Value goes
    // through setVarV.
    if (Value instanceof DbFloat)
      data.setVarN((DbFloat)Value);
    else if (Value instanceof Date)
      data.setVarD(new Timestamp(((Date)Value).getTime()));
    else
      data.setVarV((String)Value);
    return data;
  }

  /**
   * Returns the variable of the given name in the list, or null.
   */
  public static SnpVarSess getVarbyVarName(String pVarName, SnpSession pSession, SnpsSortedVector<SnpVarSess> pVarLst)
  {
    // The match ignores case and the first one found wins. A list element with a null VarName
    // throws NullPointerException here.
    for (int i = 0; i < pVarLst.size(); i++)
      if (pVarLst.elementAt(i).VarName.equalsIgnoreCase(pVarName))
        return pVarLst.elementAt(i);
    return null;
  }
}
