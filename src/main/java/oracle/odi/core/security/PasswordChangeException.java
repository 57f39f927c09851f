package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;

/**
 * This exception is used to represent security exceptions thrown when attempting to change a password for certain
 * users.
 */
@Deprecated
public class PasswordChangeException extends OdiSecurityException {
    public PasswordChangeException(String pUsername, final Throwable cause) {
        // The username is the only message argument. The cause is kept for getCause.
        super(cause, Messages.ERR_SECURITY_ERROR_PASSWORD_CHANGE, pUsername);
    }
}
