package oracle.odi.core.security;

import oracle.odi.internal.util.MessageHandle;

/**
 * Thrown if an unauthorized request is encountered by a secured operation.
 */
public class AuthorizationServiceException extends PermissionDeniedException
{
    /**
     * Constructs an <code>AuthorizationServiceException</code> with the specified message and no
     * root cause.
     *
     * @param msg  A localised message (which may come from <code>Messages</code>).
     * @param args Arguments that can be inserted into the message before it is translated.
     */
    public AuthorizationServiceException(MessageHandle msg, final Object... args)
    {
        // Message and arguments are passed unchanged. No username is recorded here.
        super(msg, args);
    }

    /**
     * Constructs an <code>AuthorizationServiceException</code> with the specified message and
     * root cause.
     *
     * @param pCause     The cause of the exceptional condition on which this exception is based.
     * @param pErrorMsg  A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs   Arguments that can be inserted into the message before it is translated.
     */
    public AuthorizationServiceException(
        final Throwable pCause,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // The cause is kept with the message so callers can reach the underlying failure through
        // getCause.
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
