package com.torrorix.dwg;

/**
 * Raised when the user cancels an import or export in progress.
 */
public class SnpsIsCancelledException extends Exception {

  /**
   * Carries no message, so getMessage returns null.
   */
  public SnpsIsCancelledException() {
    super();
  }

  public SnpsIsCancelledException(String pMessage) {
    super(pMessage);
  }
}
