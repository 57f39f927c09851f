package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;

/**
 * Exception thrown during authentication when the user password is expired.
 * 
 */
public class PasswordExpiredException extends AuthenticationException {

    /**
     * Constructs a new authentication exception for a given username.
     * 
     * @param pUsername The username.
     */
    public PasswordExpiredException(String pUsername) {
        // The username is the only argument handed to the password-expired message, so it is what
        // the message can show.
        super(Messages.ERR_SECURITY_USER_PASSWORD_EXPIRED, pUsername);
    }
}
