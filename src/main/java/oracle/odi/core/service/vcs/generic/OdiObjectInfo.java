/*
 * Holds one changed object's name, type, path and change kind, with optional links to its
 * DwgObject and its VCS version record. Attaching a DwgObject copies its global id. Equality and
 * hashing use that id when it is present. Objects without an id are compared by name, type, path
 * and action instead.
 */
package oracle.odi.core.service.vcs.generic;

import com.torrorix.dwg.DwgObject;

/**
 * Object modified information - Name, Type and actionType
 *
 */

public class OdiObjectInfo {
  private String objectName;
  private String objectType;
  private String objectPath;
  private ActionType actionType;
  private DwgObject dwgObject;
  private OdiVcsVersionInfo odiVcsVersionInfo;
  private String globalId;
  
  /** 
   *  Type of action performed on the object.
   */
  public enum ActionType {
    /**
     * Each constant carries a display label, which getActionType returns and toString prints.
     */
    ADDED("Added"), MODIFIED("Modified"), DELETED("Deleted");
    
    private String actionType;
    ActionType(String type) {
      actionType = type;
    }
    
    public String getActionType() {
      return actionType;
    }
  }

  public OdiObjectInfo(String objName, String objType, String objSrcPath, ActionType action) {
    objectName = objName;
    objectType = objType;
    objectPath = objSrcPath;
    actionType = action;
  }
  
  /**
   * actionType stays null here; toString reads its label, so set it with setActionType first.
   */
  public OdiObjectInfo(String objName, String objType, String objSrcPath){
    objectName = objName;
    objectType = objType;
    objectPath = objSrcPath;    
  }

  public String getObjectName() {
    return objectName;
  }

  public String getObjectType() {
    return objectType;
  }

  public String getObjectPath() {
    return objectPath;
  }

  public ActionType getActionType() {
    return actionType;
  }

  public DwgObject getDwgObject() {
    return dwgObject;
  }

  public OdiVcsVersionInfo getVcsVersionInfo() {
    return odiVcsVersionInfo;
  }

  public String getDwgObjectGlobalId() {
    return globalId;
  }
 
  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  public void setObjectPath(String objectPath) {
    this.objectPath = objectPath;
  }

  public void setActionType(ActionType actionType) {
    this.actionType = actionType;
  }

  /**
   * A null argument is ignored, so any earlier object and id are kept; otherwise the global id is
   * refreshed from the new object, and hashCode and equals follow it.
   */
  public void setDwgObject(DwgObject dwgObject) {
    if (dwgObject != null) {
    this.dwgObject = dwgObject;
    setDwgObjectGlobalId(dwgObject.getGlobalId());
    }
  }

  public void setDwgObjectGlobalId(String globalId) {
    this.globalId = globalId;
  }

  public void setOdiVcsVersionInfo(OdiVcsVersionInfo vcsVersionInfo) {
    this.odiVcsVersionInfo = vcsVersionInfo;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(objectName + "(" + objectType + "), ");
    sb.append("[" + actionType.getActionType() + "], " + objectPath);

    return sb.toString();
  }
 
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only globalId feeds the hash, so every instance without an id hashes to 31 (31 * 1 + 0).
    // This agrees with equals, because two such instances are compared by their fields.
    result = prime * result + ((globalId == null) ? 0 : globalId.hashCode());
    return result;
  }
  
  /*
   * 1. If globalIds are available, then it will test using globalIds 
   * 2. Else, it will use combination of objectname, objectpath, objecttype, actiontype
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    OdiObjectInfo other = (OdiObjectInfo)obj;
    // An instance with an id never equals one without an id, even if name, type, path and action
    // all match.
    if (globalId == null) {
      if (other.globalId != null) {
      return false;
      }
      if(!objectName.equals(other.getObjectName()) ||
         !objectType.equals(other.getObjectType()) ||
         !objectPath.equals(other.getObjectPath()) ||
         !actionType.equals(other.getActionType())){
        return false;
      }

    } else if (!globalId.equals(other.globalId))
      return false;
    return true;
  }
   
}
