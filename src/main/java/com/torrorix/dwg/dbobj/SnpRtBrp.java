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
 * Persistent object backed by one row of SNP_RT_BRP, identified by BRP_ID; every field read and write goes through the security controls.
 */
public class SnpRtBrp extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt BrpId;
  private String BrpEnabled;
  private DbInt BrpHitCnt;
  private DbInt BrpStopAfter;

  /**
   * This is built once when the class loads, in the JVM's default locale at that time.
   */
  protected static final String MSG_SNPRTBRP_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpRtBrp_does_not_e");

  //Constructors
  public SnpRtBrp(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_RT_BRP where BRP_ID=:BRP_ID";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the :BRP_ID placeholder in getDeleteOrders.
    res.addElement(new SnpsParam(this.BrpId, Types.NUMERIC, "BRP_ID"));
    return res;
  }

  /**
   * Returns the BrpEnabled field.
   * @return the BrpEnabled field.
   */
  public String getBrpEnabled() throws SecurityAccessException
  {
    // The security check runs before the value is returned, and its SecurityAccessException
    // reaches the caller.
    getterSecurityControl();
    return BrpEnabled;
  }

  /**
   * Returns the BrpHitCnt field.
   * @return the BrpHitCnt field.
   */
  public DbInt getBrpHitCnt() throws SecurityAccessException
  {
    getterSecurityControl();
    return BrpHitCnt;
  }

  /**
   * Returns the BrpId field.
   * @return the BrpId field.
   */
  public DbInt getBrpId() throws SecurityAccessException
  {
    getterSecurityControl();
    return BrpId;
  }

  /**
   * Returns the BrpStopAfter field.
   * @return the BrpStopAfter field.
   */
  public DbInt getBrpStopAfter() throws SecurityAccessException
  {
    getterSecurityControl();
    return BrpStopAfter;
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
    SnpRtBrp objres = new SnpRtBrp(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The :BRP_ID placeholder is filled from pParameters, so the caller's parameter must carry the
    // name BRP_ID.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read. When there is no row, SnpsInexistantObjectException
      // is raised and no object is returned.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpRtBrp.getObjectByIdent :  "+MSG_SNPRTBRP_NOT_EXIST);
      }
    }
    finally {
      // This also runs when the missing-row exception is thrown, so the query is closed on every
      // path.
      qry_work.close();
    }
    // The level check keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpRtBrp.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_RT_BRP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // The column names here must match those read in getObjectFieldsFromDb; a column left out
    // makes that read fail.
    return "Select BRP_ID, BRP_ENABLED, BRP_HIT_CNT, BRP_STOP_AFTER";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "BRP_ID=:BRP_ID";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull call reports only on the getLong just before it, so every read must stay paired
    // with its own wasNull. getLong gives 0 for a NULL column, and the DbInt keeps the null flag
    // apart from that 0.
    this.BrpId = new DbInt(pResultSet.getLong("BRP_ID"), pResultSet.wasNull());
    // No wasNull is needed here, because getString already returns null for a NULL column.
    this.BrpEnabled = pResultSet.getString("BRP_ENABLED");
    this.BrpHitCnt = new DbInt(pResultSet.getLong("BRP_HIT_CNT"), pResultSet.wasNull());
    this.BrpStopAfter = new DbInt(pResultSet.getLong("BRP_STOP_AFTER"), pResultSet.wasNull());
    // This is called only after every persistent field has been set from the row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // This is the same single key used by the where clause and by the delete, so the three must
    // change together.
    LParams[0] = new SnpsParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // This object is always in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpRtBrp</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause texts; each row below gets its own new object.
    SnpRtBrp objres = new SnpRtBrp(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause is appended as given, and its :names must match the names carried in
    // pParameters. A null clause selects every row of the table.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result gives an empty Vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpRtBrp(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpRtBrp.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_RT_BRP (BRP_ID,BRP_ENABLED,BRP_HIT_CNT,BRP_STOP_AFTER) values (:BRP_ID,:BRP_ENABLED,:BRP_HIT_CNT,:BRP_STOP_AFTER)");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.BrpEnabled, Types.VARCHAR, "BRP_ENABLED");
    qry_work.addParam(this.BrpHitCnt, Types.NUMERIC, "BRP_HIT_CNT");
    qry_work.addParam(this.BrpStopAfter, Types.NUMERIC, "BRP_STOP_AFTER");

    try {
      // The row count is not checked here, unlike in updateAction.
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
    return new String("BrpId:"+this.BrpId+"\n"+"BrpEnabled:"+this.BrpEnabled+"\n"+"BrpHitCnt:"+this.BrpHitCnt+"\n"+"BrpStopAfter:"+this.BrpStopAfter);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_RT_BRP set BRP_ENABLED=:BRP_ENABLED, BRP_HIT_CNT=:BRP_HIT_CNT, BRP_STOP_AFTER=:BRP_STOP_AFTER where BRP_ID=:BRP_ID");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.BrpEnabled, Types.VARCHAR, "BRP_ENABLED");
    qry_work.addParam(this.BrpHitCnt, Types.NUMERIC, "BRP_HIT_CNT");
    qry_work.addParam(this.BrpStopAfter, Types.NUMERIC, "BRP_STOP_AFTER");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row with this BRP_ID exists any more, and more than one means the key
    // matched several rows. Both raise, after the query has already been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
