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
 * Persistent object backed by one row of SNP_SESS_TASK_LS, identified by NB_RUN, NNO, SCEN_TASK_NO, SEQ_NAME, SESS_NO; every field read and write goes through the security controls.
 */
public class SnpSessTaskLs extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt NbRun;
  private DbInt Nno;
  private DbInt ScenTaskNo;
  private String SeqName;
  private DbInt SessNo;
  /**
   * Non-key columns: updateAction rewrites only these four, while the five fields above form the
   * key that finds the row.
   */
  private DbInt EndValue;
  private String GlobalId;
  private DbInt StartValue;
  private DbInt SbNo;

  /**
   * Resolved once, when the class loads, with the JVM default locale, so a later locale change
   * does not alter the text.
   */
  protected static final String MSG_SNPSESSTASKLS_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSessTaskLs_does_not_e");

  //Constructors
  public SnpSessTaskLs(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // One statement keyed by all five key columns; its :NAME placeholders must match the names
    // bound by getDeleteParam.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SESS_TASK_LS where NB_RUN=:NB_RUN and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SEQ_NAME=:SEQ_NAME and SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    // Same five names and types as the where clause of getDeleteOrders and getObjectIdentfiers; an
    // entry missing or renamed here leaves a placeholder unbound.
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN"));
    res.addElement(new SnpsParam(this.Nno, Types.NUMERIC, "NNO"));
    res.addElement(new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO"));
    res.addElement(new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME"));
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the EndValue field.
   * @return the EndValue field.
   */
  public DbInt getEndValue() throws SecurityAccessException
  {
    // The security check runs first, so a denied read throws SecurityAccessException and the field
    // is never returned.
    getterSecurityControl();
    return EndValue;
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
   * Returns the SeqName field.
   * @return the SeqName field.
   */
  public String getSeqName() throws SecurityAccessException
  {
    getterSecurityControl();
    return SeqName;
  }

  /**
   * Returns the StartValue field.
   * @return the StartValue field.
   */
  public DbInt getStartValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return StartValue;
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
    // pParameters must bind all five key names of getObjectDbGetStdWhereClause.
    SnpSessTaskLs objres = new SnpSessTaskLs(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read; any further row is ignored.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // No row: SnpsInexistantObjectException is thrown after the finally has closed the query,
        // and the half-built object is dropped.
        throw new SnpsInexistantObjectException("SnpSessTaskLs.getObjectByIdent :  "+MSG_SNPSESSTASKLS_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the full toString text when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessTaskLs.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SESS_TASK_LS";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select NB_RUN, NNO, SCEN_TASK_NO, SEQ_NAME, SESS_NO, END_VALUE, GLOBAL_ID, START_VALUE, SB_NO";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "NB_RUN=:NB_RUN and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SEQ_NAME=:SEQ_NAME and SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read just before it, so each getLong must be followed at once
    // by its own wasNull. getLong gives 0 for SQL NULL, and only the flag tells the two apart.
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.Nno = new DbInt(pResultSet.getLong("NNO"), pResultSet.wasNull());
    this.ScenTaskNo = new DbInt(pResultSet.getLong("SCEN_TASK_NO"), pResultSet.wasNull());
    // getString already returns null for SQL NULL, so strings need no flag.
    this.SeqName = pResultSet.getString("SEQ_NAME");
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.EndValue = new DbInt(pResultSet.getLong("END_VALUE"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.StartValue = new DbInt(pResultSet.getLong("START_VALUE"), pResultSet.wasNull());
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    // Runs after every column is set, so it sees the values just read.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Order and names match getObjectDbGetStdWhereClause, so this array can be passed back to
    // getObjectByIdent to read the same row.
    SnpsParam[] LParams = new SnpsParam[5];
    LParams[0] = new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    LParams[1] = new SnpsParam(this.Nno, Types.NUMERIC, "NNO");
    LParams[2] = new SnpsParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    LParams[3] = new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    LParams[4] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // W: the table lives in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSessTaskLs</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    // This first instance only supplies the SQL clauses; each row gets a fresh object below.
    Vector vctres = new Vector();
    SnpSessTaskLs objres = new SnpSessTaskLs(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause goes into the SQL text as given, without the word where; null selects every row
    // of the table. Values are meant to come through pParameters by :NAME.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null pParameters nothing is bound, so the where clause must then hold no placeholder.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A new object per row; reusing one would fill the vector with a single instance holding
        // the last row.
        objres = new SnpSessTaskLs(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSessTaskLs.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    // An empty vector, never null, when no row matches.
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // All nine columns are written, key included. The caller runs this inside its transaction, and
    // no row count is checked here.
    qry_work.setSqlTxt("insert into SNP_SESS_TASK_LS (NB_RUN,NNO,SCEN_TASK_NO,SEQ_NAME,SESS_NO,END_VALUE,GLOBAL_ID,START_VALUE,SB_NO) values (:NB_RUN,:NNO,:SCEN_TASK_NO,:SEQ_NAME,:SESS_NO,:END_VALUE,:GLOBAL_ID,:START_VALUE,:SB_NO)");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.EndValue, Types.NUMERIC, "END_VALUE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.StartValue, Types.NUMERIC, "START_VALUE");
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
   * Modifies the EndValue field.
   * @param newEndValue the new value to affect to EndValue.
   */
  public void setEndValue(DbInt newEndValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.EndValue=newEndValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbRun field.
   * @param newNbRun the new value to affect to NbRun.
   */
  public void setNbRun(DbInt newNbRun) throws SecurityAccessException
  {
    setterSecurityControl();
    // Changing a key field of a row already read makes updateAction look for the new key; with no
    // such row it changes nothing and throws.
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
   * Modifies the ScenTaskNo field.
   * @param newScenTaskNo the new value to affect to ScenTaskNo.
   */
  public void setScenTaskNo(DbInt newScenTaskNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ScenTaskNo=newScenTaskNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SeqName field.
   * @param newSeqName the new value to affect to SeqName.
   */
  public void setSeqName(String newSeqName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SeqName=newSeqName;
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
   * Modifies the StartValue field.
   * @param newStartValue the new value to affect to StartValue.
   */
  public void setStartValue(DbInt newStartValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StartValue=newStartValue;
  }

  public String toString()
  {
    // Reads the fields directly, without getterSecurityControl; this is the text logged at FINER
    // by getObjectByIdent and getObjectLst.
    return new String("NbRun:"+this.NbRun+"\n"+"Nno:"+this.Nno+"\n"+"ScenTaskNo:"+this.ScenTaskNo+"\n"+"SeqName:"+this.SeqName+"\n"+"SessNo:"+this.SessNo+"\n"+"EndValue:"+this.EndValue+"\n"+"GlobalId:"+this.GlobalId+"\n"+"StartValue:"+this.StartValue+"\n"+"SbNo:"+this.SbNo);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only the four non-key columns are set; the five key fields decide which row changes.
    qry_work.setSqlTxt("update SNP_SESS_TASK_LS set END_VALUE=:END_VALUE, GLOBAL_ID=:GLOBAL_ID, START_VALUE=:START_VALUE, SB_NO=:SB_NO where NB_RUN=:NB_RUN and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO and SEQ_NAME=:SEQ_NAME and SESS_NO=:SESS_NO");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.Nno, Types.NUMERIC, "NNO");
    qry_work.addParam(this.ScenTaskNo, Types.NUMERIC, "SCEN_TASK_NO");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.EndValue, Types.NUMERIC, "END_VALUE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.StartValue, Types.NUMERIC, "START_VALUE");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. 0 means the row is gone or its key was changed locally, and
    // more than 1 means the key matched several rows. Nothing is undone here; that is left to the
    // caller's transaction.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
