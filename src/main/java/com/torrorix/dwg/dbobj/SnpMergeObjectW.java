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
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Object taking part in a merge of version control branches: one row of SNP_MERGE_OBJECT_W in the work repository,
 * identified by I_MERGE_OBJ_ID.
 */
public class SnpMergeObjectW extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, IMergeObject {
  // Fields
  private DbInt IMergeObjId;
  private String MergeName;
  private String GlobalId;
  private String InstanceGuid;
  private DbInt IInstance;
  private DbInt IObjects;
  private DbInt ParentIInstance;
  private DbInt ParentIObjects;
  private String InstanceFqn;
  private String MergeStatus;
  private String MergeAction;
  private String ConflictInd;
  private DbInt ChildConflictCnt;
  private String MergeIssue;
  private String SourceCntrolVersionFrom;
  private String SrcCntrolVersFromPath;
  private String SourceControlVersionTo;
  private String SrcCntrolVersToPath;
  private String ObjectSubType;
  private String UserAssignedToMerge;

  //Constructors
  public SnpMergeObjectW(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // The superclass constructor can throw SecurityAccessException, so no object exists if it is
    // refused.
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // One order, which deletes one row by its key.
    return new String[] { "delete from SNP_MERGE_OBJECT_W where I_MERGE_OBJ_ID=:I_MERGE_OBJ_ID" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the :I_MERGE_OBJ_ID bind of getDeleteOrders.
    res.addElement(new SnpsParam(this.IMergeObjId, Types.NUMERIC, "I_MERGE_OBJ_ID"));
    return res;
  }

  /**
   * Returns the ChildConflictCnt field (column CHILD_CONFLICT_CNT).
   */
  public DbInt getChildConflictCnt() throws SecurityAccessException
  {
    // The control comes before the read, so a refused call returns nothing. The other getters
    // follow the same order.
    getterSecurityControl();
    return ChildConflictCnt;
  }

  /**
   * Returns the ConflictInd field (column CONFLICT_IND).
   */
  public String getConflictInd() throws SecurityAccessException
  {
    getterSecurityControl();
    return ConflictInd;
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IInstance field (column I_INSTANCE).
   */
  public DbInt getIInstance() throws SecurityAccessException
  {
    getterSecurityControl();
    return IInstance;
  }

  /**
   * Returns the IObjects field (column I_OBJECTS).
   */
  public DbInt getIObjects() throws SecurityAccessException
  {
    getterSecurityControl();
    return IObjects;
  }

  /**
   * Returns the InstanceFqn field (column INSTANCE_FQN).
   */
  public String getInstanceFqn() throws SecurityAccessException
  {
    getterSecurityControl();
    return InstanceFqn;
  }

  /**
   * Returns the MergeAction field (column MERGE_ACTION).
   */
  public String getMergeAction() throws SecurityAccessException
  {
    getterSecurityControl();
    return MergeAction;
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
   * Returns the ObjectSubType field (column OBJECT_SUB_TYPE).
   */
  public String getObjectSubType() throws SecurityAccessException
  {
    getterSecurityControl();
    return ObjectSubType;
  }

  /**
   * Returns the ParentIObjects field (column PARENT_I_OBJECTS).
   */
  public DbInt getParentIObjects() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParentIObjects;
  }

  /**
   * Returns the SourceCntrolVersionFrom field (column SOURCE_CNTROL_VERSION_FROM).
   */
  public String getSourceCntrolVersionFrom() throws SecurityAccessException
  {
    getterSecurityControl();
    return SourceCntrolVersionFrom;
  }

  /**
   * Returns the SourceControlVersionTo field (column SOURCE_CONTROL_VERSION_TO).
   */
  public String getSourceControlVersionTo() throws SecurityAccessException
  {
    getterSecurityControl();
    return SourceControlVersionTo;
  }

  /**
   * Returns the SrcCntrolVersFromPath field (column SRC_CNTROL_VERS_FROM_PATH).
   */
  public String getSrcCntrolVersFromPath() throws SecurityAccessException
  {
    getterSecurityControl();
    return SrcCntrolVersFromPath;
  }

  /**
   * Returns the SrcCntrolVersToPath field (column SRC_CNTROL_VERS_TO_PATH).
   */
  public String getSrcCntrolVersToPath() throws SecurityAccessException
  {
    getterSecurityControl();
    return SrcCntrolVersToPath;
  }

  /**
   * Returns the UserAssignedToMerge field (column USER_ASSIGNED_TO_MERGE).
   */
  public String getUserAssignedToMerge() throws SecurityAccessException
  {
    getterSecurityControl();
    return UserAssignedToMerge;
  }

  /**
   * Reads the object identified by the given parameters (I_MERGE_OBJ_ID) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMergeObjectW objres = new SnpMergeObjectW(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause holds the single bind :I_MERGE_OBJ_ID, so pParameters must carry that key.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, since I_MERGE_OBJ_ID identifies one row. No row throws instead
      // of returning an empty object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpMergeObjectW.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed on both the found and the not-found path. The fields were already
      // copied, so the object stays usable afterwards.
      qry_work.close();
    }
    // The check keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMergeObjectW.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    // This must name the same table as getStaticTableName and the SQL orders of this class.
    return "SNP_MERGE_OBJECT_W";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // The column names here must match those read in getObjectFieldsFromDb, or the read fails.
    return "Select SNP_MERGE_OBJECT_W.I_MERGE_OBJ_ID, SNP_MERGE_OBJECT_W.MERGE_NAME, SNP_MERGE_OBJECT_W.GLOBAL_ID, SNP_MERGE_OBJECT_W.INSTANCE_GUID, SNP_MERGE_OBJECT_W.I_INSTANCE, SNP_MERGE_OBJECT_W.I_OBJECTS, SNP_MERGE_OBJECT_W.PARENT_I_INSTANCE, SNP_MERGE_OBJECT_W.PARENT_I_OBJECTS, SNP_MERGE_OBJECT_W.INSTANCE_FQN, SNP_MERGE_OBJECT_W.MERGE_STATUS, SNP_MERGE_OBJECT_W.MERGE_ACTION, SNP_MERGE_OBJECT_W.CONFLICT_IND, SNP_MERGE_OBJECT_W.CHILD_CONFLICT_CNT, SNP_MERGE_OBJECT_W.MERGE_ISSUE, SNP_MERGE_OBJECT_W.SOURCE_CNTROL_VERSION_FROM, SNP_MERGE_OBJECT_W.SRC_CNTROL_VERS_FROM_PATH, SNP_MERGE_OBJECT_W.SOURCE_CONTROL_VERSION_TO, SNP_MERGE_OBJECT_W.SRC_CNTROL_VERS_TO_PATH, SNP_MERGE_OBJECT_W.OBJECT_SUB_TYPE, SNP_MERGE_OBJECT_W.USER_ASSIGNED_TO_MERGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MERGE_OBJ_ID=:I_MERGE_OBJ_ID";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for SQL NULL, so wasNull must be called right after the getLong of the
    // same column. Reading another column between the two would give the DbInt the wrong null
    // flag. The same pairing holds for every DbInt column below.
    this.IMergeObjId = new DbInt(pResultSet.getLong("I_MERGE_OBJ_ID"), pResultSet.wasNull());
    this.MergeName = pResultSet.getString("MERGE_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.InstanceGuid = pResultSet.getString("INSTANCE_GUID");
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    this.IObjects = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.ParentIInstance = new DbInt(pResultSet.getLong("PARENT_I_INSTANCE"), pResultSet.wasNull());
    this.ParentIObjects = new DbInt(pResultSet.getLong("PARENT_I_OBJECTS"), pResultSet.wasNull());
    this.InstanceFqn = pResultSet.getString("INSTANCE_FQN");
    this.MergeStatus = pResultSet.getString("MERGE_STATUS");
    this.MergeAction = pResultSet.getString("MERGE_ACTION");
    this.ConflictInd = pResultSet.getString("CONFLICT_IND");
    this.ChildConflictCnt = new DbInt(pResultSet.getLong("CHILD_CONFLICT_CNT"), pResultSet.wasNull());
    this.MergeIssue = pResultSet.getString("MERGE_ISSUE");
    this.SourceCntrolVersionFrom = pResultSet.getString("SOURCE_CNTROL_VERSION_FROM");
    this.SrcCntrolVersFromPath = pResultSet.getString("SRC_CNTROL_VERS_FROM_PATH");
    this.SourceControlVersionTo = pResultSet.getString("SOURCE_CONTROL_VERSION_TO");
    this.SrcCntrolVersToPath = pResultSet.getString("SRC_CNTROL_VERS_TO_PATH");
    this.ObjectSubType = pResultSet.getString("OBJECT_SUB_TYPE");
    this.UserAssignedToMerge = pResultSet.getString("USER_ASSIGNED_TO_MERGE");
    // This runs only after all twenty columns are copied into the fields.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // The parameter is unnamed, unlike in getDeleteParam, so it is matched by position.
    LParams[0] = new SnpsParam(this.IMergeObjId, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // getRepositoryObject compares this value with "M" to choose the connection.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpMergeObjectW</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // Built before the loop only to reach the clause methods, which are instance methods. It is
    // never added to the result and is replaced for each row. Its constructor can throw
    // SecurityAccessException even when the query would return no row.
    SnpMergeObjectW objres = new SnpMergeObjectW(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended to the SQL text as is. Values belong in pParameters as named binds,
    // as every caller in this class does.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null pParameters nothing is bound, so the where clause must then hold no bind
    // variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // Each row gets its own object, sharing the two connections given to this method.
        objres = new SnpMergeObjectW(pSecurityToken);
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
    // Same guard as in getObjectByIdent. The string covers every object of the list.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMergeObjectW.getObjectLst:\n{0}",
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
    // The key column is written from IMergeObjId and is not generated here, so the key must be set
    // first, for example from computeNextId.
    qry_work.setSqlTxt("insert into SNP_MERGE_OBJECT_W (I_MERGE_OBJ_ID,MERGE_NAME,GLOBAL_ID,INSTANCE_GUID,I_INSTANCE,I_OBJECTS,PARENT_I_INSTANCE,PARENT_I_OBJECTS,INSTANCE_FQN,MERGE_STATUS,MERGE_ACTION,CONFLICT_IND,CHILD_CONFLICT_CNT,MERGE_ISSUE,SOURCE_CNTROL_VERSION_FROM,SRC_CNTROL_VERS_FROM_PATH,SOURCE_CONTROL_VERSION_TO,SRC_CNTROL_VERS_TO_PATH,OBJECT_SUB_TYPE,USER_ASSIGNED_TO_MERGE) values (:I_MERGE_OBJ_ID,:MERGE_NAME,:GLOBAL_ID,:INSTANCE_GUID,:I_INSTANCE,:I_OBJECTS,:PARENT_I_INSTANCE,:PARENT_I_OBJECTS,:INSTANCE_FQN,:MERGE_STATUS,:MERGE_ACTION,:CONFLICT_IND,:CHILD_CONFLICT_CNT,:MERGE_ISSUE,:SOURCE_CNTROL_VERSION_FROM,:SRC_CNTROL_VERS_FROM_PATH,:SOURCE_CONTROL_VERSION_TO,:SRC_CNTROL_VERS_TO_PATH,:OBJECT_SUB_TYPE,:USER_ASSIGNED_TO_MERGE)");
    // Each name given here matches a bind of the same name in the insert statement.
    qry_work.addParam(this.IMergeObjId, Types.NUMERIC, "I_MERGE_OBJ_ID");
    qry_work.addParam(this.MergeName, Types.VARCHAR, "MERGE_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.InstanceGuid, Types.VARCHAR, "INSTANCE_GUID");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.ParentIInstance, Types.NUMERIC, "PARENT_I_INSTANCE");
    qry_work.addParam(this.ParentIObjects, Types.NUMERIC, "PARENT_I_OBJECTS");
    qry_work.addParam(this.InstanceFqn, Types.VARCHAR, "INSTANCE_FQN");
    qry_work.addParam(this.MergeStatus, Types.VARCHAR, "MERGE_STATUS");
    qry_work.addParam(this.MergeAction, Types.VARCHAR, "MERGE_ACTION");
    qry_work.addParam(this.ConflictInd, Types.VARCHAR, "CONFLICT_IND");
    qry_work.addParam(this.ChildConflictCnt, Types.NUMERIC, "CHILD_CONFLICT_CNT");
    qry_work.addParam(this.MergeIssue, Types.VARCHAR, "MERGE_ISSUE");
    qry_work.addParam(this.SourceCntrolVersionFrom, Types.VARCHAR, "SOURCE_CNTROL_VERSION_FROM");
    qry_work.addParam(this.SrcCntrolVersFromPath, Types.VARCHAR, "SRC_CNTROL_VERS_FROM_PATH");
    qry_work.addParam(this.SourceControlVersionTo, Types.VARCHAR, "SOURCE_CONTROL_VERSION_TO");
    qry_work.addParam(this.SrcCntrolVersToPath, Types.VARCHAR, "SRC_CNTROL_VERS_TO_PATH");
    qry_work.addParam(this.ObjectSubType, Types.VARCHAR, "OBJECT_SUB_TYPE");
    qry_work.addParam(this.UserAssignedToMerge, Types.VARCHAR, "USER_ASSIGNED_TO_MERGE");
    try {
      // The row count is not checked here, unlike in updateAction.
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
   * Controls security (setterSecurityControl()) and modifies the ChildConflictCnt field (column CHILD_CONFLICT_CNT).
   */
  public void setChildConflictCnt(DbInt newChildConflictCnt) throws SecurityAccessException
  {
    // The control comes before the assignment, so a refused call leaves the field unchanged. The
    // other setters follow the same order.
    setterSecurityControl();
    this.ChildConflictCnt=newChildConflictCnt;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ConflictInd field (column CONFLICT_IND).
   */
  public void setConflictInd(String newConflictInd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ConflictInd=newConflictInd;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the GlobalId field (column GLOBAL_ID).
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IInstance field (column I_INSTANCE).
   */
  public void setIInstance(DbInt newIInstance) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IInstance=newIInstance;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IMergeObjId field (column I_MERGE_OBJ_ID).
   */
  public void setIMergeObjId(DbInt newIMergeObjId) throws SecurityAccessException
  {
    // Changing the key of a read object changes which row updateAction and the delete orders
    // target.
    setterSecurityControl();
    this.IMergeObjId=newIMergeObjId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IObjects field (column I_OBJECTS).
   */
  public void setIObjects(DbInt newIObjects) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IObjects=newIObjects;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the InstanceFqn field (column INSTANCE_FQN).
   */
  public void setInstanceFqn(String newInstanceFqn) throws SecurityAccessException
  {
    setterSecurityControl();
    this.InstanceFqn=newInstanceFqn;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the InstanceGuid field (column INSTANCE_GUID).
   */
  public void setInstanceGuid(String newInstanceGuid) throws SecurityAccessException
  {
    setterSecurityControl();
    this.InstanceGuid=newInstanceGuid;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MergeAction field (column MERGE_ACTION).
   */
  public void setMergeAction(String newMergeAction) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MergeAction=newMergeAction;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the MergeIssue field (column MERGE_ISSUE).
   */
  public void setMergeIssue(String newMergeIssue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MergeIssue=newMergeIssue;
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
   * Controls security (setterSecurityControl()) and modifies the ObjectSubType field (column OBJECT_SUB_TYPE).
   */
  public void setObjectSubType(String newObjectSubType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ObjectSubType=newObjectSubType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the UserAssignedToMerge field (column USER_ASSIGNED_TO_MERGE).
   */
  public void setUserAssignedToMerge(String newUserAssignedToMerge) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UserAssignedToMerge=newUserAssignedToMerge;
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
   * Controls security (setterSecurityControl()) and modifies the ParentIInstance field (column PARENT_I_INSTANCE).
   */
  public void setParentIInstance(DbInt newParentIInstance) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParentIInstance=newParentIInstance;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ParentIObjects field (column PARENT_I_OBJECTS).
   */
  public void setParentIObjects(DbInt newParentIObjects) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParentIObjects=newParentIObjects;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceCntrolVersionFrom field (column SOURCE_CNTROL_VERSION_FROM).
   */
  public void setSourceCntrolVersionFrom(String newSourceCntrolVersionFrom) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceCntrolVersionFrom=newSourceCntrolVersionFrom;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceControlVersionTo field (column SOURCE_CONTROL_VERSION_TO).
   */
  public void setSourceControlVersionTo(String newSourceControlVersionTo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceControlVersionTo=newSourceControlVersionTo;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SrcCntrolVersFromPath field (column SRC_CNTROL_VERS_FROM_PATH).
   */
  public void setSrcCntrolVersFromPath(String newSrcCntrolVersFromPath) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SrcCntrolVersFromPath=newSrcCntrolVersFromPath;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SrcCntrolVersToPath field (column SRC_CNTROL_VERS_TO_PATH).
   */
  public void setSrcCntrolVersToPath(String newSrcCntrolVersToPath) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SrcCntrolVersToPath=newSrcCntrolVersToPath;
  }

  public String toString()
  {
    // This prints one field per line and is used by the FINER logs of the readers.
    return "IMergeObjId:" + this.IMergeObjId + "\n" + "MergeName:" + this.MergeName + "\n" + "GlobalId:" + this.GlobalId + "\n" + "InstanceGuid:" + this.InstanceGuid + "\n" + "IInstance:" + this.IInstance + "\n" + "IObjects:" + this.IObjects + "\n" + "ParentIInstance:" + this.ParentIInstance + "\n" + "ParentIObjects:" + this.ParentIObjects + "\n" + "InstanceFqn:" + this.InstanceFqn + "\n" + "MergeStatus:" + this.MergeStatus + "\n" + "MergeAction:" + this.MergeAction + "\n" + "ConflictInd:" + this.ConflictInd + "\n" + "ChildConflictCnt:" + this.ChildConflictCnt + "\n" + "MergeIssue:" + this.MergeIssue + "\n" + "SourceCntrolVersionFrom:" + this.SourceCntrolVersionFrom + "\n" + "SrcCntrolVersFromPath:" + this.SrcCntrolVersFromPath + "\n" + "SourceControlVersionTo:" + this.SourceControlVersionTo + "\n" + "SrcCntrolVersToPath:" + this.SrcCntrolVersToPath + "\n" + "ObjectSubType:" + this.ObjectSubType + "\n" + "UserAssignedToMerge:" + this.UserAssignedToMerge;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_MERGE_OBJECT_W set MERGE_NAME=:MERGE_NAME, GLOBAL_ID=:GLOBAL_ID, INSTANCE_GUID=:INSTANCE_GUID, I_INSTANCE=:I_INSTANCE, I_OBJECTS=:I_OBJECTS, PARENT_I_INSTANCE=:PARENT_I_INSTANCE, PARENT_I_OBJECTS=:PARENT_I_OBJECTS, INSTANCE_FQN=:INSTANCE_FQN, MERGE_STATUS=:MERGE_STATUS, MERGE_ACTION=:MERGE_ACTION, CONFLICT_IND=:CONFLICT_IND, CHILD_CONFLICT_CNT=:CHILD_CONFLICT_CNT, MERGE_ISSUE=:MERGE_ISSUE, SOURCE_CNTROL_VERSION_FROM=:SOURCE_CNTROL_VERSION_FROM, SRC_CNTROL_VERS_FROM_PATH=:SRC_CNTROL_VERS_FROM_PATH, SOURCE_CONTROL_VERSION_TO=:SOURCE_CONTROL_VERSION_TO, SRC_CNTROL_VERS_TO_PATH=:SRC_CNTROL_VERS_TO_PATH, OBJECT_SUB_TYPE=:OBJECT_SUB_TYPE, USER_ASSIGNED_TO_MERGE=:USER_ASSIGNED_TO_MERGE where I_MERGE_OBJ_ID=:I_MERGE_OBJ_ID");
    // The key is bound as I_MERGE_OBJ_ID for the where clause; it is not among the set columns.
    qry_work.addParam(this.IMergeObjId, Types.NUMERIC, "I_MERGE_OBJ_ID");
    qry_work.addParam(this.MergeName, Types.VARCHAR, "MERGE_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.InstanceGuid, Types.VARCHAR, "INSTANCE_GUID");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.ParentIInstance, Types.NUMERIC, "PARENT_I_INSTANCE");
    qry_work.addParam(this.ParentIObjects, Types.NUMERIC, "PARENT_I_OBJECTS");
    qry_work.addParam(this.InstanceFqn, Types.VARCHAR, "INSTANCE_FQN");
    qry_work.addParam(this.MergeStatus, Types.VARCHAR, "MERGE_STATUS");
    qry_work.addParam(this.MergeAction, Types.VARCHAR, "MERGE_ACTION");
    qry_work.addParam(this.ConflictInd, Types.VARCHAR, "CONFLICT_IND");
    qry_work.addParam(this.ChildConflictCnt, Types.NUMERIC, "CHILD_CONFLICT_CNT");
    qry_work.addParam(this.MergeIssue, Types.VARCHAR, "MERGE_ISSUE");
    qry_work.addParam(this.SourceCntrolVersionFrom, Types.VARCHAR, "SOURCE_CNTROL_VERSION_FROM");
    qry_work.addParam(this.SrcCntrolVersFromPath, Types.VARCHAR, "SRC_CNTROL_VERS_FROM_PATH");
    qry_work.addParam(this.SourceControlVersionTo, Types.VARCHAR, "SOURCE_CONTROL_VERSION_TO");
    qry_work.addParam(this.SrcCntrolVersToPath, Types.VARCHAR, "SRC_CNTROL_VERS_TO_PATH");
    qry_work.addParam(this.ObjectSubType, Types.VARCHAR, "OBJECT_SUB_TYPE");
    qry_work.addParam(this.UserAssignedToMerge, Types.VARCHAR, "USER_ASSIGNED_TO_MERGE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. 0 means no row has this I_MERGE_OBJ_ID any more, or the key was
    // changed after the read. More than 1 means the key matched several rows. The check runs after
    // the query is closed, and the update has already been executed when it throws.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // This uses this object's repository and security connections, so the identifier is taken from
    // the repository this object is stored in.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Reads the SnpMergeObjectW whose GLOBAL_ID is pGlobalId.
   */
  public static DwgObject getObjectByGlobalId(String pGlobalId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // No ORDER BY is used. When several rows share the GLOBAL_ID, which one comes first is up to
    // the database.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpMergeObjectW.getObjectByGlobalId :  " + MSG_OBJ_NOT_EXIST);
    // getObjectLst only builds SnpMergeObjectW instances, so the cast holds.
    return (SnpMergeObjectW) lst.firstElement();
  }

  /**
   * Returns the name of the table of these objects.
   */
  public static String getStaticTableName()
  {
    // This must stay equal to getObjectDbGetStdFromClause.
    return "SNP_MERGE_OBJECT_W";
  }

  /**
   * Inserts this object; pCheck false skips the security and constraint controls.
   */
  public void insert(boolean pCheck) throws Exception
  {
    // Only pCheck true goes through insert(). The other branch calls insertAction directly, so it
    // must set the positioned state itself, the same state that objects read from the table get.
    if (pCheck) {
      insert();
    } else {
      insertAction();
      setInitialState(STATE_POSITIONED);
    }
  }

  /**
   * Deletes all the rows of SNP_MERGE_OBJECT_W.
   */
  public void removeAllWorkMergeObjects() throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // There is no where clause, so this removes the rows of every merge, not only those with this
    // object's MERGE_NAME. Only this object's repository connection is used; no field of the
    // object is read.
    qry_work.setSqlTxt("delete from SNP_MERGE_OBJECT_W");
    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Reads the objects of the merge named pMergeName.
   */
  public static Vector getSnpMergedObjectsByMergeName(String pMergeName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    return getObjectLst(new SnpsParam[] { new SnpsParam(pMergeName, Types.VARCHAR, "MERGE_NAME") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "MERGE_NAME=:MERGE_NAME");
  }

  private static Vector getByMergeNameAndStatus(String pMergeName, String pStatus, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // Both values are bound by name. The status is a single letter such as A, D or I.
    return getObjectLst(new SnpsParam[] { new SnpsParam(pMergeName, Types.VARCHAR, "MERGE_NAME"), new SnpsParam(pStatus, Types.VARCHAR, "MERGE_STATUS") },
                        pRepositoryConnection, pSecurityConnection, pSecurityToken, "MERGE_NAME=:MERGE_NAME and MERGE_STATUS=:MERGE_STATUS");
  }

  /**
   * Reads the objects added (MERGE_STATUS A) by the merge named pMergeName.
   */
  public static Vector getAddedSnpMergedObjectsByMergeName(String pMergeName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    return getByMergeNameAndStatus(pMergeName, "A", pRepositoryConnection, pSecurityConnection, pSecurityToken);
  }

  /**
   * Reads the objects deleted (MERGE_STATUS D) by the merge named pMergeName.
   */
  public static Vector getDeletedSnpMergedObjectsByMergeName(String pMergeName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    return getByMergeNameAndStatus(pMergeName, "D", pRepositoryConnection, pSecurityConnection, pSecurityToken);
  }

  /**
   * Reads the objects of the merge named pMergeName that are still in progress (MERGE_STATUS I).
   */
  public static Vector getInProgressSnpMergedObjectsByMergeName(String pMergeName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    return getByMergeNameAndStatus(pMergeName, "I", pRepositoryConnection, pSecurityConnection, pSecurityToken);
  }

  /**
   * Reads the merge object of the parent of this object in the same merge, or returns null when there is none.
   */
  public SnpMergeObjectW getParentMergeObject(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The parent is the row of the same merge whose I_INSTANCE and I_OBJECTS equal this object's
    // PARENT_I_INSTANCE and PARENT_I_OBJECTS. If a parent key is bound as SQL NULL, "=" matches no
    // row and the result is null.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(MergeName, Types.VARCHAR, "MERGE_NAME"), new SnpsParam(ParentIInstance, Types.NUMERIC, "I_INSTANCE"), new SnpsParam(ParentIObjects, Types.NUMERIC, "I_OBJECTS") },
                              pRepositoryConnection, pSecurityConnection, pSecurityToken, "MERGE_NAME=:MERGE_NAME and I_INSTANCE=:I_INSTANCE and I_OBJECTS=:I_OBJECTS");
    // If several rows match, the first returned by the database is used.
    return lst.isEmpty() ? null : (SnpMergeObjectW) lst.firstElement();
  }

  /**
   * Reads the repository object that this merge object stands for.
   */
  public DwgObject getRepositoryObject(DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken) throws Exception
  {
    // IObjects selects the Java class of the represented object. The lookup is made on the master
    // repository.
    Class cls = SnpObject.getObjectClassFromIObjects(IObjects, pMasterRepository, pMasterRepository, pSecurityToken);
    // The resolved class must have a public constructor taking a DwgSecurityManager, or
    // getConstructor throws NoSuchMethodException. This instance serves only to ask
    // getObjectLocation.
    DwgObject proto = (DwgObject) cls.getConstructor(new Class[] { DwgSecurityManager.class }).newInstance(new Object[] { pSecurityToken });
    // Only "M" reads from the master repository. "W" and any other value use the work repository.
    DwgConnectConnection conn = "M".equals(proto.getObjectLocation()) ? pMasterRepository : pWorkRepository;
    // getObjectByIdent is static, so invoke gets a null target. The key is IInstance alone, as one
    // unnamed NUMERIC parameter, and the master connection is passed as the security connection.
    // Any exception it throws, including SnpsInexistantObjectException, reaches the caller wrapped
    // in an InvocationTargetException.
    return (DwgObject) cls.getMethod("getObjectByIdent", new Class[] { SnpsParam[].class, DwgConnectConnection.class, DwgConnectConnection.class, DwgSecurityManager.class })
                          .invoke(null, new Object[] { new SnpsParam[] { new SnpsParam(IInstance, Types.NUMERIC) }, conn, pMasterRepository, pSecurityToken });
  }
}
