package oracle.odi.internal.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builds error messages from resource bundles: the text of the key, with its {n} arguments filled, and
 * prefixed by the message id (key.MSGID) of the bundle when it has one. A key missing from the bundle
 * gives the key itself.
 */
public final class ErrorMessageUtils {

  private ErrorMessageUtils() {
  }

  public static String buildErrorMessage(String pBundleName, String pKey, Object... pArgs) {
    return buildErrorMessage(pBundleName, Locale.getDefault(), pKey, pArgs);
  }

  public static String buildErrorMessage(String pBundleName, Locale pLocale, String pKey, Object... pArgs) {
    // With key K, the id is read from K.MSGID. For example, an id ID-1 and a text Done give "ID-1:
    // Done".
    String msgId = getString(pBundleName, pLocale, pKey + ".MSGID");
    String msg = buildErrorMessageNoPrefix(pBundleName, pLocale, pKey, pArgs);
    // A missing or empty id leaves the message unprefixed.
    return msgId == null || msgId.length() == 0 ? msg : msgId + ": " + msg;
  }

  public static String buildErrorMessageNoPrefix(String pBundleName, String pKey, Object... pArgs) {
    return buildErrorMessageNoPrefix(pBundleName, Locale.getDefault(), pKey, pArgs);
  }

  public static String buildErrorMessageNoPrefix(String pBundleName, Locale pLocale, String pKey, Object... pArgs) {
    String text = getString(pBundleName, pLocale, pKey);
    if (text == null)
      text = pKey;
    // Without arguments, the text is returned as is and not passed through MessageFormat. With
    // arguments, MessageFormat treats quotes and braces as syntax.
    return pArgs == null || pArgs.length == 0 ? text : MessageFormat.format(text, pArgs);
  }

  /** The message of the handle in the locale, prefixed by its message id when it has one. */
  public static String buildErrorMessage(Locale pLocale, oracle.di.util.MessageHandle pHandle, Object... pArgs) {
    String msgId;
    try {
      // A handle whose id is missing from the bundle still gives its message, without a prefix.
      msgId = pHandle.getMessageID();
    } catch (MissingResourceException e) {
      msgId = null;
    }
    String msg = buildErrorMessageNoPrefix(pLocale, pHandle, pArgs);
    return msgId == null || msgId.length() == 0 ? msg : msgId + ": " + msg;
  }

  /** As buildErrorMessage(Locale, MessageHandle, Object...); without a handle, the message of the cause. */
  public static String buildErrorMessage(Throwable pCause, Locale pLocale, oracle.di.util.MessageHandle pHandle,
                                         Object... pArgs) {
    // With neither handle nor cause, the result is null.
    if (pHandle == null)
      return pCause == null ? null : pCause.getLocalizedMessage();
    return buildErrorMessage(pLocale, pHandle, pArgs);
  }

  /** The message of the handle in the locale, its {n} arguments filled; the key when the bundle lacks it. */
  public static String buildErrorMessageNoPrefix(Locale pLocale, oracle.di.util.MessageHandle pHandle,
                                                 Object... pArgs) {
    try {
      // A null locale falls back to the default locale.
      return pHandle.getMessage(pLocale == null ? Locale.getDefault() : pLocale, pArgs);
    } catch (MissingResourceException e) {
      return pHandle.getMessageKey();
    }
  }

  private static String getString(String pBundleName, Locale pLocale, String pKey) {
    try {
      // Slashes in the bundle name become dots, so "a/b/msgs" and "a.b.msgs" name the same bundle.
      // A missing bundle or key gives null.
      return ResourceBundle.getBundle(pBundleName.replace('/', '.'), pLocale == null ? Locale.getDefault() : pLocale)
                           .getString(pKey);
    } catch (MissingResourceException e) {
      return null;
    }
  }
}
