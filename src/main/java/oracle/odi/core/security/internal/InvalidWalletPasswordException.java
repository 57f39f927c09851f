/*
 * Security exception that takes only a message handle, with no arguments, and passes it to
 * OdiSecurityException.
 */
package oracle.odi.core.security.internal;

import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.MessageHandle;

public class InvalidWalletPasswordException extends OdiSecurityException
{
  public InvalidWalletPasswordException(MessageHandle pMessage)
  {
    super(pMessage);
  }
}
