/*
 * Security exception built from a message handle and optional message arguments, both passed
 * unchanged to OdiSecurityException.
 */
package oracle.odi.core.security.internal;

import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.MessageHandle;

public class InvalidRepositoryException extends OdiSecurityException
{

  public InvalidRepositoryException(MessageHandle pMessage,
                                    Object... pMsgArgs)
  {
    super(pMessage, pMsgArgs);
  }
  
}
