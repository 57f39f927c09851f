package com.torrorix.core;

/**
 * Raised when an argument given to an operation is not valid.
 */
public class InvalidArgumentException extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public InvalidArgumentException() {
    super();
  }

  public InvalidArgumentException(String pMessage) {
    super(pMessage);
  }

}
