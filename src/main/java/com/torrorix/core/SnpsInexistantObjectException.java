package com.torrorix.core;

/**
 * Raised when a repository object looked up by its identifiers does not exist.
 */
public class SnpsInexistantObjectException extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public SnpsInexistantObjectException() {
    super();
  }

  public SnpsInexistantObjectException(String pMessage) {
    super(pMessage);
  }

}
