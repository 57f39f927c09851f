package com.torrorix.core;

/**
 * Raised when a connection does not lead to a master repository.
 */
public class SnpsNotMasterRepository extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public SnpsNotMasterRepository() {
    super();
  }

  public SnpsNotMasterRepository(String pMessage) {
    super(pMessage);
  }

}
