package com.torrorix.core;

/**
 * File helpers.
 */
public final class FileTools {

  /**
   * Helpers only; no instance is made.
   */
  private FileTools() {
  }

  /** A file name made from an object name: the characters a file name cannot hold become '_'. */
  public static String generateNewFileNameFromObjectName(String pObjectName) {
    // Null gives null. The length is kept: control characters below 0x20 and \ / : * ? " < > |
    // become '_', e.g. "a/b:c" gives "a_b_c".
    if (pObjectName == null)
      return null;
    StringBuilder res = new StringBuilder(pObjectName.length());
    for (char c : pObjectName.toCharArray())
      res.append(c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
    return res.toString();
  }
}
