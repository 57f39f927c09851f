package oracle.odi.internal.util;

/**
 * A message of a resource bundle, named by its key; subclasses name the bundle. Resolves the text,
 * its id (key.MSGID), cause and action like oracle.di.util.MessageHandle, which it extends.
 */
public abstract class MessageHandle extends oracle.di.util.MessageHandle {

  protected MessageHandle(String pMessageKey) {
    super(pMessageKey);
  }

  /**
   * The cast selects the overload taking a Locale rather than this varargs method; the locale
   * passed is null.
   */
  public String getMessage(Object... pArgs) {
    return getMessage((java.util.Locale) null, pArgs);
  }
}
