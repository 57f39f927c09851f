package com.torrorix.dwg;

import com.torrorix.security.DwgSecurityManager;

/**
 * Fixes, once an import is done, the references of the shortcuts it imported. Those references
 * are recorded by the XML import engine (DwgObject.importFromXml), which is not available.
 */
public class ImportShortcutManager {

  public void fixReference(DwgSecurityManager pSecurityToken) {
    throw new UnsupportedOperationException("The XML import engine (DwgObject.importFromXml) is not available: "
        + "no imported shortcut reference to fix.");
  }
}
