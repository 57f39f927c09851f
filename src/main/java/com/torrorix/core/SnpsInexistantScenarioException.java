package com.torrorix.core;

/**
 * Raised when the requested scenario does not exist.
 */
public class SnpsInexistantScenarioException extends SnpsInexistantObjectException {

  /**
   * A SnpsInexistantObjectException, so handlers of that class catch it too.
   */
  public SnpsInexistantScenarioException() {
    super();
  }

  public SnpsInexistantScenarioException(String pMessage) {
    super(pMessage);
  }

}
