package com.torrorix.sql;

/**
 * Raised when a {@link SnpsQuery} cannot be run as asked: no connection, no SQL text, or a bind of
 * the SQL text with no parameter for it.
 */
public class SnpsQueryException extends RuntimeException {

  /**
   * Unchecked, so prepare() can throw it beside the SQLException it declares.
   */
  public SnpsQueryException(String pMessage) {
    super(pMessage);
  }

  public SnpsQueryException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
