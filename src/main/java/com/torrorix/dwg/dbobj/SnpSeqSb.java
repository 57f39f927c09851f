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
 * Persistent object backed by one row of SNP_SEQ_SB, identified by SB_NO, SEQ_NAME; every field read and write goes through the security controls.
 */
public class SnpSeqSb extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  DbInt SbNo;
  String SeqName;
  String DbSeqName;
  String GlobalId;
  DbInt Incr;
  String IndStd;
  String LschemaName;
  String SpcCol;
  String SpcTab;
  String SpcWhereTxt;
  DbInt StdMax;

  protected static final String MSG_SNPSEQSB_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSeqSb_does_not_e");

  //Constructors
  public SnpSeqSb(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the GlobalId field.
   * @return the GlobalId field.
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The security check runs before the field is read, so a refused caller gets
    // SecurityAccessException instead of the value.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SEQ_SB where SB_NO=:SB_NO and SEQ_NAME=:SEQ_NAME";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // SB_NO is bound as NUMERIC and SEQ_NAME as VARCHAR. The names must match the placeholders in
    // getDeleteOrders.
    res.addElement(new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO"));
    res.addElement(new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME"));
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
    SnpSeqSb objres = new SnpSeqSb(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used, since both key columns are bound. No row raises
      // SnpsInexistantObjectException, and the query is still closed in finally.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSeqSb.getObjectByIdent :  "+MSG_SNPSEQSB_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the eleven-field toString() text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSeqSb.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SEQ_SB";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SB_NO, SEQ_NAME, DB_SEQ_NAME, GLOBAL_ID, INCR, IND_STD, LSCHEMA_NAME, SPC_COL, SPC_TAB, SPC_WHERE_TXT, STD_MAX";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SB_NO=:SB_NO and SEQ_NAME=:SEQ_NAME";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() reports on the column read last, so each numeric read is followed directly by its
    // own check. Without it, a NULL SB_NO, INCR or STD_MAX would come back as 0, because getLong
    // returns 0 for SQL NULL.
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.SeqName = pResultSet.getString("SEQ_NAME");
    this.DbSeqName = pResultSet.getString("DB_SEQ_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.Incr = new DbInt(pResultSet.getLong("INCR"), pResultSet.wasNull());
    this.IndStd = pResultSet.getString("IND_STD");
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.SpcCol = pResultSet.getString("SPC_COL");
    this.SpcTab = pResultSet.getString("SPC_TAB");
    this.SpcWhereTxt = pResultSet.getString("SPC_WHERE_TXT");
    this.StdMax = new DbInt(pResultSet.getLong("STD_MAX"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[2];
    // These names and types match getObjectDbGetStdWhereClause, so this array can be passed
    // straight to getObjectByIdent.
    LParams[0] = new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO");
    LParams[1] = new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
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
   * @return a vector of <code>SnpSeqSb</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only provides the clause strings. Each row gets its own object below, and an
    // empty result returns an empty vector.
    SnpSeqSb objres = new SnpSeqSb(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as it stands after " where ", and null reads the whole table. Its
    // placeholders must be covered by pParameters, which may be null only when there are none.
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
        objres = new SnpSeqSb(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSeqSb.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_SEQ_SB (SB_NO,SEQ_NAME,DB_SEQ_NAME,GLOBAL_ID,INCR,IND_STD,LSCHEMA_NAME,SPC_COL,SPC_TAB,SPC_WHERE_TXT,STD_MAX) values (:SB_NO,:SEQ_NAME,:DB_SEQ_NAME,:GLOBAL_ID,:INCR,:IND_STD,:LSCHEMA_NAME,:SPC_COL,:SPC_TAB,:SPC_WHERE_TXT,:STD_MAX)");
    // Each parameter is bound by its placeholder name, so every name added here must appear in the
    // statement text above.
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.DbSeqName, Types.VARCHAR, "DB_SEQ_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Incr, Types.NUMERIC, "INCR");
    qry_work.addParam(this.IndStd, Types.VARCHAR, "IND_STD");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.SpcCol, Types.VARCHAR, "SPC_COL");
    qry_work.addParam(this.SpcTab, Types.VARCHAR, "SPC_TAB");
    qry_work.addParam(this.SpcWhereTxt, Types.VARCHAR, "SPC_WHERE_TXT");
    qry_work.addParam(this.StdMax, Types.NUMERIC, "STD_MAX");

    try {
      // The row count is not checked on insert. A rejected insert surfaces only as the exception
      // from executeUpdate, and the query is closed in either case.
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
    return new String("SbNo:"+this.SbNo+"\n"+"SeqName:"+this.SeqName+"\n"+"DbSeqName:"+this.DbSeqName+"\n"+"GlobalId:"+this.GlobalId+"\n"+"Incr:"+this.Incr+"\n"+"IndStd:"+this.IndStd+"\n"+"LschemaName:"+this.LschemaName+"\n"+"SpcCol:"+this.SpcCol+"\n"+"SpcTab:"+this.SpcTab+"\n"+"SpcWhereTxt:"+this.SpcWhereTxt+"\n"+"StdMax:"+this.StdMax);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is overwritten with the object's current value, null values included.
    // SB_NO and SEQ_NAME only select the row, so changing them here leads to a different row, or
    // to none.
    qry_work.setSqlTxt("update SNP_SEQ_SB set DB_SEQ_NAME=:DB_SEQ_NAME, GLOBAL_ID=:GLOBAL_ID, INCR=:INCR, IND_STD=:IND_STD, LSCHEMA_NAME=:LSCHEMA_NAME, SPC_COL=:SPC_COL, SPC_TAB=:SPC_TAB, SPC_WHERE_TXT=:SPC_WHERE_TXT, STD_MAX=:STD_MAX where SB_NO=:SB_NO and SEQ_NAME=:SEQ_NAME");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.DbSeqName, Types.VARCHAR, "DB_SEQ_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Incr, Types.NUMERIC, "INCR");
    qry_work.addParam(this.IndStd, Types.VARCHAR, "IND_STD");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.SpcCol, Types.VARCHAR, "SPC_COL");
    qry_work.addParam(this.SpcTab, Types.VARCHAR, "SPC_TAB");
    qry_work.addParam(this.SpcWhereTxt, Types.VARCHAR, "SPC_WHERE_TXT");
    qry_work.addParam(this.StdMax, Types.NUMERIC, "STD_MAX");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row has the current SB_NO and SEQ_NAME. More than one row means the key
    // does not single out one row. In both cases the object no longer matches the table.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
