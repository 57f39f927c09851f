package oracle.odi.core.security;

import oracle.odi.internal.util.MessageHandle;

/**
 * Thrown if an unauthorized request is encountered by a secured action. Where possible, the
 * anonymous or unauthenticated client should be presented with an authentication dialog so
 * that the user can log in with the necessary authorization.
 */
public class AuthenticationRequiredException  extends PermissionDeniedException
{
    /**
     * Constructs an <code>AuthenticationRequiredException</code> with the specified message and no
     * root cause.
     *
     * @param pErrorMsg  A localised message (which may come from <code>Messages</code>).
     * @param args       Arguments that can be inserted into the message before it is translated.
     */
    public AuthenticationRequiredException(
        MessageHandle pErrorMsg,
        final Object... args)
    {
        // Message and arguments are passed unchanged. This class adds no state of its own.
        super(pErrorMsg, args);
    }

    /**
     * Constructs an <code>AuthenticationRequiredException</code> with the specified message and
     * root cause.
     *
     * @param pCause    The cause of the exceptional condition on which this exception is based.
     * @param pErrorMsg A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs  Arguments that can be inserted into the message before it is translated.
     */
    public AuthenticationRequiredException(
        final Throwable pCause,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // The cause is kept alongside the message so the underlying failure stays reachable
        // through getCause.
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
