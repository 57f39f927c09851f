package com.torrorix.tools.core;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The local path of a file: URL (a path that is no URL is returned as is).
 */
public final class SnpsFileFromUrl {

  private SnpsFileFromUrl() {
  }

  public static String getFileFromURL(String pUrl) throws URISyntaxException {
    // File(URI) decodes escapes ("file:/tmp/a%20b" gives /tmp/a b). It throws
    // IllegalArgumentException for a URI without an absolute path, such as "file:a".
    if (pUrl != null && pUrl.startsWith("file:"))
      return new File(new URI(pUrl)).getPath();
    return pUrl;
  }

  public static String getFileFromURL(URL pUrl) {
    try {
      return getFileFromURL(pUrl.toURI().toString());
    } catch (URISyntaxException e) {
      // toURI rejects URLs that are not valid URIs, such as ones holding a space; the error is
      // rethrown unchecked.
      throw new IllegalArgumentException(e);
    }
  }
}
