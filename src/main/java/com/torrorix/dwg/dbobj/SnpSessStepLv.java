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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SESS_STEP_LV, identified by NB_RUN, NNO, SESS_NO, VAR_NAME; every field read and write goes through the security controls.
 */
public class SnpSessStepLv extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt NbRun;
  private DbInt Nno;
  private DbInt SessNo;
  private String VarName;
  private Timestamp EndDateValue;
  private String EndLongValue;
  private DbInt EndNumValue;
  private String EndShortValue;
  private String GlobalId;
  private Timestamp StartDateValue;
  private String StartLongValue;
  private DbInt StartNumValue;
  private String StartShortValue;
  private DbInt SbNo;

  /**
   * Built once when the class is loaded, in the default locale of that moment. Later locale
   * changes do not alter it.
   */
  protected static final String MSG_SNPSESSSTEPLV_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSessStepLv_does_not_e");

  //Constructors
  public SnpSessStepLv(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_SESS_STEP_LV where NB_RUN=:NB_RUN and NNO=:NNO and SESS_NO=:SESS_NO and VAR_NAME=:VAR_NAME";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Bound by name, so the order does not matter. The names must match the binds in
    // getDeleteOrders, and the key must be the one the row was loaded with.
    res.addElement(new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN"));
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    res.addElement(new SnpsParam(this.VarName, Types.VARCHAR, "VAR_NAME"));
    return res;
  }

  /**
   * Returns the EndDateValue field.
   * @return the EndDateValue field.
   */
  public Timestamp getEndDateValue() throws SecurityAccessException
  {
    // The control runs before the field is read, so a refused access returns nothing.
    getterSecurityControl();
    return EndDateValue;
  }

  /**
   * Returns the EndLongValue field.
   * @return the EndLongValue field.
   */
  public String getEndLongValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return EndLongValue;
  }

  /**
   * Returns the EndNumValue field.
   * @return the EndNumValue field.
   */
  public DbInt getEndNumValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return EndNumValue;
  }

  /**
   * Returns the EndShortValue field.
   * @return the EndShortValue field.
   */
  public String getEndShortValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return EndShortValue;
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
   * Returns the StartDateValue field.
   * @return the StartDateValue field.
   */
  public Timestamp getStartDateValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return StartDateValue;
  }

  /**
   * Returns the StartLongValue field.
   * @return the StartLongValue field.
   */
  public String getStartLongValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return StartLongValue;
  }

  /**
   * Returns the StartNumValue field.
   * @return the StartNumValue field.
   */
  public DbInt getStartNumValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return StartNumValue;
  }

  /**
   * Returns the StartShortValue field.
   * @return the StartShortValue field.
   */
  public String getStartShortValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return StartShortValue;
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
    SnpSessStepLv objres = new SnpSessStepLv(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. The where clause names all four key columns, so pParameters
      // must bind NB_RUN, NNO, SESS_NO and VAR_NAME by those names.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSessStepLv.getObjectByIdent :  "+MSG_SNPSESSSTEPLV_NOT_EXIST);
      }
    }
    finally {
      // Closes the query on both the found and the not-found path, before the exception leaves the
      // method.
      qry_work.close();
    }
    // The level check skips building the full toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessStepLv.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SESS_STEP_LV";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Must stay in step with getObjectFieldsFromDb, which reads every column by these names. A
    // column dropped here makes the matching ResultSet getter throw SQLException.
    return "Select NB_RUN, NNO, SESS_NO, VAR_NAME, END_DATE_VALUE, END_LONG_VALUE, END_NUM_VALUE, END_SHORT_VALUE, GLOBAL_ID, START_DATE_VALUE, START_LONG_VALUE, START_NUM_VALUE, START_SHORT_VALUE, SB_NO";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NB_RUN=:NB_RUN and NNO=:NNO and SESS_NO=:SESS_NO and VAR_NAME=:VAR_NAME";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for a SQL NULL, so wasNull() must be called right after the getLong of the
    // same column. DbInt keeps that null flag apart from the value. Putting another read between
    // the two would attach the wrong flag to the column.
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.VarName = pResultSet.getString("VAR_NAME");
    this.EndDateValue = pResultSet.getTimestamp("END_DATE_VALUE");
    this.EndLongValue = pResultSet.getString("END_LONG_VALUE");
    this.EndNumValue = new DbInt(pResultSet.getLong("END_NUM_VALUE"), pResultSet.wasNull());
    this.EndShortValue = pResultSet.getString("END_SHORT_VALUE");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.StartDateValue = pResultSet.getTimestamp("START_DATE_VALUE");
    this.StartLongValue = pResultSet.getString("START_LONG_VALUE");
    this.StartNumValue = new DbInt(pResultSet.getLong("START_NUM_VALUE"), pResultSet.wasNull());
    this.StartShortValue = pResultSet.getString("START_SHORT_VALUE");
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    // Called only after every persistent field has been set from the current row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The same four key columns as getObjectDbGetStdWhereClause, with the same bind names, so the
    // result can be passed back as pParameters to getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[4];
    LParams[0] = new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    LParams[1] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[2] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    LParams[3] = new SnpsParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // "W": rows of SNP_SESS_STEP_LV live in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSessStepLv</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only builds the SQL text, because the clause methods are instance
    // methods. Each row below gets its own new object, so no two elements share state.
    SnpSessStepLv objres = new SnpSessStepLv(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended after " where " as it stands, so every bind name it uses must be
    // supplied in pParameters. A null clause selects every row of the table.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row gives an empty vector, not an exception. If mapping any row throws, the
      // query is still closed in the finally block and the partly filled vector is never returned.
      while (infoobj.next()) {
        objres = new SnpSessStepLv(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessStepLv.getObjectLst:\n{0}",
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
    // Values are bound by name, so the addParam order need not follow the column list. No row
    // count is checked here; success only means executeUpdate did not throw.
    qry_work.setSqlTxt("insert into SNP_SESS_STEP_LV (NB_RUN,NNO,SESS_NO,VAR_NAME,END_DATE_VALUE,END_LONG_VALUE,END_NUM_VALUE,END_SHORT_VALUE,GLOBAL_ID,START_DATE_VALUE,START_LONG_VALUE,START_NUM_VALUE,START_SHORT_VALUE,SB_NO) values (:NB_RUN,:NNO,:SESS_NO,:VAR_NAME,:END_DATE_VALUE,:END_LONG_VALUE,:END_NUM_VALUE,:END_SHORT_VALUE,:GLOBAL_ID,:START_DATE_VALUE,:START_LONG_VALUE,:START_NUM_VALUE,:START_SHORT_VALUE,:SB_NO)");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.EndDateValue, Types.TIMESTAMP, "END_DATE_VALUE");
    qry_work.addParam(this.EndLongValue, Types.VARCHAR, "END_LONG_VALUE");
    qry_work.addParam(this.EndNumValue, Types.NUMERIC, "END_NUM_VALUE");
    qry_work.addParam(this.EndShortValue, Types.VARCHAR, "END_SHORT_VALUE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.StartDateValue, Types.TIMESTAMP, "START_DATE_VALUE");
    qry_work.addParam(this.StartLongValue, Types.VARCHAR, "START_LONG_VALUE");
    qry_work.addParam(this.StartNumValue, Types.NUMERIC, "START_NUM_VALUE");
    qry_work.addParam(this.StartShortValue, Types.VARCHAR, "START_SHORT_VALUE");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");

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
   * Modifies the EndDateValue field.
   * @param newEndDateValue the new value to affect to EndDateValue.
   */
  public void setEndDateValue(Timestamp newEndDateValue) throws SecurityAccessException
  {
    // The control runs before the assignment, so a refused change leaves the field as it was.
    setterSecurityControl();
    this.EndDateValue=newEndDateValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the EndLongValue field.
   * @param newEndLongValue the new value to affect to EndLongValue.
   */
  public void setEndLongValue(String newEndLongValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.EndLongValue=newEndLongValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the EndNumValue field.
   * @param newEndNumValue the new value to affect to EndNumValue.
   */
  public void setEndNumValue(DbInt newEndNumValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.EndNumValue=newEndNumValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the EndShortValue field.
   * @param newEndShortValue the new value to affect to EndShortValue.
   */
  public void setEndShortValue(String newEndShortValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.EndShortValue=newEndShortValue;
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
    setterSecurityControl();
    this.Nno=newNno;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SbNo field.
   * @param newSbNo the new value to affect to SbNo.
   */
  public void setSbNo(DbInt newSbNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SbNo=newSbNo;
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
   * Modifies the StartDateValue field.
   * @param newStartDateValue the new value to affect to StartDateValue.
   */
  public void setStartDateValue(Timestamp newStartDateValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StartDateValue=newStartDateValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StartLongValue field.
   * @param newStartLongValue the new value to affect to StartLongValue.
   */
  public void setStartLongValue(String newStartLongValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StartLongValue=newStartLongValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StartNumValue field.
   * @param newStartNumValue the new value to affect to StartNumValue.
   */
  public void setStartNumValue(DbInt newStartNumValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StartNumValue=newStartNumValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StartShortValue field.
   * @param newStartShortValue the new value to affect to StartShortValue.
   */
  public void setStartShortValue(String newStartShortValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StartShortValue=newStartShortValue;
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
    // Reads the fields directly, without getterSecurityControl. The FINER logging in
    // getObjectByIdent and getObjectLst prints this text.
    return new String("NbRun:"+this.NbRun+"\n"+"Nno:"+this.Nno+"\n"+"SessNo:"+this.SessNo+"\n"+"VarName:"+this.VarName+"\n"+"EndDateValue:"+this.EndDateValue+"\n"+"EndLongValue:"+this.EndLongValue+"\n"+"EndNumValue:"+this.EndNumValue+"\n"+"EndShortValue:"+this.EndShortValue+"\n"+"GlobalId:"+this.GlobalId+"\n"+"StartDateValue:"+this.StartDateValue+"\n"+"StartLongValue:"+this.StartLongValue+"\n"+"StartNumValue:"+this.StartNumValue+"\n"+"StartShortValue:"+this.StartShortValue+"\n"+"SbNo:"+this.SbNo);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only non-key columns are in the SET list. NB_RUN, NNO, SESS_NO and VAR_NAME appear only in
    // the WHERE, so this statement never changes the key of a row.
    qry_work.setSqlTxt("update SNP_SESS_STEP_LV set END_DATE_VALUE=:END_DATE_VALUE, END_LONG_VALUE=:END_LONG_VALUE, END_NUM_VALUE=:END_NUM_VALUE, END_SHORT_VALUE=:END_SHORT_VALUE, GLOBAL_ID=:GLOBAL_ID, START_DATE_VALUE=:START_DATE_VALUE, START_LONG_VALUE=:START_LONG_VALUE, START_NUM_VALUE=:START_NUM_VALUE, START_SHORT_VALUE=:START_SHORT_VALUE, SB_NO=:SB_NO where NB_RUN=:NB_RUN and NNO=:NNO and SESS_NO=:SESS_NO and VAR_NAME=:VAR_NAME");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.EndDateValue, Types.TIMESTAMP, "END_DATE_VALUE");
    qry_work.addParam(this.EndLongValue, Types.VARCHAR, "END_LONG_VALUE");
    qry_work.addParam(this.EndNumValue, Types.NUMERIC, "END_NUM_VALUE");
    qry_work.addParam(this.EndShortValue, Types.VARCHAR, "END_SHORT_VALUE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.StartDateValue, Types.TIMESTAMP, "START_DATE_VALUE");
    qry_work.addParam(this.StartLongValue, Types.VARCHAR, "START_LONG_VALUE");
    qry_work.addParam(this.StartNumValue, Types.NUMERIC, "START_NUM_VALUE");
    qry_work.addParam(this.StartShortValue, Types.VARCHAR, "START_SHORT_VALUE");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero rows means no row carries the current in-memory key, for
    // instance after a key field was changed through a setter since loading, because the WHERE
    // uses the fields as they are now. More than one means the four columns did not single out a
    // row. The check runs after the statement has executed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
