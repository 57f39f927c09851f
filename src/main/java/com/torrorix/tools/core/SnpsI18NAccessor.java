package com.torrorix.tools.core;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the message bundles of the product in the default locale.
 */
public final class SnpsI18NAccessor {

  private static final SnpsI18NAccessor sSingleton = new SnpsI18NAccessor();

  private SnpsI18NAccessor() {
  }

  public static SnpsI18NAccessor getSingleton() {
    return sSingleton;
  }

  /** The bundle of that base name. */
  public ResourceBundle getExactBundleForName(String pBundleName) {
    return ResourceBundle.getBundle(pBundleName, Locale.getDefault());
  }

  /** The text of the key in the bundle, its {n} arguments filled; the key itself when the bundle lacks it. */
  public String getFailSafeKey(String pBundleName, String pKey, Object... pArgs) {
    String text;
    try {
      // A missing bundle and a missing key both throw MissingResourceException, so either gives
      // back the key.
      text = getExactBundleForName(pBundleName).getString(pKey);
    } catch (MissingResourceException e) {
      text = pKey;
    }
    // Without arguments the text is returned unformatted, so its quotes and {n} stay. With
    // arguments, MessageFormat treats single quotes as quoting.
    return pArgs.length == 0 ? text : MessageFormat.format(text, pArgs);
  }
}
