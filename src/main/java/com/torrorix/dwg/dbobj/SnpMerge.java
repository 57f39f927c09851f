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
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Merge of version control branches or tags: one row of SNP_MERGE in the master repository, identified by I_MERGE_ID.
 */
public class SnpMerge extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IMergeId;
  private String MergeName;
  private String SourceType;
  private String SourceBranchName;
  private String TargetType;
  private String TargetBranchName;
  private String MergeStatus;
  private Timestamp MergeStartTime;

  //Constructors
  public SnpMerge(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Only this SNP_MERGE row is deleted; the merge objects reached through
    // getLinkMergeMergeObject are not.
    return new String[] { "delete from SNP_MERGE where I_MERGE_ID=:I_MERGE_ID" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the bind variable :I_MERGE_ID in the delete order.
    res.addElement(new SnpsParam(this.IMergeId, Types.NUMERIC, "I_MERGE_ID"));
    return res;
  }

  /**
   * Returns the IMergeId field (column I_MERGE_ID).
   */
  public DbInt getIMergeId() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMergeId;
  }

  /**
   * Returns the MergeName field (column MERGE_NAME).
   */
  public String getMergeName() throws SecurityAccessException
  {
    getterSecurityControl();
    return MergeName;
  }

  /**
   * Returns the MergeStatus field (column MERGE_STATUS).
   */
  public String getMergeStatus() throws SecurityAccessException
  {
    getterSecurityControl();
    return MergeStatus;
  }

  /**
   * Returns the SourceBranchName field (column SOURCE_BRANCH_NAME).
   */
  public String getSourceBranchName() throws SecurityAccessException
  {
    getterSecurityControl();
    return SourceBranchName;
  }

  /**
   * Returns the SourceType field (column SOURCE_TYPE).
   */
  public String getSourceType() throws SecurityAccessException
  {
    getterSecurityControl();
    return SourceType;
  }

  /**
   * Returns the TargetBranchName field (column TARGET_BRANCH_NAME).
   */
  public String getTargetBranchName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TargetBranchName;
  }

  /**
   * Returns the TargetType field (column TARGET_TYPE).
   */
  public String getTargetType() throws SecurityAccessException
  {
    getterSecurityControl();
    return TargetType;
  }

  /**
   * Reads the object identified by the given parameters (I_MERGE_ID) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMerge objres = new SnpMerge(pSecurityToken);
    // SNP_MERGE is in the master repository, so the security connection also serves as repository
    // connection. insertAction, updateAction and removeAllMerge then write there, and
    // pRepositoryConnection is not used.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The read goes to the master repository, matching location "M".
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read; the key is expected to match at most one row.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpMerge.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Closes the query on every path, the not-found throw included.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMerge.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MERGE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Each column here must be read by name in getObjectFieldsFromDb.
    return "Select SNP_MERGE.I_MERGE_ID, SNP_MERGE.MERGE_NAME, SNP_MERGE.SOURCE_TYPE, SNP_MERGE.SOURCE_BRANCH_NAME, SNP_MERGE.TARGET_TYPE, SNP_MERGE.TARGET_BRANCH_NAME, SNP_MERGE.MERGE_STATUS, SNP_MERGE.MERGE_START_TIME";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MERGE_ID=:I_MERGE_ID";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow getLong directly, since getLong returns 0 for SQL NULL.
    this.IMergeId = new DbInt(pResultSet.getLong("I_MERGE_ID"), pResultSet.wasNull());
    this.MergeName = pResultSet.getString("MERGE_NAME");
    this.SourceType = pResultSet.getString("SOURCE_TYPE");
    this.SourceBranchName = pResultSet.getString("SOURCE_BRANCH_NAME");
    this.TargetType = pResultSet.getString("TARGET_TYPE");
    this.TargetBranchName = pResultSet.getString("TARGET_BRANCH_NAME");
    this.MergeStatus = pResultSet.getString("MERGE_STATUS");
    this.MergeStartTime = pResultSet.getTimestamp("MERGE_START_TIME");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IMergeId, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // "M" is consistent with every query here running on the security connection.
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpMerge</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpMerge objres = new SnpMerge(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // pRepositoryConnection is not used by this method.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpMerge(pSecurityToken);
        // As in getObjectByIdent, every object is bound to the master connection.
        objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMerge.getObjectLst:\n{0}",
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
    // IMergeId must be set before insert, through setIMergeId or computeNextId; the row takes
    // whatever key is held.
    qry_work.setSqlTxt("insert into SNP_MERGE (I_MERGE_ID,MERGE_NAME,SOURCE_TYPE,SOURCE_BRANCH_NAME,TARGET_TYPE,TARGET_BRANCH_NAME,MERGE_STATUS,MERGE_START_TIME) values (:I_MERGE_ID,:MERGE_NAME,:SOURCE_TYPE,:SOURCE_BRANCH_NAME,:TARGET_TYPE,:TARGET_BRANCH_NAME,:MERGE_STATUS,:MERGE_START_TIME)");
    qry_work.addParam(this.IMergeId, Types.NUMERIC, "I_MERGE_ID");
    qry_work.addParam(this.MergeName, Types.VARCHAR, "MERGE_NAME");
    qry_work.addParam(this.SourceType, Types.VARCHAR, "SOURCE_TYPE");
    qry_work.addParam(this.SourceBranchName, Types.VARCHAR, "SOURCE_BRANCH_NAME");
    qry_work.addParam(this.TargetType, Types.VARCHAR, "TARGET_TYPE");
    qry_work.addParam(this.TargetBranchName, Types.VARCHAR, "TARGET_BRANCH_NAME");
    qry_work.addParam(this.MergeStatus, Types.VARCHAR, "MERGE_STATUS");
    // The bind list must stay in step with the column list of the insert order.
    qry_work.addParam(this.MergeStartTime, Types.TIMESTAMP, "MERGE_START_TIME");
    try {
      // The row count is not checked; a failure surfaces only as an exception.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraints validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IMergeId field (column I_MERGE_ID).
   */
  public void setIMergeId(DbInt newIMergeId) throws SecurityAccessException
  {
    setterSecurityControl();
    // updateAction finds its row by IMergeId, so changing it on a read object updates another row
    // or none; none raises SnpsInconsistentStateException.
    this.IMergeId=newIMergeId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MergeName field (column MERGE_NAME).
   */
  public void setMergeName(String newMergeName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MergeName=newMergeName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MergeStartTime field (column MERGE_START_TIME).
   */
  public void setMergeStartTime(Timestamp newMergeStartTime) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MergeStartTime=newMergeStartTime;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MergeStatus field (column MERGE_STATUS).
   */
  public void setMergeStatus(String newMergeStatus) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MergeStatus=newMergeStatus;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceBranchName field (column SOURCE_BRANCH_NAME).
   */
  public void setSourceBranchName(String newSourceBranchName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceBranchName=newSourceBranchName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceType field (column SOURCE_TYPE).
   */
  public void setSourceType(String newSourceType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceType=newSourceType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the TargetBranchName field (column TARGET_BRANCH_NAME).
   */
  public void setTargetBranchName(String newTargetBranchName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TargetBranchName=newTargetBranchName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the TargetType field (column TARGET_TYPE).
   */
  public void setTargetType(String newTargetType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TargetType=newTargetType;
  }

  public String toString()
  {
    // All eight fields are printed, so the FINER logs show the whole row.
    return "IMergeId:" + this.IMergeId + "\n" + "MergeName:" + this.MergeName + "\n" + "SourceType:" + this.SourceType + "\n" + "SourceBranchName:" + this.SourceBranchName + "\n" + "TargetType:" + this.TargetType + "\n" + "TargetBranchName:" + this.TargetBranchName + "\n" + "MergeStatus:" + this.MergeStatus + "\n" + "MergeStartTime:" + this.MergeStartTime;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_MERGE_ID appears only in the where clause, so the key itself is never updated.
    qry_work.setSqlTxt("update SNP_MERGE set MERGE_NAME=:MERGE_NAME, SOURCE_TYPE=:SOURCE_TYPE, SOURCE_BRANCH_NAME=:SOURCE_BRANCH_NAME, TARGET_TYPE=:TARGET_TYPE, TARGET_BRANCH_NAME=:TARGET_BRANCH_NAME, MERGE_STATUS=:MERGE_STATUS, MERGE_START_TIME=:MERGE_START_TIME where I_MERGE_ID=:I_MERGE_ID");
    qry_work.addParam(this.IMergeId, Types.NUMERIC, "I_MERGE_ID");
    qry_work.addParam(this.MergeName, Types.VARCHAR, "MERGE_NAME");
    qry_work.addParam(this.SourceType, Types.VARCHAR, "SOURCE_TYPE");
    qry_work.addParam(this.SourceBranchName, Types.VARCHAR, "SOURCE_BRANCH_NAME");
    qry_work.addParam(this.TargetType, Types.VARCHAR, "TARGET_TYPE");
    qry_work.addParam(this.TargetBranchName, Types.VARCHAR, "TARGET_BRANCH_NAME");
    qry_work.addParam(this.MergeStatus, Types.VARCHAR, "MERGE_STATUS");
    qry_work.addParam(this.MergeStartTime, Types.TIMESTAMP, "MERGE_START_TIME");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero or several updated rows raise this, after the query is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // The id is allocated through this object's repository connection, which for a read object is
    // the master connection.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  private SnpLinkMergeMergeObject mLinkMergeMergeObject;

  /**
   * Returns the link to the objects of this merge in the master repository.
   */
  public SnpLinkMergeMergeObject getLinkMergeMergeObject()
  {
    // Created on first call and then reused for the life of this object.
    if (mLinkMergeMergeObject == null)
      mLinkMergeMergeObject = new SnpLinkMergeMergeObject(this);
    return mLinkMergeMergeObject;
  }

  /**
   * Reads the merge named pMergeName, or returns null when there is none.
   */
  public static SnpMerge getMergeByName(String pMergeName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // MERGE_NAME is matched exactly. With several matches, whichever row comes first is returned,
    // as there is no ordering.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pMergeName, Types.VARCHAR, "MERGE_NAME") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "MERGE_NAME=:MERGE_NAME");
    // No match yields null rather than an exception, so callers must test for null.
    return lst.isEmpty() ? null : (SnpMerge) lst.firstElement();
  }

  /**
   * Inserts this merge; pCheck false skips the security and constraint controls.
   */
  public void insert(boolean pCheck) throws Exception
  {
    // true goes through insert() with its controls; false calls insertAction directly, so
    // insertBeforeAction is not run on that path.
    if (pCheck) {
      insert();
    } else {
      insertAction();
      // Set only after the row is written; if insertAction throws, the state is left unchanged.
      setInitialState(STATE_POSITIONED);
    }
  }

  /**
   * Deletes all the rows of SNP_MERGE.
   */
  public void removeAllMerge() throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // There is no where clause: every SNP_MERGE row in this object's repository is deleted, not
    // just this merge, and IMergeId is ignored.
    qry_work.setSqlTxt("delete from SNP_MERGE");
    try {
      // The row count is ignored, so an empty table is not an error.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }
}
