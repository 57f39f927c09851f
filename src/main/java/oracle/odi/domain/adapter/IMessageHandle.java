/*
 * Supplies a structured error message: key, id, cause, action, arguments, an error object and the
 * text, optionally for a locale.
 */
package oracle.odi.domain.adapter;

import java.util.Locale;

public interface IMessageHandle
{
  public abstract String getMessageKey();

  public abstract String getMessageID();

  public abstract String getCause();

  public abstract String getAction();

  public abstract String getMessage();

  public abstract String getMessage(Locale locale);

  public abstract Object[] getMessageArguments();

  public abstract Object getErrorObject();
}
