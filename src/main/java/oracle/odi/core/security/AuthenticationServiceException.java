package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

/**
 * Thrown if an authentication request could not be processed due to a system problem.
 */
public class AuthenticationServiceException extends AuthenticationException
{

    /**
     * Constructs an <code>AuthenticationServiceException</code> with the specified message
     * and no root cause.
     *
     * @param username  The username which caused the exception (can be <code>null</code>).
     * @param pErrorMsg A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs  Arguments that can be inserted into the message before it is translated.
     */
    public AuthenticationServiceException(
        final String username,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // Delegates to the no-cause constructor, so getCause is null while getUsername returns the
        // given value.
        super(username, pErrorMsg, pMsgArgs);
    }

    /**
     * Constructs an <code>AuthenticationServiceException</code> with the specified message
     * and no root cause.
     *
     * @param pErrorMsg A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs  Arguments that can be inserted into the message before it is translated.
     */
    public AuthenticationServiceException(MessageHandle pErrorMsg, final Object... pMsgArgs)
    {
        // The String cast chooses the username overload. A bare null would be ambiguous with the
        // Throwable overload.
        super((String) null, pErrorMsg, pMsgArgs);
    }

    /**
     * Constructs an <code>AuthenticationServiceException</code> with the specified message
     * and root cause.
     *
     * @param pCause    The cause of this authentication failure.
     * @param username  The username which caused the exception (can be <code>null</code>).
     * @param pErrorMsg A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs  Arguments that can be inserted into the message before it is translated.
     */
    public AuthenticationServiceException(
        final Throwable pCause,
        final String username,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // Keeps both the cause and the username. This is the most complete form, and the other
        // constructors funnel into it or its no-cause sibling.
        super(pCause, username, pErrorMsg, pMsgArgs);
    }

    /**
     * Constructs an <code>AuthenticationServiceException</code> with the specified message
     * and root cause.
     *
     * @param pCause    The cause of this authentication failure.
     * @param pErrorMsg A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs  Arguments that can be inserted into the message before it is translated.
     */
    public AuthenticationServiceException(
        final Throwable pCause,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // Passes a null username to the four-argument super constructor so the cause is not lost.
        super(pCause, null, pErrorMsg, pMsgArgs);
    }

    /**
     * Constructs an <code>AuthenticationServiceException</code> with an uncategorized message
     * and root cause.
     *
     * @param pCause The cause of this authentication failure.
     */
    public AuthenticationServiceException(final Throwable pCause)
    {
        // Uses no message arguments and resolves to the Throwable overload, so getUsername returns
        // null and only the cause explains the failure.
        super(pCause, Messages.ERR_SECURITY_UNCATEGORIZED_EXCEPTION);
    }
}
