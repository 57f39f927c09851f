package com.torrorix.dwg;

import com.torrorix.security.DwgSecurityManager;

/**
 * Fixes, once an import is done, the references of the shortcuts it imported. The XML import engine
 * (DwgObject.importObjectList) writes each object with the references its file holds and records none to fix.
 */
public class ImportShortcutManager {

  /**
   * This does nothing, because the import records no shortcut references to fix.
   */
  public void fixReference(DwgSecurityManager pSecurityToken) {
  }
}
