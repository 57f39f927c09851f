package com.torrorix.core;

/**
 * Raised when the requested context does not exist.
 */
public class SnpsInexistantContextException extends SnpsInexistantObjectException {

  /**
   * A SnpsInexistantObjectException, so handlers of that class catch it too.
   */
  public SnpsInexistantContextException() {
    super();
  }

  public SnpsInexistantContextException(String pMessage) {
    super(pMessage);
  }

}
