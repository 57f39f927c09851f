package com.torrorix.dwg.dbobj;

/**
 * Raised when a session step or task reports more errors than its error tolerance allows.
 */
public class SnpsTooMuchErrorException extends Exception {

  /**
   * getMessage() returns null for an exception built this way.
   */
  public SnpsTooMuchErrorException() {
    super();
  }

  public SnpsTooMuchErrorException(String pMessage) {
    super(pMessage);
  }

}
