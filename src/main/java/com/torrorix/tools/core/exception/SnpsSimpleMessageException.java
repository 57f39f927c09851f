package com.torrorix.tools.core.exception;

/**
 * Checked exception that only carries a message meant to be shown as is.
 */
public class SnpsSimpleMessageException extends Exception {

  public SnpsSimpleMessageException() {
    super();
  }

  public SnpsSimpleMessageException(String pMessage) {
    super(pMessage);
  }

  /**
   * The cause is chained for stack traces; the message stays what is shown.
   */
  public SnpsSimpleMessageException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

}
