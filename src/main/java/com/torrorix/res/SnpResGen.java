package com.torrorix.res;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the generators and of the code interpreters. Texts come from the bundle
 * com.torrorix.res.gen (a .properties file), read by key.
 */
public final class SnpResGen {

  private static final String BUNDLE_NAME = "com.torrorix.res.gen";

  /** The same texts through an instance, for code that keeps one. */
  public static final class SnpResGenInstance {

    /**
     * Created once when the nested class is first loaded; it holds no state, so every caller
     * shares it.
     */
    private static final SnpResGenInstance sInstance = new SnpResGenInstance();

    private SnpResGenInstance() {
    }

    public static SnpResGenInstance getInstance() {
      return sInstance;
    }

    public String getString(String pKey) {
      return SnpResGen.getString(pKey);
    }
  }

  private SnpResGen() {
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
