package com.torrorix.tools.core.exception;

/**
 * Raised when an import would put a procedure over a knowledge module of the same identifier.
 */
public class OdiImportTrtOverAKmException extends Exception {

  /**
   * Checked, so every caller of an import must catch or declare it.
   */
  public OdiImportTrtOverAKmException() {
    super();
  }

  public OdiImportTrtOverAKmException(String pMessage) {
    super(pMessage);
  }

}
