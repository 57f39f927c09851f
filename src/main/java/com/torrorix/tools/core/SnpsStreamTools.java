package com.torrorix.tools.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens a source given either as a file path or as a URL.
 */
public final class SnpsStreamTools {

  private SnpsStreamTools() {
  }

  /** True when the location is a URL (a protocol of two characters or more, then ':'). */
  public static boolean isInputStreamURL(String pLocation) {
    if (pLocation == null)
      return false;
    int pos = pLocation.indexOf(':');
    return pos > 1 && pLocation.substring(0, pos).matches("[a-zA-Z][a-zA-Z0-9+.-]*");
  }

  public static InputStream getInputStream(String pLocation) throws IOException {
    return isInputStreamURL(pLocation) ? new URL(pLocation).openStream() : new FileInputStream(pLocation);
  }
}
