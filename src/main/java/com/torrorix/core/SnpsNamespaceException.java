package com.torrorix.core;

import com.torrorix.dwg.DwgObject;

/**
 * Raised when a name is already taken in its namespace; keeps the object that already holds it.
 */
public class SnpsNamespaceException extends Exception {

  private DwgObject mConflictingObject;

  /**
   * Without a conflicting object, getConflictingObject() returns null.
   */
  public SnpsNamespaceException(String pMessage) {
    super(pMessage);
  }

  public SnpsNamespaceException(String pMessage, DwgObject pConflictingObject) {
    super(pMessage);
    mConflictingObject = pConflictingObject;
  }

  public DwgObject getConflictingObject() {
    return mConflictingObject;
  }
}
