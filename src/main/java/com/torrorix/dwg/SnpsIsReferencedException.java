package com.torrorix.dwg;

/**
 * Raised when an object cannot be deleted or replaced because other objects reference it.
 */
public class SnpsIsReferencedException extends Exception {

  /**
   * Carries no message, so getMessage returns null.
   */
  public SnpsIsReferencedException() {
    super();
  }

  public SnpsIsReferencedException(String pMessage) {
    super(pMessage);
  }
}
