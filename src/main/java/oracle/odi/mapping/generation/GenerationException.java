package oracle.odi.mapping.generation;

import java.util.Locale;

import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.root.RootMessageHandle;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.StackTraceUtils;

/**
 * Exception for failures while generating code from a mapping. The message text comes from a
 * RootMessageHandle built from the key and arguments, not from the key passed to the superclass.
 */
public class GenerationException extends Exception {

  private RootMessageHandle mMessageHandle;
  private String mCompileErrorMessage = null;

  public GenerationException(String messageKey, Object... args) {
    super(messageKey);
    mMessageHandle = new RootMessageHandle(messageKey, args);
  }

  public GenerationException(String messageKey, Throwable cause,
                             Object... args) {
    this(null, messageKey, cause, args);
  }

  /**
   * When the cause is a Groovy CompilationFailedException, its message is kept and appended to
   * this exception's message in place of the cause chain.
   */
  public GenerationException(Object errorObject, String messageKey,
                             Throwable cause, Object... args) {
    super(messageKey, cause);
    mMessageHandle = new RootMessageHandle(errorObject, messageKey, args);
    if (cause instanceof CompilationFailedException) {
      mCompileErrorMessage =
          ((CompilationFailedException)cause).getMessage();
    }
  }

  /**
   * Returns message that overrides java.lang.Exception.getMessage(). This
   * message will be displayed in exception stack trace. Please refer to Java
   * class java.lang.Exception JavaDoc to find more about getMessage().
   *
   * @return String
   */
  public String getMessage() {
    String result =
      mMessageHandle.getMessage() +
      ((mCompileErrorMessage == null) ? "" : ": " + mCompileErrorMessage);
    // The cause chain is added only when there is no compile error message. The compile error text
    // already describes the failure, so both would repeat it.
    if (mCompileErrorMessage == null)
      result += getCauseMessage();
    return result;
  }

  /**
    * Expand the cause tree.
    *
    * @return String
    */
  public String getCauseMessage() {
    // Walks the whole cause chain, adding one "caused by" line per level. Returns an empty string
    // when there is no cause.
    String msg = "";
    Throwable cause = getCause();
    while (cause != null) {
      msg += "\n" +
        MappingUtils.getTranslatedString("RootIssue.CausedBy") + ": ";
      msg = msg + getExceptionMessage(cause);
      cause = cause.getCause();
    }
    return msg;
  }

  /**
    * Helper method to get <code>Exception</code> message. This method will
    * handle getLocalizedMessage() return string is <code>null</code> case.
    * For a <code>NullPointerException</code> only the stack trace location
    * is displayed.
    * <br>Ex: JNPE at <no stack trace>
    *
    * @param exception <code>Exception</code> to get message.
    * @return String
    */
  private String getExceptionMessage(Throwable exception) {
    String msg = null;
    if (exception != null) {

      // Strips Groovy runtime frames first, so the stack element reported below points at a
      // meaningful frame instead of reflection plumbing.
      StackTraceUtils.sanitize(exception);

      if (exception instanceof NullPointerException) {
        StackTraceElement[] steArray = exception.getStackTrace();
        msg = "JNPE at " +
          ((steArray == null || steArray.length == 0) ? "<no stack trace>" :
           exception.getStackTrace()[0].toString());
      } else if (exception instanceof IndexOutOfBoundsException) {
        StackTraceElement[] steArray = exception.getStackTrace();
        int steArrayIndex = 0;
        if (steArray != null && steArray.length > 0) {
          // Find the first stack element belonging to odi code
          while (steArrayIndex < steArray.length &&
                 steArray[steArrayIndex].toString().indexOf("odi") == -1) {
            steArrayIndex++;
          }
          if (steArrayIndex == steArray.length)
            steArrayIndex = 0;
        }
        msg = "IndexOutOfBoundsException at " +
          ((steArray == null || steArray.length == 0) ? "<no stack trace>" :
           steArray[steArrayIndex].toString());
      } else {
        msg = exception.getLocalizedMessage();
        // Falls back to the simple class name when there is no message, so the line never shows
        // "null at ...".
        if (msg == null || msg.length() == 0)
          msg = exception.getClass().getSimpleName();
        StackTraceElement[] steArray = exception.getStackTrace();
        msg += " at " +
          ((steArray == null || steArray.length == 0) ? "<no stack trace>" :
           exception.getStackTrace()[0].toString());
      }
    }
    return msg;
  }

  /**
   * Return message with provided locale.
   * @param locale The <code>Locale</code>
   * @return The localized message string
   */
  public String getMessage(Locale locale) {
    // Unlike getMessage(), this overload never appends the cause chain.
    return mMessageHandle.getMessage(locale) +
      ((mCompileErrorMessage == null) ? "" : ": " + mCompileErrorMessage);
  }

  /**
   * Returns message Key.
   * @return String
   */
  public String getMessageKey() {
    return mMessageHandle.getMessageKey();
  }

  /**
   * Returns arguments used in the message.
   *
   * @return Object[]
   */
  public Object[] getMessageArguments() {
    return mMessageHandle.getMessageArguments();
  }

  /**
   * Returns message id.
   *
   * @return String
   */
  public String getMessageID() {
    return mMessageHandle.getMessageID();
  }

  /**
   * Return cause message.
   *
   * @return String
   */
  public String getMessageCause() {
    return mMessageHandle.getCause();
  }

  /**
   * Action to resolve problem.
   *
   * @return String
   */
  public String getMessageAction() {
    return mMessageHandle.getAction();
  }

  /**
   * Returns the message, including the compile error message or the
   * expanded cause tree.
   *
   * @return String
   * @see #getMessageArguments()
   */
  public String getLocalizedMessage() {
    String result =
      mMessageHandle.getMessage() +
        ((mCompileErrorMessage == null) ? "" : ": " + mCompileErrorMessage);
    if (mCompileErrorMessage == null)
      result += getCauseMessage();
    return result;
  }

  /**
   * Returns related object referenced by this exception. May be
   * <code>null</code>.
   *
   * @return Object
   */
  public Object getErrorObject() {
    return mMessageHandle.getErrorObject();
  }

    /**
     * Returns compile error message.
     *
     * @return String
     */
    public String getCompileErrorMessage() {
        return mCompileErrorMessage;
    }
}
