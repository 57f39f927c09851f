/*
 * Reports wrong use of the authentication API, with a general default message or a caller-supplied
 * one; neither constructor records a username.
 */
package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

public class InvalidAuthenticationAPIUsageException extends AuthenticationException {

    public InvalidAuthenticationAPIUsageException() {
        super(Messages.ERR_SECURITY_GENERAL_WRONG_API_USAGE);
    }

    public InvalidAuthenticationAPIUsageException(MessageHandle msg, Object... args) {
        super(msg, args);
    }
}
