package com.torrorix.core;

/**
 * Small string helpers.
 */
public final class StringTools {

  private StringTools() {
  }

  /** The string, or "" for null. */
  public static String replaceNVL(String pString) {
    // Never returns null, so callers can call methods on the result.
    return pString == null ? "" : pString;
  }
}
