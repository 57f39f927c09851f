package com.torrorix.core;

/**
 * Raised when an object in memory no longer matches its stored row (for example an update touching no row).
 */
public class SnpsInconsistentStateException extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public SnpsInconsistentStateException() {
    super();
  }

  public SnpsInconsistentStateException(String pMessage) {
    super(pMessage);
  }

}
