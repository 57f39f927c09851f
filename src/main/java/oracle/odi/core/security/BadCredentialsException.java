package oracle.odi.core.security;

import oracle.odi.internal.util.MessageHandle;

/**
 * This exception is thrown if the user has provided invalid credentials.
 */
public class BadCredentialsException extends AuthenticationException {

    /**
     * Constructs a new <code>BadCredentialsException</code>.
     *
     * @param pCause    The cause of the exceptional condition on which this exception is based.
     * @param pUsername The name of the user who caused the exception.
     * @param pMessage  A message (which may come from <code>Messages</code>).
     * @param args      Arguments that can be inserted into the message before it is translated.
     */
    public BadCredentialsException(
        Throwable pCause,
        String pUsername,
        MessageHandle pMessage,
        final Object... args)
    {
        // The username may be null. It is stored separately from the message arguments, so it need
        // not appear in args.
        super(pCause, pUsername, pMessage, args);
    }

    /**
     * Constructs a new <code>BadCredentialsException</code>.
     *
     * @param pUsername The name of the user who caused the exception.
     * @param pMessage  A message (which may come from <code>Messages</code>).
     * @param args      Arguments that can be inserted into the message before it is translated.
     */
    public BadCredentialsException(String pUsername, MessageHandle pMessage, final Object... args) {
        // Same as the four-argument form but with no cause, so getCause is null.
        super(pUsername, pMessage, args);
    }
}
