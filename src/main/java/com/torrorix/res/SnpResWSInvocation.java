package com.torrorix.res;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the web service invocation. Texts come from the bundle com.torrorix.res.wsinvocation (a .properties file), read by key.
 */
public final class SnpResWSInvocation {

  private static final String BUNDLE_NAME = "com.torrorix.res.wsinvocation";

  private SnpResWSInvocation() {
  }

  public static String getString(String pKey) {
    // A missing key throws MissingResourceException; the bundle is resolved for the default
    // locale.
    return ResourceBundle.getBundle(BUNDLE_NAME).getString(pKey);
  }

  /** The text of the key, its {n} arguments filled from pArgs. */
  public static String getString(String pKey, Object[] pArgs) {
    // MessageFormat treats single quotes as escapes, so the bundle text must double a literal
    // quote.
    return MessageFormat.format(getString(pKey), pArgs);
  }
}
