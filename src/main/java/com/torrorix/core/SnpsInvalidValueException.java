package com.torrorix.core;

/**
 * Raised when a value given to an operation is not valid for it.
 */
public class SnpsInvalidValueException extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public SnpsInvalidValueException() {
    super();
  }

  public SnpsInvalidValueException(String pMessage) {
    super(pMessage);
  }

}
