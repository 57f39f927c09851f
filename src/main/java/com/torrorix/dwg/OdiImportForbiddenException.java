package com.torrorix.dwg;

/**
 * Raised when an import is not allowed in the target repository.
 */
public class OdiImportForbiddenException extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public OdiImportForbiddenException() {
    super();
  }

  public OdiImportForbiddenException(String pMessage) {
    super(pMessage);
  }
}
