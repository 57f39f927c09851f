package com.torrorix.core;

/**
 * Raised when the requested version of a scenario does not exist.
 */
public class SnpsInexistantScenarioVersionException extends SnpsInexistantObjectException {

  /**
   * A SnpsInexistantObjectException, so handlers of that class catch it too.
   */
  public SnpsInexistantScenarioVersionException() {
    super();
  }

  public SnpsInexistantScenarioVersionException(String pMessage) {
    super(pMessage);
  }

}
