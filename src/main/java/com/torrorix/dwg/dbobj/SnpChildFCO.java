package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.security.DwgSecurityManager;

/**
 * Entry of the export file of a container that describes one of its child first class objects as kept in
 * version control: its name, type, global id, version and path. It is read from the file, not from a table.
 */
public class SnpChildFCO extends DwgObject {
  // Fields
  private String Name;
  /**
   * These fields are plain properties with no security control and no database column behind them.
   */
  private String Type;
  private String GlobalId;
  private String Version;
  private String Path;
  private String FullPath;
  private String CompactName;

  //Constructors
  public SnpChildFCO(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

  //Methods
  public String getName() { return Name; }
  /**
   * The setters check nothing, and null is stored as given.
   */
  public void setName(String pName) { Name = pName; }

  public String getType() { return Type; }
  public void setType(String pType) { Type = pType; }

  public String getGlobalId() { return GlobalId; }
  public void setGlobalId(String pGlobalId) { GlobalId = pGlobalId; }

  public String getVersion() { return Version; }
  public void setVersion(String pVersion) { Version = pVersion; }

  public String getPath() { return Path; }
  public void setPath(String pPath) { Path = pPath; }

  public String getFullPath() { return FullPath; }
  public void setFullPath(String pFullPath) { FullPath = pFullPath; }

  public String getCompactName() { return CompactName; }
  public void setCompactName(String pCompactName) { CompactName = pCompactName; }

  public String toString()
  {
    // FullPath and CompactName are left out of this text.
    return "Name:" + Name + "\n" + "Type:" + Type + "\n" + "GlobalId:" + GlobalId + "\n" + "Version:" + Version + "\n" + "Path:" + Path;
  }
}
