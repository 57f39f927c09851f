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
 * Persistent object backed by one row of SNP_SCEN_REPORT, identified by SCEN_NO, SCEN_RUN_NO; every field read and write goes through the security controls.
 */
public class SnpScenReport extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ScenNo;
  private DbInt ScenRunNo;
  private String AgentName;
  private String ContextCode;
  private String ErrorMessage;
  private DbInt NbDel;
  private DbInt NbErr;
  private DbInt NbIns;
  private DbInt NbRow;
  private DbInt NbUpd;
  private Timestamp SessBeg;
  private DbInt SessDur;
  private Timestamp SessEnd;
  private String SessRc;
  private String SessStatus;

  protected static final String MSG_SNPSCENREPORT_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpScenReport_does_not_e");

  //Constructors
  public SnpScenReport(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // Both parts of the composite key are needed. The bind names must match those added in
    // getDeleteParam().
    vctWork[0] = "delete from SNP_SCEN_REPORT where SCEN_NO=:SCEN_NO and SCEN_RUN_NO=:SCEN_RUN_NO";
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
    // SCEN_RUN_NO must be present along with SCEN_NO, or the delete statement has an unbound
    // variable.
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
    SnpScenReport objres = new SnpScenReport(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must supply both SCEN_NO and SCEN_RUN_NO by name. The where clause binds both.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // With both key columns bound, at most one row is expected. Only the first row is read.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // With no row for this key pair this throws, and the finally block still closes the query.
        throw new SnpsInexistantObjectException("SnpScenReport.getObjectByIdent :  "+MSG_SNPSCENREPORT_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScenReport.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SCEN_REPORT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Unlike the folder table, this select has no IND_CHANGE column, so IndChange is never loaded
    // for reports.
    return "Select SCEN_NO, SCEN_RUN_NO, AGENT_NAME, CONTEXT_CODE, ERROR_MESSAGE, NB_DEL, NB_ERR, NB_INS, NB_ROW, NB_UPD, SESS_BEG, SESS_DUR, SESS_END, SESS_RC, SESS_STATUS";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SCEN_NO=:SCEN_NO and SCEN_RUN_NO=:SCEN_RUN_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each numeric column is read with getLong and checked with wasNull() at once, because getLong
    // returns 0 for NULL. For example, a NULL NB_ERR becomes a DbInt flagged null, not an error
    // count of 0.
    this.ScenNo = new DbInt(pResultSet.getLong("SCEN_NO"), pResultSet.wasNull());
    this.ScenRunNo = new DbInt(pResultSet.getLong("SCEN_RUN_NO"), pResultSet.wasNull());
    this.AgentName = pResultSet.getString("AGENT_NAME");
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.ErrorMessage = pResultSet.getString("ERROR_MESSAGE");
    this.NbDel = new DbInt(pResultSet.getLong("NB_DEL"), pResultSet.wasNull());
    this.NbErr = new DbInt(pResultSet.getLong("NB_ERR"), pResultSet.wasNull());
    this.NbIns = new DbInt(pResultSet.getLong("NB_INS"), pResultSet.wasNull());
    this.NbRow = new DbInt(pResultSet.getLong("NB_ROW"), pResultSet.wasNull());
    this.NbUpd = new DbInt(pResultSet.getLong("NB_UPD"), pResultSet.wasNull());
    // getTimestamp returns null for SQL NULL, so timestamps need no wasNull() check.
    this.SessBeg = pResultSet.getTimestamp("SESS_BEG");
    this.SessDur = new DbInt(pResultSet.getLong("SESS_DUR"), pResultSet.wasNull());
    this.SessEnd = pResultSet.getTimestamp("SESS_END");
    this.SessRc = pResultSet.getString("SESS_RC");
    this.SessStatus = pResultSet.getString("SESS_STATUS");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Order is SCEN_NO then SCEN_RUN_NO, the same pair and names used by the where clause and the
    // delete.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    LParams[1] = new SnpsParam(this.ScenRunNo, Types.NUMERIC, "SCEN_RUN_NO");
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
   * @return a vector of <code>SnpScenReport</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpScenReport objres = new SnpScenReport(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as written and its binds must match pParameters. Null selects every
    // report row.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result yields an empty vector. A new object per row keeps each entry distinct.
      while (infoobj.next()) {
        objres = new SnpScenReport(pSecurityToken);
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
        // Each element prints every field, error message included, through toString().
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScenReport.getObjectLst:\n{0}",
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
    // Fifteen columns, key included, so ScenNo and ScenRunNo must be set before insert. No
    // validation is done here.
    qry_work.setSqlTxt("insert into SNP_SCEN_REPORT (SCEN_NO,SCEN_RUN_NO,AGENT_NAME,CONTEXT_CODE,ERROR_MESSAGE,NB_DEL,NB_ERR,NB_INS,NB_ROW,NB_UPD,SESS_BEG,SESS_DUR,SESS_END,SESS_RC,SESS_STATUS) values (:SCEN_NO,:SCEN_RUN_NO,:AGENT_NAME,:CONTEXT_CODE,:ERROR_MESSAGE,:NB_DEL,:NB_ERR,:NB_INS,:NB_ROW,:NB_UPD,:SESS_BEG,:SESS_DUR,:SESS_END,:SESS_RC,:SESS_STATUS)");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ScenRunNo, Types.NUMERIC, "SCEN_RUN_NO");
    qry_work.addParam(this.AgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.SessBeg, Types.TIMESTAMP, "SESS_BEG");
    qry_work.addParam(this.SessDur, Types.NUMERIC, "SESS_DUR");
    qry_work.addParam(this.SessEnd, Types.TIMESTAMP, "SESS_END");
    qry_work.addParam(this.SessRc, Types.VARCHAR, "SESS_RC");
    qry_work.addParam(this.SessStatus, Types.VARCHAR, "SESS_STATUS");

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
   * Modifies the AgentName field.
   * @param newAgentName the new value to affect to AgentName.
   */
  public void setAgentName(String newAgentName) throws SecurityAccessException
  {
    // The check runs before the assignment, so a refused change leaves the field untouched.
    // Setters change only memory until insertAction() or updateAction() runs.
    setterSecurityControl();
    this.AgentName=newAgentName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ContextCode field.
   * @param newContextCode the new value to affect to ContextCode.
   */
  public void setContextCode(String newContextCode) throws SecurityAccessException
  {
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
   * Modifies the NbDel field.
   * @param newNbDel the new value to affect to NbDel.
   */
  public void setNbDel(DbInt newNbDel) throws SecurityAccessException
  {
    // A DbInt flagged null is written as SQL NULL by insert and update, which is different from a
    // count of 0.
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
   * Modifies the ScenNo field.
   * @param newScenNo the new value to affect to ScenNo.
   */
  public void setScenNo(DbInt newScenNo) throws SecurityAccessException
  {
    // updateAction() and the delete match on the current ScenNo, so after a change they address
    // the row with the new key, not the one loaded.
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
    // Same rule as for ScenNo: the pair used by update and delete is whatever these fields hold at
    // that moment.
    setterSecurityControl();
    this.ScenRunNo=newScenRunNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessBeg field.
   * @param newSessBeg the new value to affect to SessBeg.
   */
  public void setSessBeg(Timestamp newSessBeg) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessBeg=newSessBeg;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessDur field.
   * @param newSessDur the new value to affect to SessDur.
   */
  public void setSessDur(DbInt newSessDur) throws SecurityAccessException
  {
    // Nothing here keeps SessDur consistent with SessBeg and SessEnd. Each is stored as given.
    setterSecurityControl();
    this.SessDur=newSessDur;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessEnd field.
   * @param newSessEnd the new value to affect to SessEnd.
   */
  public void setSessEnd(Timestamp newSessEnd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessEnd=newSessEnd;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessRc field.
   * @param newSessRc the new value to affect to SessRc.
   */
  public void setSessRc(String newSessRc) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessRc=newSessRc;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessStatus field.
   * @param newSessStatus the new value to affect to SessStatus.
   */
  public void setSessStatus(String newSessStatus) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessStatus=newSessStatus;
  }

  public String toString()
  {
    // Every field is included, error text too, and this string is what the FINER log lines print.
    return new String("ScenNo:"+this.ScenNo+"\n"+"ScenRunNo:"+this.ScenRunNo+"\n"+"AgentName:"+this.AgentName+"\n"+"ContextCode:"+this.ContextCode+"\n"+"ErrorMessage:"+this.ErrorMessage+"\n"+"NbDel:"+this.NbDel+"\n"+"NbErr:"+this.NbErr+"\n"+"NbIns:"+this.NbIns+"\n"+"NbRow:"+this.NbRow+"\n"+"NbUpd:"+this.NbUpd+"\n"+"SessBeg:"+this.SessBeg+"\n"+"SessDur:"+this.SessDur+"\n"+"SessEnd:"+this.SessEnd+"\n"+"SessRc:"+this.SessRc+"\n"+"SessStatus:"+this.SessStatus);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key columns appear only in WHERE, so this statement can never rewrite SCEN_NO or
    // SCEN_RUN_NO.
    qry_work.setSqlTxt("update SNP_SCEN_REPORT set AGENT_NAME=:AGENT_NAME, CONTEXT_CODE=:CONTEXT_CODE, ERROR_MESSAGE=:ERROR_MESSAGE, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR, NB_INS=:NB_INS, NB_ROW=:NB_ROW, NB_UPD=:NB_UPD, SESS_BEG=:SESS_BEG, SESS_DUR=:SESS_DUR, SESS_END=:SESS_END, SESS_RC=:SESS_RC, SESS_STATUS=:SESS_STATUS where SCEN_NO=:SCEN_NO and SCEN_RUN_NO=:SCEN_RUN_NO");
    // ScenNo and ScenRunNo are bound only to serve the WHERE clause.
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ScenRunNo, Types.NUMERIC, "SCEN_RUN_NO");
    qry_work.addParam(this.AgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.SessBeg, Types.TIMESTAMP, "SESS_BEG");
    qry_work.addParam(this.SessDur, Types.NUMERIC, "SESS_DUR");
    qry_work.addParam(this.SessEnd, Types.TIMESTAMP, "SESS_END");
    qry_work.addParam(this.SessRc, Types.VARCHAR, "SESS_RC");
    qry_work.addParam(this.SessStatus, Types.VARCHAR, "SESS_STATUS");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Anything but exactly one row updated throws. Zero rows means no row carries the current key
    // pair.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
