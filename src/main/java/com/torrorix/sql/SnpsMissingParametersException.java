package com.torrorix.sql;

/**
 * Raised when a required parameter was not given; the message names the parameter.
 */
public class SnpsMissingParametersException extends Exception {

  /**
   * A checked exception: callers must catch or declare it.
   */
  public SnpsMissingParametersException(String pMessage) {
    super(pMessage);
  }
}
