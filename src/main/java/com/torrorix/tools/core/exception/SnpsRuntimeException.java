package com.torrorix.tools.core.exception;

/**
 * Unchecked exception raised by the tools, wrapping a message and/or a cause.
 */
public class SnpsRuntimeException extends RuntimeException {

  /**
   * Unchecked, so it passes through methods that do not declare it.
   */
  public SnpsRuntimeException(String pMessage) {
    super(pMessage);
  }

  public SnpsRuntimeException(Throwable pCause) {
    super(pCause);
  }

  public SnpsRuntimeException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

}
