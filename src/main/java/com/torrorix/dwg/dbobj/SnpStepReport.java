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
 * Persistent object backed by one row of SNP_STEP_REPORT, identified by NB_RUN, NNO, SCEN_NO, SCEN_RUN_NO; every field read and write goes through the security controls.
 */
public class SnpStepReport extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt NbRun;
  private DbInt Nno;
  private DbInt ScenNo;
  private DbInt ScenRunNo;
  private String FContextCode;
  private String StepName;
  private String ContextCode;
  private String ErrorMessage;
  private DbInt ExecutionOrder;
  private String LschemaName;
  private String ModCode;
  private DbInt NbDel;
  private DbInt NbErr;
  private DbInt NbIns;
  private DbInt NbRow;
  private DbInt NbUpd;
  private String ResName;
  private Timestamp StepBeg;
  private DbInt StepDur;
  private Timestamp StepEnd;
  private String StepRc;
  private String StepStatus;
  private String TableName;

  /**
   * Built once when the class loads, using the default locale at that moment; a later change of
   * the default locale does not alter this text.
   */
  protected static final String MSG_SNPSTEPREPORT_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpStepReport_does_not_e");

  //Constructors
  public SnpStepReport(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_STEP_REPORT where NB_RUN=:NB_RUN and NNO=:NNO and SCEN_NO=:SCEN_NO and SCEN_RUN_NO=:SCEN_RUN_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN"));
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO"));
    res.addElement(new SnpsParam(this.ScenRunNo, Types.NUMERIC, "SCEN_RUN_NO"));
    return res;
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
    // pParameters must bind NB_RUN, NNO, SCEN_NO and SCEN_RUN_NO, the names used in
    // getObjectDbGetStdWhereClause. The array from getObjectIdentfiers has exactly these.
    SnpStepReport objres = new SnpStepReport(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    // The query is closed in the finally block, so it is released both after a hit and when the
    // missing-row exception is thrown.
    try {
      // Only the first row is read, because the four-column key is expected to match at most one
      // row.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpStepReport.getObjectByIdent :  "+MSG_SNPSTEPREPORT_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString, which concatenates all 23 fields, from running unless FINER
    // logging is enabled.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpStepReport.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_STEP_REPORT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // This column list must stay in step with getObjectFieldsFromDb, which reads each column by
    // name. Dropping a column here makes that read fail.
    return "Select NB_RUN, NNO, SCEN_NO, SCEN_RUN_NO, F_CONTEXT_CODE, STEP_NAME, CONTEXT_CODE, ERROR_MESSAGE, EXECUTION_ORDER, LSCHEMA_NAME, MOD_CODE, NB_DEL, NB_ERR, NB_INS, NB_ROW, NB_UPD, RES_NAME, STEP_BEG, STEP_DUR, STEP_END, STEP_RC, STEP_STATUS, TABLE_NAME";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    // These bind names must match the SnpsParam names in getObjectIdentfiers and getDeleteParam.
    return "NB_RUN=:NB_RUN and NNO=:NNO and SCEN_NO=:SCEN_NO and SCEN_RUN_NO=:SCEN_RUN_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull call must come straight after the getLong for its own column. Java evaluates
    // arguments left to right, so wasNull reports on the value just read. getLong yields 0 for SQL
    // NULL, so only the flag tells a stored 0 from NULL.
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.ScenNo = new DbInt(pResultSet.getLong("SCEN_NO"), pResultSet.wasNull());
    this.ScenRunNo = new DbInt(pResultSet.getLong("SCEN_RUN_NO"), pResultSet.wasNull());
    // Strings and timestamps come back as Java null for SQL NULL, so they need no separate flag.
    this.FContextCode = pResultSet.getString("F_CONTEXT_CODE");
    this.StepName = pResultSet.getString("STEP_NAME");
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.ErrorMessage = pResultSet.getString("ERROR_MESSAGE");
    this.ExecutionOrder = new DbInt(pResultSet.getLong("EXECUTION_ORDER"), pResultSet.wasNull());
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.ModCode = pResultSet.getString("MOD_CODE");
    this.NbDel = new DbInt(pResultSet.getLong("NB_DEL"), pResultSet.wasNull());
    this.NbErr = new DbInt(pResultSet.getLong("NB_ERR"), pResultSet.wasNull());
    this.NbIns = new DbInt(pResultSet.getLong("NB_INS"), pResultSet.wasNull());
    this.NbRow = new DbInt(pResultSet.getLong("NB_ROW"), pResultSet.wasNull());
    this.NbUpd = new DbInt(pResultSet.getLong("NB_UPD"), pResultSet.wasNull());
    this.ResName = pResultSet.getString("RES_NAME");
    this.StepBeg = pResultSet.getTimestamp("STEP_BEG");
    this.StepDur = new DbInt(pResultSet.getLong("STEP_DUR"), pResultSet.wasNull());
    this.StepEnd = pResultSet.getTimestamp("STEP_END");
    this.StepRc = pResultSet.getString("STEP_RC");
    this.StepStatus = pResultSet.getString("STEP_STATUS");
    this.TableName = pResultSet.getString("TABLE_NAME");
    // This is called only after every column has been copied into the fields.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The names and order match the where clause, so this array can be passed directly to
    // getObjectByIdent as pParameters.
    SnpsParam[] LParams = new SnpsParam[4];
    LParams[0] = new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    LParams[1] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[2] = new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    LParams[3] = new SnpsParam(this.ScenRunNo, Types.NUMERIC, "SCEN_RUN_NO");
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
   * @return a vector of <code>SnpStepReport</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    // This first instance only supplies the SQL clauses. Each row gets its own fresh object in the
    // loop below.
    Vector vctres = new Vector();
    SnpStepReport objres = new SnpStepReport(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim after "where", so any bind names it uses must be supplied
    // in pParameters. A null clause selects every row of SNP_STEP_REPORT.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // When no row matches, the result is an empty Vector, not an exception.
      while (infoobj.next()) {
        // A new object is created for each row, so the Vector never holds the same instance twice.
        objres = new SnpStepReport(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpStepReport.getObjectLst:\n{0}",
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
    // Every column is written, including the four key columns. Each bind name in this statement
    // needs a matching addParam below.
    qry_work.setSqlTxt("insert into SNP_STEP_REPORT (NB_RUN,NNO,SCEN_NO,SCEN_RUN_NO,F_CONTEXT_CODE,STEP_NAME,CONTEXT_CODE,ERROR_MESSAGE,EXECUTION_ORDER,LSCHEMA_NAME,MOD_CODE,NB_DEL,NB_ERR,NB_INS,NB_ROW,NB_UPD,RES_NAME,STEP_BEG,STEP_DUR,STEP_END,STEP_RC,STEP_STATUS,TABLE_NAME) values (:NB_RUN,:NNO,:SCEN_NO,:SCEN_RUN_NO,:F_CONTEXT_CODE,:STEP_NAME,:CONTEXT_CODE,:ERROR_MESSAGE,:EXECUTION_ORDER,:LSCHEMA_NAME,:MOD_CODE,:NB_DEL,:NB_ERR,:NB_INS,:NB_ROW,:NB_UPD,:RES_NAME,:STEP_BEG,:STEP_DUR,:STEP_END,:STEP_RC,:STEP_STATUS,:TABLE_NAME)");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ScenRunNo, Types.NUMERIC, "SCEN_RUN_NO");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExecutionOrder, Types.NUMERIC, "EXECUTION_ORDER");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.StepBeg, Types.TIMESTAMP, "STEP_BEG");
    qry_work.addParam(this.StepDur, Types.NUMERIC, "STEP_DUR");
    qry_work.addParam(this.StepEnd, Types.TIMESTAMP, "STEP_END");
    qry_work.addParam(this.StepRc, Types.VARCHAR, "STEP_RC");
    qry_work.addParam(this.StepStatus, Types.VARCHAR, "STEP_STATUS");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");

    // There is no row-count check here. A rejected insert, such as one with a duplicate key,
    // surfaces as an exception from executeUpdate, and the query is still closed.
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
   * Modifies the ContextCode field.
   * @param newContextCode the new value to affect to ContextCode.
   */
  public void setContextCode(String newContextCode) throws SecurityAccessException
  {
    // The security check runs before the assignment, so a refused caller leaves the field
    // unchanged. The same holds for every setter below.
    setterSecurityControl();
    this.ContextCode=newContextCode;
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
   * Modifies the FContextCode field.
   * @param newFContextCode the new value to affect to FContextCode.
   */
  public void setFContextCode(String newFContextCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.FContextCode=newFContextCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LschemaName field.
   * @param newLschemaName the new value to affect to LschemaName.
   */
  public void setLschemaName(String newLschemaName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LschemaName=newLschemaName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ModCode field.
   * @param newModCode the new value to affect to ModCode.
   */
  public void setModCode(String newModCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ModCode=newModCode;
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
    // NbRun is part of the key. Changing it on a positioned object makes the next updateAction
    // look for a row with the new key.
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
   * Modifies the ResName field.
   * @param newResName the new value to affect to ResName.
   */
  public void setResName(String newResName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ResName=newResName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ScenNo field.
   * @param newScenNo the new value to affect to ScenNo.
   */
  public void setScenNo(DbInt newScenNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ScenNo=newScenNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ScenRunNo field.
   * @param newScenRunNo the new value to affect to ScenRunNo.
   */
  public void setScenRunNo(DbInt newScenRunNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ScenRunNo=newScenRunNo;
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
   * Accepts the package step id of the step. SNP_STEP_REPORT keeps no such column, so the value is not stored.
   * @param newIStep the package step id.
   */
  public void setIStep(DbInt newIStep) throws SecurityAccessException
  {
    // The security check still runs, so a caller without write rights fails here even though
    // nothing is stored.
    setterSecurityControl();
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
   * Modifies the StepName field.
   * @param newStepName the new value to affect to StepName.
   */
  public void setStepName(String newStepName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StepName=newStepName;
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

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TableName field.
   * @param newTableName the new value to affect to TableName.
   */
  public void setTableName(String newTableName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TableName=newTableName;
  }

  public String toString()
  {
    return new String("NbRun:"+this.NbRun+"\n"+"Nno:"+this.Nno+"\n"+"ScenNo:"+this.ScenNo+"\n"+"ScenRunNo:"+this.ScenRunNo+"\n"+"FContextCode:"+this.FContextCode+"\n"+"StepName:"+this.StepName+"\n"+"ContextCode:"+this.ContextCode+"\n"+"ErrorMessage:"+this.ErrorMessage+"\n"+"ExecutionOrder:"+this.ExecutionOrder+"\n"+"LschemaName:"+this.LschemaName+"\n"+"ModCode:"+this.ModCode+"\n"+"NbDel:"+this.NbDel+"\n"+"NbErr:"+this.NbErr+"\n"+"NbIns:"+this.NbIns+"\n"+"NbRow:"+this.NbRow+"\n"+"NbUpd:"+this.NbUpd+"\n"+"ResName:"+this.ResName+"\n"+"StepBeg:"+this.StepBeg+"\n"+"StepDur:"+this.StepDur+"\n"+"StepEnd:"+this.StepEnd+"\n"+"StepRc:"+this.StepRc+"\n"+"StepStatus:"+this.StepStatus+"\n"+"TableName:"+this.TableName);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Key columns appear only in the where clause, so an update never rewrites the key of a row.
    qry_work.setSqlTxt("update SNP_STEP_REPORT set F_CONTEXT_CODE=:F_CONTEXT_CODE, STEP_NAME=:STEP_NAME, CONTEXT_CODE=:CONTEXT_CODE, ERROR_MESSAGE=:ERROR_MESSAGE, EXECUTION_ORDER=:EXECUTION_ORDER, LSCHEMA_NAME=:LSCHEMA_NAME, MOD_CODE=:MOD_CODE, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR, NB_INS=:NB_INS, NB_ROW=:NB_ROW, NB_UPD=:NB_UPD, RES_NAME=:RES_NAME, STEP_BEG=:STEP_BEG, STEP_DUR=:STEP_DUR, STEP_END=:STEP_END, STEP_RC=:STEP_RC, STEP_STATUS=:STEP_STATUS, TABLE_NAME=:TABLE_NAME where NB_RUN=:NB_RUN and NNO=:NNO and SCEN_NO=:SCEN_NO and SCEN_RUN_NO=:SCEN_RUN_NO");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ScenRunNo, Types.NUMERIC, "SCEN_RUN_NO");
    qry_work.addParam(this.FContextCode, Types.VARCHAR, "F_CONTEXT_CODE");
    qry_work.addParam(this.StepName, Types.VARCHAR, "STEP_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExecutionOrder, Types.NUMERIC, "EXECUTION_ORDER");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.StepBeg, Types.TIMESTAMP, "STEP_BEG");
    qry_work.addParam(this.StepDur, Types.NUMERIC, "STEP_DUR");
    qry_work.addParam(this.StepEnd, Types.TIMESTAMP, "STEP_END");
    qry_work.addParam(this.StepRc, Types.VARCHAR, "STEP_RC");
    qry_work.addParam(this.StepStatus, Types.VARCHAR, "STEP_STATUS");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row carries the current key, for example because it was deleted or a key
    // setter changed a key field. This check runs only after the query has been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
