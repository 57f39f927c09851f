package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgObject;

/**
 * Repository object that can be a shortcut: a reference, in another folder, to a base object that holds the
 * content.
 */
public interface ISnpShortcutable {

  /** True when this object is a shortcut. */
  boolean isShortcut();

  /** The base object of this shortcut, or null when this object is not a shortcut. */
  DwgObject getShortcutBaseObject() throws Exception;
}
