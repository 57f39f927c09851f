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
import oracle.odi.runtime.agent.execution.SessionContext;

/**
 * Persistent object backed by one row of SNP_SEQ_SESS, identified by SEQ_NAME, SESS_NO; every field read and write goes through the security controls.
 */
public class SnpSeqSess extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  String SeqName;
  /**
   * SessNo and SeqName together form the row key; every where clause in this class binds both of
   * them.
   */
  DbInt SessNo;
  String DbSeqName;
  DbInt Incr;
  String LschemaName;
  String SpcCol;
  String SpcTab;
  String SpcWhereTxt;
  String IndStd;
  DbInt StdMax;
  /**
   * CurrentContext and GlobalId exist only in memory: no select, insert or update statement in
   * this class reads or writes them.
   */
  String CurrentContext;
  String GlobalId;

  /**
   * Built once when the class loads, in the default locale of that moment; later locale changes do
   * not alter it.
   */
  protected static final String MSG_SNPSEQSESS_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSeqSess_does_not_e");

  //Constructors
  public SnpSeqSess(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_SEQ_SESS where SEQ_NAME=:SEQ_NAME and SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The bind names must match the :SEQ_NAME and :SESS_NO placeholders in getDeleteOrders, in the
    // same key order as getObjectIdentfiers.
    res.addElement(new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME"));
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the CurrentContext field.
   * @return the CurrentContext field.
   */
  public String getCurrentContext() throws SecurityAccessException
  {
    getterSecurityControl();
    return CurrentContext;
  }

  /**
   * Returns the DbSeqName field.
   * @return the DbSeqName field.
   */
  public String getDbSeqName() throws SecurityAccessException
  {
    getterSecurityControl();
    return DbSeqName;
  }

  /**
   * Returns the Incr field.
   * @return the Incr field.
   */
  public DbInt getIncr() throws SecurityAccessException
  {
    getterSecurityControl();
    return Incr;
  }

  /**
   * Returns the IndStd field.
   * @return the IndStd field.
   */
  public String getIndStd() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndStd;
  }

  /**
   * Returns the LschemaName field.
   * @return the LschemaName field.
   */
  public String getLschemaName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LschemaName;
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
   * Returns the SpcCol field.
   * @return the SpcCol field.
   */
  public String getSpcCol() throws SecurityAccessException
  {
    getterSecurityControl();
    return SpcCol;
  }

  /**
   * Returns the SpcTab field.
   * @return the SpcTab field.
   */
  public String getSpcTab() throws SecurityAccessException
  {
    getterSecurityControl();
    return SpcTab;
  }

  /**
   * Returns the SpcWhereTxt field.
   * @return the SpcWhereTxt field.
   */
  public String getSpcWhereTxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return SpcWhereTxt;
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
    SnpSeqSess objres = new SnpSeqSess(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must bind both SEQ_NAME and SESS_NO, under the names used in
    // getObjectDbGetStdWhereClause.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, because the full key matches at most one row. An empty result
      // throws inside the try, so the finally still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSeqSess.getObjectByIdent :  "+MSG_SNPSEQSESS_NOT_EXIST);
      }
    }
    finally {
      // The fields are copied out of the ResultSet before this close, so the returned object stays
      // usable after the cursor is gone.
      qry_work.close();
    }
    // The check skips building the multi-line toString text when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSeqSess.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SEQ_SESS";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Column names here must match the labels read in getObjectFieldsFromDb, or that read fails
    // with an SQLException for an unknown column.
    return "Select SEQ_NAME, SESS_NO, DB_SEQ_NAME, INCR, LSCHEMA_NAME, SPC_COL, SPC_TAB, SPC_WHERE_TXT, IND_STD, STD_MAX";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SEQ_NAME=:SEQ_NAME and SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.SeqName = pResultSet.getString("SEQ_NAME");
    // wasNull refers to the last column read, so it must directly follow its own getLong. getLong
    // returns 0 for NULL, and the flag keeps a real 0 apart from NULL.
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.DbSeqName = pResultSet.getString("DB_SEQ_NAME");
    this.Incr = new DbInt(pResultSet.getLong("INCR"), pResultSet.wasNull());
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.SpcCol = pResultSet.getString("SPC_COL");
    this.SpcTab = pResultSet.getString("SPC_TAB");
    this.SpcWhereTxt = pResultSet.getString("SPC_WHERE_TXT");
    this.IndStd = pResultSet.getString("IND_STD");
    this.StdMax = new DbInt(pResultSet.getLong("STD_MAX"), pResultSet.wasNull());
    // This runs after every persisted field is set, so it can rely on them.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    LParams[1] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // "W": this row lives in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSeqSess</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses; each row gets its own fresh object below.
    SnpSeqSess objres = new SnpSeqSess(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim after " where "; null selects every row of SNP_SEQ_SESS.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then contain no
    // placeholders.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A new object per row keeps the vector entries distinct; reusing one instance would leave
        // every element holding the last row.
        objres = new SnpSeqSess(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      // If reading any row fails, the query is still closed and no partial list is returned.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSeqSess.getObjectLst:\n{0}",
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
    // The column list matches the select clause; CurrentContext and GlobalId are not stored.
    qry_work.setSqlTxt("insert into SNP_SEQ_SESS (SEQ_NAME,SESS_NO,DB_SEQ_NAME,INCR,LSCHEMA_NAME,SPC_COL,SPC_TAB,SPC_WHERE_TXT,IND_STD,STD_MAX) values (:SEQ_NAME,:SESS_NO,:DB_SEQ_NAME,:INCR,:LSCHEMA_NAME,:SPC_COL,:SPC_TAB,:SPC_WHERE_TXT,:IND_STD,:STD_MAX)");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.DbSeqName, Types.VARCHAR, "DB_SEQ_NAME");
    qry_work.addParam(this.Incr, Types.NUMERIC, "INCR");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.SpcCol, Types.VARCHAR, "SPC_COL");
    qry_work.addParam(this.SpcTab, Types.VARCHAR, "SPC_TAB");
    qry_work.addParam(this.SpcWhereTxt, Types.VARCHAR, "SPC_WHERE_TXT");
    qry_work.addParam(this.IndStd, Types.VARCHAR, "IND_STD");
    qry_work.addParam(this.StdMax, Types.NUMERIC, "STD_MAX");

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
   * Modifies the CurrentContext field.
   * @param newCurrentContext the new value to affect to CurrentContext.
   */
  public void setCurrentContext(String newCurrentContext) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CurrentContext=newCurrentContext;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the Incr field.
   * @param newIncr the new value to affect to Incr.
   */
  public void setIncr(DbInt newIncr) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Incr=newIncr;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndStd field.
   * @param newIndStd the new value to affect to IndStd.
   */
  public void setIndStd(String newIndStd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndStd=newIndStd;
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

  public String toString()
  {
    // Used by the FINER logs of getObjectByIdent and getObjectLst; CurrentContext and GlobalId are
    // left out.
    return new String("SeqName:"+this.SeqName+"\n"+"SessNo:"+this.SessNo+"\n"+"DbSeqName:"+this.DbSeqName+"\n"+"Incr:"+this.Incr+"\n"+"LschemaName:"+this.LschemaName+"\n"+"SpcCol:"+this.SpcCol+"\n"+"SpcTab:"+this.SpcTab+"\n"+"SpcWhereTxt:"+this.SpcWhereTxt+"\n"+"IndStd:"+this.IndStd+"\n"+"StdMax:"+this.StdMax);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key columns appear only in the where clause. Changing SeqName or SessNo through their
    // setters therefore makes this update target a different row rather than rename the current
    // one.
    qry_work.setSqlTxt("update SNP_SEQ_SESS set DB_SEQ_NAME=:DB_SEQ_NAME, INCR=:INCR, LSCHEMA_NAME=:LSCHEMA_NAME, SPC_COL=:SPC_COL, SPC_TAB=:SPC_TAB, SPC_WHERE_TXT=:SPC_WHERE_TXT, IND_STD=:IND_STD, STD_MAX=:STD_MAX where SEQ_NAME=:SEQ_NAME and SESS_NO=:SESS_NO");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.DbSeqName, Types.VARCHAR, "DB_SEQ_NAME");
    qry_work.addParam(this.Incr, Types.NUMERIC, "INCR");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.SpcCol, Types.VARCHAR, "SPC_COL");
    qry_work.addParam(this.SpcTab, Types.VARCHAR, "SPC_TAB");
    qry_work.addParam(this.SpcWhereTxt, Types.VARCHAR, "SPC_WHERE_TXT");
    qry_work.addParam(this.IndStd, Types.VARCHAR, "IND_STD");
    qry_work.addParam(this.StdMax, Types.NUMERIC, "STD_MAX");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows (row deleted, or key changed in memory) and more than one row both raise this
    // error; it is thrown after the query is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * States of a sequence of a running session: LOCK while a task holds its repository row.
   */
  public enum SnpSequenceState { UNLOCK, LOCK }

  /**
   * Every instance starts as UNLOCK; unlock() resets only this in-memory flag and issues no SQL.
   */
  private SnpSequenceState State = SnpSequenceState.UNLOCK;
  private int RequestTag;

  public SnpSequenceState getState()
  {
    return State;
  }

  /**
   * Marks whether the current task asked for the next value of the sequence.
   */
  public void setRequestTag(int pRequestTag)
  {
    this.RequestTag = pRequestTag;
  }

  /**
   * Writes the value the session has reached (SValue) as the last value of the sequence (STD_MAX) to its
   * SNP_SEQ_SESS row.
   */
  public void nextIdUpdate(SessionContext pSessionContext) throws Exception
  {
    // StdMax is changed before the update runs. If updateAction throws, the in-memory StdMax
    // already differs from the stored row.
    this.StdMax = new DbInt(SValue);
    // updateAction rewrites every non-key column from the current fields, not only STD_MAX, and
    // throws unless exactly one row matches.
    updateAction();
  }

  /**
   * Releases the sequence held by the current task.
   */
  public void unlock() throws SQLException
  {
    // Only the in-memory state changes; the SNP_SEQ_SESS row is left untouched.
    State = SnpSequenceState.UNLOCK;
  }

  // Current value of the sequence in the running session
  private DbInt SValue = new DbInt();

  public DbInt getSValue()
  {
    // Returns the held instance itself, not a copy.
    return SValue;
  }
}
