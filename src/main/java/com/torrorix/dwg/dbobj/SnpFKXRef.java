package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.security.DwgSecurityManager;

/**
 * Cross reference of an export file: tells, for the foreign key RefKey of an exported object, which object it
 * points at by global id, qualified name and type, so that the reference can be resolved in another repository.
 */
public class SnpFKXRef extends DwgObject {
  // Fields
  private String RefKey;
  private String RefObjGlobalId;
  private String RefObjFQName;
  private String RefObjFQType;
  private String RefObjFQNameLengths;

  //Constructors
  public SnpFKXRef(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // Builds an empty reference bound to the caller's security token; the fields stay null until
    // set.
    super(pSecurityToken);
  }

  /**
   * Builds a reference from values already known, passing a null security token to the superclass.
   */
  public SnpFKXRef(String pRefKey, String pRefObjGlobalId, String pRefObjFQName, String pRefObjFQType, String pRefObjFQNameLengths) throws SecurityAccessException {
    super(null);
    RefKey = pRefKey;
    RefObjGlobalId = pRefObjGlobalId;
    RefObjFQName = pRefObjFQName;
    RefObjFQType = pRefObjFQType;
    RefObjFQNameLengths = pRefObjFQNameLengths;
  }

  //Methods
  public String getRefKey() { return RefKey; }
  /**
   * The accessors here call no security control, unlike the repository objects beside this class.
   */
  public void setRefKey(String pRefKey) { RefKey = pRefKey; }

  public String getRefObjGlobalId() { return RefObjGlobalId; }
  public void setRefObjGlobalId(String pRefObjGlobalId) { RefObjGlobalId = pRefObjGlobalId; }

  public String getRefObjFQName() { return RefObjFQName; }
  public void setRefObjFQName(String pRefObjFQName) { RefObjFQName = pRefObjFQName; }

  public String getRefObjFQType() { return RefObjFQType; }
  public void setRefObjFQType(String pRefObjFQType) { RefObjFQType = pRefObjFQType; }

  public String getRefObjFQNameLengths() { return RefObjFQNameLengths; }
  public void setRefObjFQNameLengths(String pRefObjFQNameLengths) { RefObjFQNameLengths = pRefObjFQNameLengths; }

  public String toString()
  {
    // Only four fields are listed; RefObjFQNameLengths is not printed.
    return "RefKey:" + RefKey + "\n" + "RefObjGlobalId:" + RefObjGlobalId + "\n" + "RefObjFQName:" + RefObjFQName + "\n" + "RefObjFQType:" + RefObjFQType;
  }
}
