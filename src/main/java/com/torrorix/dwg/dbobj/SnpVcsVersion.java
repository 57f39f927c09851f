package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.exception.OdiRuntimeException;

/**
 * Persistent object backed by one row of SNP_VCS_VERSION in the master repository: the version control state of a
 * repository object (its version, its names and paths in the version control system, and whether a move or a
 * delete remains to be synchronized), identified by I_INSTANCE and I_OBJECTS.
 */
public class SnpVcsVersion extends DwgObject {
  // Fields
  private DbInt IInstance;
  private DbInt IObjects;
  private DbInt IParentInstance;
  private DbInt IParentObjects;
  private String InstanceOriginalName;
  private String InstanceCurrentName;
  private String VersionIdentifier;
  private Timestamp VersionDate;
  private String DeleteSyncRequired;
  private String MoveSyncRequired;
  private String ObjOriginalPath;
  private String ObjCurrentPath;
  private Timestamp LastRestoredDate;

  private static final String SELECT_CLAUSE = "select I_INSTANCE, I_OBJECTS, I_PARENT_INSTANCE, I_PARENT_OBJECTS, INSTANCE_ORIGINAL_NAME, INSTANCE_CURRENT_NAME, VERSION_IDENTIFIER, VERSION_DATE, DELETE_SYNC_REQUIRED, MOVE_SYNC_REQUIRED, OBJ_ORIGINAL_PATH, OBJ_CURRENT_PATH, LAST_RESTORED_DATE from SNP_VCS_VERSION";

  //Constructors
  public SnpVcsVersion(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Reads the version information of the object of id pInstanceId and type pObjectId.
   * @return the version information, or null when the object is not version controlled.
   */
  public static SnpVcsVersion getVcsVersionInformation(long pInstanceId, long pObjectId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) {
    List<SnpVcsVersion> lst;
    try {
      lst = getVcsVersionInformation(getKeyParams(pInstanceId, pObjectId), pRepositoryConnection, pSecurityConnection, pSecurityToken, "I_INSTANCE=:I_INSTANCE and I_OBJECTS=:I_OBJECTS");
    } catch (Exception e) {
      throw new OdiRuntimeException(e);
    }
    // Without an order by, the row taken when several match is not fixed. An empty result gives
    // null. Checked exceptions are rethrown unchecked as OdiRuntimeException.
    return lst.isEmpty() ? null : lst.get(0);
  }

  /**
   * Reads the version information rows matching the where clause (all when it is null).
   * @param pParameters bind parameters of the where clause, can be null.
   */
  public static List<SnpVcsVersion> getVcsVersionInformation(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception {
    List<SnpVcsVersion> res = new ArrayList<SnpVcsVersion>();
    // SNP_VCS_VERSION is a master repository table: it is read, and its rows written, through the security (master)
    // connection, whatever repository the object they describe is read from.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(pWhereClause == null ? SELECT_CLAUSE : SELECT_CLAUSE + " where " + pWhereClause);
    if (pParameters != null)
      qry_work.addParam(pParameters);
    try {
      // executeQuery sits inside the try, so the query is closed even when execution fails.
      ResultSet infoobj = qry_work.executeQuery();
      while (infoobj.next()) {
        SnpVcsVersion objres = new SnpVcsVersion(pSecurityToken);
        // Every write in this class uses RepositoryConnection. An object built with the
        // constructor must therefore get the master connection set before any insert, update or
        // delete.
        objres.setRepositoryConnection(pSecurityConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        res.add(objres);
      }
    }
    finally {
      qry_work.close();
    }
    return res;
  }

  /** The version information of the objects whose current path in the version control system is pPath. */
  public static List<SnpVcsVersion> getVersionInformationForVersionControlledObjectsBypath(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pPath) throws Exception {
    // The path must match exactly. A null pPath matches no row, since "= null" is never true in
    // SQL.
    return getVcsVersionInformation(new SnpsParam[] { new SnpsParam(pPath, Types.VARCHAR, "OBJ_CURRENT_PATH") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "OBJ_CURRENT_PATH=:OBJ_CURRENT_PATH");
  }

  /** The version information of the objects that have no version controlled parent. */
  public static List<SnpVcsVersion> getVersionInfoForRootLevelObjects(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
    // Only I_PARENT_INSTANCE is tested; I_PARENT_OBJECTS is not.
    return getVcsVersionInformation(null, pRepositoryConnection, pSecurityConnection, pSecurityToken, "I_PARENT_INSTANCE is null");
  }

  /** The version information of the objects whose parent is the object of id pInstanceId and type pObjectId. */
  public static List<SnpVcsVersion> getVersionInfoForImmediateChildren(long pInstanceId, long pObjectId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
    return getVcsVersionInformation(getParentParams(pInstanceId, pObjectId), pRepositoryConnection, pSecurityConnection, pSecurityToken, "I_PARENT_INSTANCE=:I_PARENT_INSTANCE and I_PARENT_OBJECTS=:I_PARENT_OBJECTS");
  }

  /** The version information of the children of the object of id pInstanceId and type pObjectId whose deletion remains to be synchronized. */
  public static List<SnpVcsVersion> getChildrenVersionForDeleteSync(long pInstanceId, long pObjectId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
    // The sync flags are text columns, and only the value '1' counts here.
    return getVcsVersionInformation(getParentParams(pInstanceId, pObjectId), pRepositoryConnection, pSecurityConnection, pSecurityToken, "I_PARENT_INSTANCE=:I_PARENT_INSTANCE and I_PARENT_OBJECTS=:I_PARENT_OBJECTS and DELETE_SYNC_REQUIRED='1'");
  }

  private static SnpsParam[] getKeyParams(long pInstanceId, long pObjectId) {
    // The bind names must match the where clauses that use these parameters.
    return new SnpsParam[] { new SnpsParam(new DbInt(pInstanceId), Types.NUMERIC, "I_INSTANCE"),
                              new SnpsParam(new DbInt(pObjectId), Types.NUMERIC, "I_OBJECTS") };
  }

  private static SnpsParam[] getParentParams(long pInstanceId, long pObjectId) {
    return new SnpsParam[] { new SnpsParam(new DbInt(pInstanceId), Types.NUMERIC, "I_PARENT_INSTANCE"),
                              new SnpsParam(new DbInt(pObjectId), Types.NUMERIC, "I_PARENT_OBJECTS") };
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws SQLException {
    // Each wasNull must directly follow its own getLong, since it reports on the last column read.
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    this.IObjects = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.IParentInstance = new DbInt(pResultSet.getLong("I_PARENT_INSTANCE"), pResultSet.wasNull());
    this.IParentObjects = new DbInt(pResultSet.getLong("I_PARENT_OBJECTS"), pResultSet.wasNull());
    this.InstanceOriginalName = pResultSet.getString("INSTANCE_ORIGINAL_NAME");
    this.InstanceCurrentName = pResultSet.getString("INSTANCE_CURRENT_NAME");
    this.VersionIdentifier = pResultSet.getString("VERSION_IDENTIFIER");
    this.VersionDate = pResultSet.getTimestamp("VERSION_DATE");
    this.DeleteSyncRequired = pResultSet.getString("DELETE_SYNC_REQUIRED");
    this.MoveSyncRequired = pResultSet.getString("MOVE_SYNC_REQUIRED");
    this.ObjOriginalPath = pResultSet.getString("OBJ_ORIGINAL_PATH");
    this.ObjCurrentPath = pResultSet.getString("OBJ_CURRENT_PATH");
    this.LastRestoredDate = pResultSet.getTimestamp("LAST_RESTORED_DATE");
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /** Inserts the row of this object. */
  public void addVcsVersionInformation() throws Exception {
    // The insert writes all thirteen columns, so execute is called with pAllFields true.
    execute("insert into SNP_VCS_VERSION (I_INSTANCE, I_OBJECTS, I_PARENT_INSTANCE, I_PARENT_OBJECTS, INSTANCE_ORIGINAL_NAME, INSTANCE_CURRENT_NAME, VERSION_IDENTIFIER, VERSION_DATE, DELETE_SYNC_REQUIRED, MOVE_SYNC_REQUIRED, OBJ_ORIGINAL_PATH, OBJ_CURRENT_PATH, LAST_RESTORED_DATE) values (:I_INSTANCE, :I_OBJECTS, :I_PARENT_INSTANCE, :I_PARENT_OBJECTS, :INSTANCE_ORIGINAL_NAME, :INSTANCE_CURRENT_NAME, :VERSION_IDENTIFIER, :VERSION_DATE, :DELETE_SYNC_REQUIRED, :MOVE_SYNC_REQUIRED, :OBJ_ORIGINAL_PATH, :OBJ_CURRENT_PATH, :LAST_RESTORED_DATE)", true);
  }

  /** Updates the row of this object. */
  public void updateVcsVersionInformation() throws Exception {
    // The key columns are only matched, never changed. The affected-row count is not checked, so
    // when no row matches nothing changes and no error is raised.
    execute("update SNP_VCS_VERSION set I_PARENT_INSTANCE=:I_PARENT_INSTANCE, I_PARENT_OBJECTS=:I_PARENT_OBJECTS, INSTANCE_ORIGINAL_NAME=:INSTANCE_ORIGINAL_NAME, INSTANCE_CURRENT_NAME=:INSTANCE_CURRENT_NAME, VERSION_IDENTIFIER=:VERSION_IDENTIFIER, VERSION_DATE=:VERSION_DATE, DELETE_SYNC_REQUIRED=:DELETE_SYNC_REQUIRED, MOVE_SYNC_REQUIRED=:MOVE_SYNC_REQUIRED, OBJ_ORIGINAL_PATH=:OBJ_ORIGINAL_PATH, OBJ_CURRENT_PATH=:OBJ_CURRENT_PATH, LAST_RESTORED_DATE=:LAST_RESTORED_DATE where I_INSTANCE=:I_INSTANCE and I_OBJECTS=:I_OBJECTS", true);
  }

  /** Deletes the row of this object. */
  public void removeVcsVersionInformation() throws Exception {
    // Only the two key parameters are bound, which is all the delete uses.
    execute("delete from SNP_VCS_VERSION where I_INSTANCE=:I_INSTANCE and I_OBJECTS=:I_OBJECTS", false);
  }

  /** Deletes the rows of all objects. */
  public void removeAllVcsVersionInformation() throws Exception {
    // With no where clause and no parameters, this removes every row of the table, whatever object
    // it is called on.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("delete from SNP_VCS_VERSION");
    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  private void execute(String pSql, boolean pAllFields) throws Exception {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(pSql);
    // The key is bound for every statement, because insert, update and delete all use it.
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    if (pAllFields) {
      qry_work.addParam(this.IParentInstance, Types.NUMERIC, "I_PARENT_INSTANCE");
      qry_work.addParam(this.IParentObjects, Types.NUMERIC, "I_PARENT_OBJECTS");
      qry_work.addParam(this.InstanceOriginalName, Types.VARCHAR, "INSTANCE_ORIGINAL_NAME");
      qry_work.addParam(this.InstanceCurrentName, Types.VARCHAR, "INSTANCE_CURRENT_NAME");
      qry_work.addParam(this.VersionIdentifier, Types.VARCHAR, "VERSION_IDENTIFIER");
      qry_work.addParam(this.VersionDate, Types.TIMESTAMP, "VERSION_DATE");
      qry_work.addParam(this.DeleteSyncRequired, Types.VARCHAR, "DELETE_SYNC_REQUIRED");
      qry_work.addParam(this.MoveSyncRequired, Types.VARCHAR, "MOVE_SYNC_REQUIRED");
      qry_work.addParam(this.ObjOriginalPath, Types.VARCHAR, "OBJ_ORIGINAL_PATH");
      qry_work.addParam(this.ObjCurrentPath, Types.VARCHAR, "OBJ_CURRENT_PATH");
      qry_work.addParam(this.LastRestoredDate, Types.TIMESTAMP, "LAST_RESTORED_DATE");
    }
    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * The accessors of this class do no security control.
   */
  public DbInt getIInstance() {
    return IInstance;
  }

  public void setIInstance(DbInt pIInstance) {
    IInstance = pIInstance;
  }

  public DbInt getIObjects() {
    return IObjects;
  }

  public void setIObjects(DbInt pIObjects) {
    IObjects = pIObjects;
  }

  public DbInt getIParentInstance() {
    return IParentInstance;
  }

  public void setIParentInstance(DbInt pIParentInstance) {
    IParentInstance = pIParentInstance;
  }

  public DbInt getIParentObjects() {
    return IParentObjects;
  }

  public void setIParentObjects(DbInt pIParentObjects) {
    IParentObjects = pIParentObjects;
  }

  public String getInstanceOriginalName() {
    return InstanceOriginalName;
  }

  public void setInstanceOriginalName(String pInstanceOriginalName) {
    InstanceOriginalName = pInstanceOriginalName;
  }

  public String getInstanceCurrentName() {
    return InstanceCurrentName;
  }

  public void setInstanceCurrentName(String pInstanceCurrentName) {
    InstanceCurrentName = pInstanceCurrentName;
  }

  public String getVersionIdentifier() {
    return VersionIdentifier;
  }

  public void setVersionIdentifier(String pVersionIdentifier) {
    VersionIdentifier = pVersionIdentifier;
  }

  public Timestamp getVersionDate() {
    return VersionDate;
  }

  public void setVersionDate(Timestamp pVersionDate) {
    VersionDate = pVersionDate;
  }

  public String getDeleteSyncRequired() {
    return DeleteSyncRequired;
  }

  public void setDeleteSyncRequired(String pDeleteSyncRequired) {
    DeleteSyncRequired = pDeleteSyncRequired;
  }

  public String getMoveSyncRequired() {
    return MoveSyncRequired;
  }

  public void setMoveSyncRequired(String pMoveSyncRequired) {
    MoveSyncRequired = pMoveSyncRequired;
  }

  public String getObjOriginalPath() {
    return ObjOriginalPath;
  }

  public void setObjOriginalPath(String pObjOriginalPath) {
    ObjOriginalPath = pObjOriginalPath;
  }

  public String getObjCurrentPath() {
    return ObjCurrentPath;
  }

  public void setObjCurrentPath(String pObjCurrentPath) {
    ObjCurrentPath = pObjCurrentPath;
  }

  public Timestamp getLastRestoredDate() {
    return LastRestoredDate;
  }

  public void setLastRestoredDate(Timestamp pLastRestoredDate) {
    LastRestoredDate = pLastRestoredDate;
  }

  public String toString() {
    // Only the key, the version and the current path are shown.
    return "IInstance:" + IInstance + "\nIObjects:" + IObjects + "\nVersionIdentifier:" + VersionIdentifier + "\nObjCurrentPath:" + ObjCurrentPath;
  }
}
