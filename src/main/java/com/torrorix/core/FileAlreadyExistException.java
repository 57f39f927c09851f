package com.torrorix.core;

/**
 * Raised when a file that is to be created already exists.
 */
public class FileAlreadyExistException extends Exception {

  /**
   * Without a message, getMessage() returns null.
   */
  public FileAlreadyExistException() {
    super();
  }

  public FileAlreadyExistException(String pMessage) {
    super(pMessage);
  }

}
