package com.torrorix.core;

/**
 * Raised when a synonym import does not match the objects already in the repository.
 */
public class SnpsNotConsistentSynonymImport extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public SnpsNotConsistentSynonymImport() {
    super();
  }

  public SnpsNotConsistentSynonymImport(String pMessage) {
    super(pMessage);
  }

}
