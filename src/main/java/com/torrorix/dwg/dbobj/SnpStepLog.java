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
 * Persistent object backed by one row of SNP_STEP_LOG, identified by NB_RUN, NNO, SESS_NO; every field read and write goes through the security controls.
 */
public class SnpStepLog extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt NbRun;
  private DbInt Nno;
  private DbInt SessNo;
  private String ErrorMessage;
  private DbInt ExecutionOrder;
  private String IndValueTrack;
  private String IsCleanedUp;
  private DbInt NbDel;
  private DbInt NbErr;
  private DbInt NbIns;
  private DbInt NbRow;
  private DbInt NbUpd;
  private DbInt SbNo;
  private Timestamp StepBeg;
  private DbInt StepDur;
  private Timestamp StepEnd;
  private String StepRc;
  private String StepStatus;

  /**
   * The message is built once, when the class loads, using the JVM default locale at that moment.
   * Later locale changes do not affect it.
   */
  protected static final String MSG_SNPSTEPLOG_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpStepLog_does_not_e");

  //Constructors
  public SnpStepLog(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // There is one statement, keyed on the same three columns as getObjectDbGetStdWhereClause.
    vctWork[0] = "delete from SNP_STEP_LOG where NB_RUN=:NB_RUN and NNO=:NNO and SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The bind names must match :NB_RUN, :NNO and :SESS_NO in the statement returned by
    // getDeleteOrders.
    res.addElement(new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN"));
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the ErrorMessage field.
   * @return the ErrorMessage field.
   */
  public String getErrorMessage() throws SecurityAccessException
  {
    getterSecurityControl();
    return ErrorMessage;
  }

  /**
   * Returns the ExecutionOrder field.
   * @return the ExecutionOrder field.
   */
  public DbInt getExecutionOrder() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExecutionOrder;
  }

  /**
   * Returns the NbDel field.
   * @return the NbDel field.
   */
  public DbInt getNbDel() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbDel;
  }

  /**
   * Returns the NbErr field.
   * @return the NbErr field.
   */
  public DbInt getNbErr() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbErr;
  }

  /**
   * Returns the NbIns field.
   * @return the NbIns field.
   */
  public DbInt getNbIns() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbIns;
  }

  /**
   * Returns the NbRow field.
   * @return the NbRow field.
   */
  public DbInt getNbRow() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRow;
  }

  /**
   * Returns the NbRun field.
   * @return the NbRun field.
   */
  public DbInt getNbRun() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRun;
  }

  /**
   * Returns the NbUpd field.
   * @return the NbUpd field.
   */
  public DbInt getNbUpd() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbUpd;
  }

  /**
   * Returns the Nno field.
   * @return the Nno field.
   */
  public DbInt getNno() throws SecurityAccessException
  {
    getterSecurityControl();
    return Nno;
  }

  /**
   * Returns the SbNo field.
   * @return the SbNo field.
   */
  public DbInt getSbNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return SbNo;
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
   * Returns the StepBeg field.
   * @return the StepBeg field.
   */
  public Timestamp getStepBeg() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepBeg;
  }

  /**
   * Returns the StepDur field.
   * @return the StepDur field.
   */
  public DbInt getStepDur() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepDur;
  }

  /**
   * Returns the StepEnd field.
   * @return the StepEnd field.
   */
  public Timestamp getStepEnd() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepEnd;
  }

  /**
   * Returns the StepRc field.
   * @return the StepRc field.
   */
  public String getStepRc() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepRc;
  }

  /**
   * Returns the StepStatus field.
   * @return the StepStatus field.
   */
  public String getStepStatus() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepStatus;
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
    SnpStepLog objres = new SnpStepLog(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must supply NB_RUN, NNO and SESS_NO, the named binds used by
    // getObjectDbGetStdWhereClause.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. NB_RUN, NNO and SESS_NO together identify the row, so at most
      // one is expected.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The state becomes positioned only after every field has been loaded from the row.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // The finally block still closes the query when this is thrown.
        throw new SnpsInexistantObjectException("SnpStepLog.getObjectByIdent :  "+MSG_SNPSTEPLOG_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpStepLog.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_STEP_LOG";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // The column list must stay aligned with getObjectFieldsFromDb, which reads every one of these
    // columns by name.
    return "Select NB_RUN, NNO, SESS_NO, ERROR_MESSAGE, EXECUTION_ORDER, IND_VALUE_TRACK, IS_CLEANED_UP, NB_DEL, NB_ERR, NB_INS, NB_ROW, NB_UPD, SB_NO, STEP_BEG, STEP_DUR, STEP_END, STEP_RC, STEP_STATUS";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    // These named binds are filled by the parameters given to getObjectByIdent.
    return "NB_RUN=:NB_RUN and NNO=:NNO and SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for SQL NULL, so wasNull must be called right after the getLong of the
    // same column to keep null apart from 0. Moving any read between the two would attach the
    // wrong null flag.
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.ErrorMessage = pResultSet.getString("ERROR_MESSAGE");
    this.ExecutionOrder = new DbInt(pResultSet.getLong("EXECUTION_ORDER"), pResultSet.wasNull());
    this.IndValueTrack = pResultSet.getString("IND_VALUE_TRACK");
    this.IsCleanedUp = pResultSet.getString("IS_CLEANED_UP");
    this.NbDel = new DbInt(pResultSet.getLong("NB_DEL"), pResultSet.wasNull());
    this.NbErr = new DbInt(pResultSet.getLong("NB_ERR"), pResultSet.wasNull());
    this.NbIns = new DbInt(pResultSet.getLong("NB_INS"), pResultSet.wasNull());
    this.NbRow = new DbInt(pResultSet.getLong("NB_ROW"), pResultSet.wasNull());
    this.NbUpd = new DbInt(pResultSet.getLong("NB_UPD"), pResultSet.wasNull());
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.StepBeg = pResultSet.getTimestamp("STEP_BEG");
    this.StepDur = new DbInt(pResultSet.getLong("STEP_DUR"), pResultSet.wasNull());
    this.StepEnd = pResultSet.getTimestamp("STEP_END");
    this.StepRc = pResultSet.getString("STEP_RC");
    this.StepStatus = pResultSet.getString("STEP_STATUS");
    // This runs after all persistent fields are set, so the non-persistent fields can be derived
    // from loaded values.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[3];
    // Three parameters are returned, in the same key order as the where clause: NB_RUN, NNO,
    // SESS_NO.
    LParams[0] = new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    LParams[1] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[2] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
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
   * @return a vector of <code>SnpStepLog</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance is used only to build the clause strings. Each row below gets its own new
    // object, so the vector never holds the same instance twice.
    SnpStepLog objres = new SnpStepLog(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim after " where ", so its named binds must match the names
    // in pParameters. A null clause selects every row of SNP_STEP_LOG.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, which only works when the where clause has no binds.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // A query with no rows yields an empty vector rather than an exception, unlike
      // getObjectByIdent.
      while (infoobj.next()) {
        objres = new SnpStepLog(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpStepLog.getObjectLst:\n{0}",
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
    // All 18 columns are written, including the three key columns. The insert statement's row
    // count is not checked.
    qry_work.setSqlTxt("insert into SNP_STEP_LOG (NB_RUN,NNO,SESS_NO,ERROR_MESSAGE,EXECUTION_ORDER,IND_VALUE_TRACK,IS_CLEANED_UP,NB_DEL,NB_ERR,NB_INS,NB_ROW,NB_UPD,SB_NO,STEP_BEG,STEP_DUR,STEP_END,STEP_RC,STEP_STATUS) values (:NB_RUN,:NNO,:SESS_NO,:ERROR_MESSAGE,:EXECUTION_ORDER,:IND_VALUE_TRACK,:IS_CLEANED_UP,:NB_DEL,:NB_ERR,:NB_INS,:NB_ROW,:NB_UPD,:SB_NO,:STEP_BEG,:STEP_DUR,:STEP_END,:STEP_RC,:STEP_STATUS)");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExecutionOrder, Types.NUMERIC, "EXECUTION_ORDER");
    qry_work.addParam(this.IndValueTrack, Types.VARCHAR, "IND_VALUE_TRACK");
    qry_work.addParam(this.IsCleanedUp, Types.VARCHAR, "IS_CLEANED_UP");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.StepBeg, Types.TIMESTAMP, "STEP_BEG");
    // StepDur is bound as NUMERIC and holds whole seconds, as set through setStepDur(DbFloat).
    qry_work.addParam(this.StepDur, Types.NUMERIC, "STEP_DUR");
    qry_work.addParam(this.StepEnd, Types.TIMESTAMP, "STEP_END");
    qry_work.addParam(this.StepRc, Types.VARCHAR, "STEP_RC");
    qry_work.addParam(this.StepStatus, Types.VARCHAR, "STEP_STATUS");

    try {
      // The query is closed in the finally block whether or not the insert succeeds.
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
   * Modifies the ErrorMessage field.
   * @param newErrorMessage the new value to affect to ErrorMessage.
   */
  public void setErrorMessage(String newErrorMessage) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ErrorMessage=newErrorMessage;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ExecutionOrder field.
   * @param newExecutionOrder the new value to affect to ExecutionOrder.
   */
  public void setExecutionOrder(DbInt newExecutionOrder) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ExecutionOrder=newExecutionOrder;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndValueTrack field.
   * @param newIndValueTrack the new value to affect to IndValueTrack.
   */
  public void setIndValueTrack(String newIndValueTrack) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndValueTrack=newIndValueTrack;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IsCleanedUp field.
   * @param newIsCleanedUp the new value to affect to IsCleanedUp.
   */
  public void setIsCleanedUp(String newIsCleanedUp) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IsCleanedUp=newIsCleanedUp;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbDel field.
   * @param newNbDel the new value to affect to NbDel.
   */
  public void setNbDel(DbInt newNbDel) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbDel=newNbDel;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbErr field.
   * @param newNbErr the new value to affect to NbErr.
   */
  public void setNbErr(DbInt newNbErr) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbErr=newNbErr;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbIns field.
   * @param newNbIns the new value to affect to NbIns.
   */
  public void setNbIns(DbInt newNbIns) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbIns=newNbIns;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbRow field.
   * @param newNbRow the new value to affect to NbRow.
   */
  public void setNbRow(DbInt newNbRow) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbRow=newNbRow;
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
   * Modifies the NbUpd field.
   * @param newNbUpd the new value to affect to NbUpd.
   */
  public void setNbUpd(DbInt newNbUpd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbUpd=newNbUpd;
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
   * Modifies the StepBeg field.
   * @param newStepBeg the new value to affect to StepBeg.
   */
  public void setStepBeg(Timestamp newStepBeg) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepBeg=newStepBeg;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StepDur field.
   * @param newStepDur the new value to affect to StepDur.
   */
  public void setStepDur(DbInt newStepDur) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepDur=newStepDur;
  }

  /**
   * Modifies the StepDur field from a duration in seconds; the column keeps whole seconds.
   * @param newStepDur the new value to affect to StepDur.
   */
  public void setStepDur(DbFloat newStepDur) throws SecurityAccessException
  {
    // A null argument and an argument holding SQL NULL both give a null DbInt. Otherwise the
    // fraction is dropped by BigDecimal.longValue, which truncates toward zero: 12.9 becomes 12,
    // and -0.5 becomes 0. The call goes through setStepDur(DbInt), so the setter security control
    // still applies.
    setStepDur(newStepDur == null || newStepDur.isIsNull() ? new DbInt() : new DbInt(newStepDur.getBigDecimal().longValue()));
  }

  /**
   * Takes the step message (ERROR_MESSAGE) written to the repository row while the step ran, by a task, when
   * this object holds none, so that saving the step log does not erase it.
   */
  public void reloadITxtStepMessIfChanged() throws SQLException
  {
    // The reload happens only when no message is held. An empty string is not null, so it is kept
    // and the stored value is not read.
    if (ErrorMessage != null)
      return;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
    qry_work.setSqlTxt("select ERROR_MESSAGE from SNP_STEP_LOG where NB_RUN=:NB_RUN and NNO=:NNO and SESS_NO=:SESS_NO");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    try {
      ResultSet rs = qry_work.executeQuery();
      // When no row matches the key, ErrorMessage stays null. The field is assigned directly,
      // without setterSecurityControl.
      if (rs.next())
        this.ErrorMessage = rs.getString(1);
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Returns the package step id of this step log. SNP_STEP_LOG keeps no such column (a step log is identified by
   * its session, NNO and run), so the value is always null.
   */
  public DbInt getIStep() throws SecurityAccessException
  {
    // The security check still runs first, so this getter fails like the others when access is
    // denied.
    getterSecurityControl();
    return new DbInt();
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StepEnd field.
   * @param newStepEnd the new value to affect to StepEnd.
   */
  public void setStepEnd(Timestamp newStepEnd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepEnd=newStepEnd;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StepRc field.
   * @param newStepRc the new value to affect to StepRc.
   */
  public void setStepRc(String newStepRc) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepRc=newStepRc;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StepStatus field.
   * @param newStepStatus the new value to affect to StepStatus.
   */
  public void setStepStatus(String newStepStatus) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepStatus=newStepStatus;
  }

  public String toString()
  {
    // The fields are read directly, without getterSecurityControl. A null String field prints as
    // "null".
    return new String("NbRun:"+this.NbRun+"\n"+"Nno:"+this.Nno+"\n"+"SessNo:"+this.SessNo+"\n"+"ErrorMessage:"+this.ErrorMessage+"\n"+"ExecutionOrder:"+this.ExecutionOrder+"\n"+"IndValueTrack:"+this.IndValueTrack+"\n"+"IsCleanedUp:"+this.IsCleanedUp+"\n"+"NbDel:"+this.NbDel+"\n"+"NbErr:"+this.NbErr+"\n"+"NbIns:"+this.NbIns+"\n"+"NbRow:"+this.NbRow+"\n"+"NbUpd:"+this.NbUpd+"\n"+"SbNo:"+this.SbNo+"\n"+"StepBeg:"+this.StepBeg+"\n"+"StepDur:"+this.StepDur+"\n"+"StepEnd:"+this.StepEnd+"\n"+"StepRc:"+this.StepRc+"\n"+"StepStatus:"+this.StepStatus);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    // When executeUpdate throws, the exception propagates after the close, and the row-count check
    // below is never reached.
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // NB_RUN, NNO and SESS_NO appear only in the where clause. Changing them through the setters
    // after the row was read makes this statement aim at the row with the new key rather than
    // rewrite the key.
    qry_work.setSqlTxt("update SNP_STEP_LOG set ERROR_MESSAGE=:ERROR_MESSAGE, EXECUTION_ORDER=:EXECUTION_ORDER, IND_VALUE_TRACK=:IND_VALUE_TRACK, IS_CLEANED_UP=:IS_CLEANED_UP, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR, NB_INS=:NB_INS, NB_ROW=:NB_ROW, NB_UPD=:NB_UPD, SB_NO=:SB_NO, STEP_BEG=:STEP_BEG, STEP_DUR=:STEP_DUR, STEP_END=:STEP_END, STEP_RC=:STEP_RC, STEP_STATUS=:STEP_STATUS where NB_RUN=:NB_RUN and NNO=:NNO and SESS_NO=:SESS_NO");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExecutionOrder, Types.NUMERIC, "EXECUTION_ORDER");
    qry_work.addParam(this.IndValueTrack, Types.VARCHAR, "IND_VALUE_TRACK");
    qry_work.addParam(this.IsCleanedUp, Types.VARCHAR, "IS_CLEANED_UP");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.StepBeg, Types.TIMESTAMP, "STEP_BEG");
    qry_work.addParam(this.StepDur, Types.NUMERIC, "STEP_DUR");
    qry_work.addParam(this.StepEnd, Types.TIMESTAMP, "STEP_END");
    qry_work.addParam(this.StepRc, Types.VARCHAR, "STEP_RC");
    qry_work.addParam(this.StepStatus, Types.VARCHAR, "STEP_STATUS");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The update must touch exactly one row. Zero rows (the row is gone or the key no longer
    // matches) or several rows raise SnpsInconsistentStateException, but only after the query has
    // been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkStepLogSessTaskLog;

  /**
   * Returns the link to the children SnpSessTaskLog of this object (SnpSessTaskLog rows where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN).
   */
  public DwgLink getLinkStepLogSessTaskLog()
  {
    // The link is built on the first call and the same instance is returned afterwards.
    if (mLinkStepLogSessTaskLog == null)
      mLinkStepLogSessTaskLog = new DwgToChildLink(this) {
        // The anonymous class reads SessNo, Nno and NbRun from this object each time the list is
        // retrieved, not when the link is created. Key values set later are therefore the ones
        // used.
        protected Vector retrieveInstanceLst() throws Exception {
          // The bind names SESS_NO, NNO and NB_RUN in the parameter array must match the named
          // binds in the where clause passed alongside.
          return SnpSessTaskLog.getObjectLst(new SnpsParam[] { new SnpsParam(SessNo, Types.NUMERIC, "SESS_NO"), new SnpsParam(Nno, Types.NUMERIC, "NNO"), new SnpsParam(NbRun, Types.NUMERIC, "NB_RUN") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN");
        }
      };
    return mLinkStepLogSessTaskLog;
  }

  /**
   * Returns the I_OBJECTS number of the SnpStepLog class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so moving or renaming the class changes
    // which SNP_OBJECT entry is found.
    return SnpObject.getIObjectsOfClass(SnpStepLog.class.getName());
  }
}
