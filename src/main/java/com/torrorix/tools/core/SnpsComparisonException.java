package com.torrorix.tools.core;

/**
 * Raised when two objects cannot be compared.
 */
public class SnpsComparisonException extends Exception {

  public SnpsComparisonException() {
    // A checked exception, so callers must catch or declare it.
    super();
  }

  public SnpsComparisonException(String pMessage) {
    super(pMessage);
  }

}
