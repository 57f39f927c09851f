package com.torrorix.tools.core.exception;

/**
 * Raised when a property holds a value that is not valid.
 */
public class SnpsInvalidPropertyException extends Exception {

  /**
   * Carries only a message; no cause is ever kept.
   */
  public SnpsInvalidPropertyException() {
    super();
  }

  public SnpsInvalidPropertyException(String pMessage) {
    super(pMessage);
  }

}
