package com.torrorix.core;

/**
 * Raised when a name is already taken in its namespace; keeps the object that already holds it.
 */
public class SnpsNamespaceException extends Exception {

  private Object mConflictingObject;

  public SnpsNamespaceException(String pMessage) {
    super(pMessage);
  }

  public SnpsNamespaceException(String pMessage, Object pConflictingObject) {
    super(pMessage);
    mConflictingObject = pConflictingObject;
  }

  public Object getConflictingObject() {
    return mConflictingObject;
  }
}
