package com.torrorix.tools.core.exception;

/**
 * Base of the checked exceptions raised by the tools; carries a message and an optional cause.
 */
public class SnpsAbstractException extends Exception {

  public SnpsAbstractException() {
    super();
  }

  public SnpsAbstractException(String pMessage) {
    super(pMessage);
  }

  /**
   * The message becomes the cause's toString, as in Throwable.
   */
  public SnpsAbstractException(Throwable pCause) {
    super(pCause);
  }

  public SnpsAbstractException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

}
