/*
 * Security exception passing its message handle and arguments unchanged to OdiSecurityException;
 * it adds no fields or behavior.
 */
package oracle.odi.core.security.internal;

import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.MessageHandle;

public class PasswordProtectedWalletException extends OdiSecurityException
{
    public PasswordProtectedWalletException(MessageHandle pMessage, Object... pMsgArgs)
    {
      super(pMessage, pMsgArgs);
    }
}
