package com.torrorix.core;

/**
 * Raised when a file read by a reverse-engineering has not the expected format.
 */
public class SnpsBadReverseFileFormatException extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public SnpsBadReverseFileFormatException() {
    super();
  }

  public SnpsBadReverseFileFormatException(String pMessage) {
    super(pMessage);
  }

}
