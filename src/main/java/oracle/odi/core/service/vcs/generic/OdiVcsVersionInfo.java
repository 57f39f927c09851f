/*
 * Carries the VCS tracking state of one repository object: its ids and types, current and original
 * names and paths, sync flags, and version and restore dates. An instance starts from an instance
 * id and an object type, and the setters fill in the rest. toString prints the current name, ids,
 * original name and version.
 */
package oracle.odi.core.service.vcs.generic;

import com.torrorix.sql.DbInt;

import java.util.Date;

/**
 * This is the class wrapper of the Vcs version info of ODI objects.
 *
 */


public class OdiVcsVersionInfo {
  
  /**
   * Stored as text; isDeleteSyncRequired treats only "1" as set.
   */
  private String deleteSyncRequired;
  private String globalId;
  private String instanceCurrentName;
  private String instanceOriginalName;
  private DbInt instanceId;
  private DbInt objectType;
  /**
   * Parent id and type are not part of either constructor and stay null until their setters are
   * called.
   */
  private DbInt parentInstanceId;
  private DbInt parentObjectType;
  private String moveSyncRequired;
  private String objCurrentPath;
  private String objOriginalPath;
  private Date versionDate;
  private String versionIdentifier;
  /**
   * Not printed by toString, unlike versionDate.
   */
  private Date lastRestoredDate;

  
  /**
   * Private, so code outside the class can only create instances through the two-argument
   * constructor.
   */
  private OdiVcsVersionInfo() {
  }
  
  public OdiVcsVersionInfo(DbInt instanceId, DbInt objectType) {
    this.instanceId = instanceId;
    this.objectType = objectType;
  }
  
  public String getDeleteSyncRequired() {
    return deleteSyncRequired;
  }
  
  /**
   * True only for the exact string "1"; null, "0", "true" or any other value give false.
   */
  public boolean isDeleteSyncRequired() {
    return (deleteSyncRequired != null && deleteSyncRequired.equals("1"));
  }

  public void setDeleteSyncRequired(String deleteSyncRequired) {
    this.deleteSyncRequired = deleteSyncRequired;
  }

  public String getGlobalId() {
    return globalId;
  }

  public void setGlobalId(String globalId) {
    this.globalId = globalId;
  }

  public String getInstanceCurrentName() {
    return instanceCurrentName;
  }

  public void setInstanceCurrentName(String instanceCurrentName) {
    this.instanceCurrentName = instanceCurrentName;
  }

  public String getInstanceOriginalName() {
    return instanceOriginalName;
  }

  public void setInstanceOriginalName(String instanceOriginalName) {
    this.instanceOriginalName = instanceOriginalName;
  }

  public DbInt getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(DbInt instanceId) {
    this.instanceId = instanceId;
  }

  /**
   * Reads the objectType field; this accessor pair is named getType and setType rather than after
   * the field.
   */
  public DbInt getType() {
    return objectType;
  }

  public void setType(DbInt objectType) {
    this.objectType = objectType;
  }

  public DbInt getParentInstanceId() {
    return parentInstanceId;
  }

  public void setParentInstanceId(DbInt parentInstanceId) {
    this.parentInstanceId = parentInstanceId;
  }

  public DbInt getParentObjectType() {
    return parentObjectType;
  }

  public void setParentObjectType(DbInt parentObjectType) {
    this.parentObjectType = parentObjectType;
  }

  public String getMoveSyncRequired() {
    return moveSyncRequired;
  }
  
  /**
   * Same rule as isDeleteSyncRequired: only the string "1" counts as set.
   */
  public boolean isMoveSyncRequired() {
    return (moveSyncRequired != null && moveSyncRequired.equals("1"));
  }

  public void setMoveSyncRequired(String moveSyncRequired) {
    this.moveSyncRequired = moveSyncRequired;
  }

  public String getObjCurrentPath() {
    return objCurrentPath;
  }

  public void setObjCurrentPath(String objCurrentPath) {
    this.objCurrentPath = objCurrentPath;
  }

  public String getObjOriginalPath() {
    return objOriginalPath;
  }

  public void setObjOriginalPath(String objOriginalPath) {
    this.objOriginalPath = objOriginalPath;
  }

  public Date getVersionDate() {
    return versionDate;
  }

  public void setVersionDate(Date versionDate) {
    this.versionDate = versionDate;
  }

  public String getVersionIdentifier() {
    return versionIdentifier;
  }

  public void setVersionIdentifier(String versionIdentifier) {
    this.versionIdentifier = versionIdentifier;
  }

  public Date getLastRestoredDate() {
    return lastRestoredDate;
  }

  public void setLastRestoredDate(Date lastRestoredDate) {
    this.lastRestoredDate = lastRestoredDate;
  }
 
  /**
   * Current object name and id, type.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Fields that were never set appear as the text null.
    sb.append(instanceCurrentName + "["+instanceId + ", " + objectType + ", Orig: " + instanceOriginalName+ "]");
    sb.append(" VCS version: " + versionIdentifier + ", Date: " + versionDate);
    return sb.toString();
  }
}
