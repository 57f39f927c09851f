package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

public class InactiveUserException extends AuthenticationException {

    /**
     * Protected, so only subclasses and code in this package create it directly. Within the
     * package, use noGUIDDefinedException.
     */
    protected InactiveUserException(String pUsername, MessageHandle pMessage, final Object... args) {
        super(pUsername, pMessage, args);
    }

    /**
     * Creates an exception the indicates that the requested user is inactive
     * e.g mapped to a non-existent GUID
     *
     * @param pUsername The username which caused the exception.
     * @return a new <code>InactiveUserException</code>.
     */
    static InactiveUserException noGUIDDefinedException(String pUsername)
    {
        // The username is both stored and used as the message argument.
        return new InactiveUserException(pUsername, Messages.ERR_SECURITY_USER_IS_INACTIVE, pUsername);
    }
}
