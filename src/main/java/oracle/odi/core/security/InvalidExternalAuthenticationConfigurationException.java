/*
 * Signals a bad external-authentication setup for a user, either wrapping a cause under a fixed
 * message or carrying a caller-chosen message and arguments.
 */
package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

public class InvalidExternalAuthenticationConfigurationException
    extends AuthenticationServiceException
{
    public InvalidExternalAuthenticationConfigurationException(
        String pUsername, Throwable pCause)
    {
        // The fixed message gets no arguments, so the username is kept only as the exception's
        // username.
        super(pCause, pUsername, Messages.ERR_SECURITY_INVALID_EXTERNAL_AUTHENTICATION);
    }

    public InvalidExternalAuthenticationConfigurationException(
        String pUsername, MessageHandle message, Object... args)
    {
        super(pUsername, message, args);
    }

}
