package oracle.odi.core.security;

import oracle.odi.internal.util.MessageHandle;

/**
 * <p>AuthenticationException</p>
 * Abstract superclass for all authentication exceptions. This class is abstract and cannot be instantiated.
 */
public abstract class AuthenticationException  extends OdiSecurityException
{

    /**
     * The username which caused the exception.
     */
    private String mUsername;

    /**
     * Constructs an <code>AuthenticationException</code> with the specified message and
     * no root cause.
     *
     * @param pErrorMsg    A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs     Arguments that can be inserted into the message before it is translated.
     */
    protected AuthenticationException(final MessageHandle pErrorMsg, final Object... pMsgArgs) {
        // The String cast selects the username constructor below. A bare null would match the
        // Throwable and MessageHandle overloads as well, and the call would not compile.
        this((String) null, pErrorMsg, pMsgArgs);
    }

    /**
     * Constructs an <code>AuthenticationException</code> with the specified message and
     * root cause.
     *
     * @param pCause       The cause of this authentication failure.
     * @param pErrorMsg    A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs     Arguments that can be inserted into the message before it is translated.
     */
    protected AuthenticationException(
        final Throwable pCause,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // Uses a null username, because only the four-argument constructor keeps both a username
        // and a cause.
        this(pCause, null, pErrorMsg, pMsgArgs);
    }

    /**
     * Constructs an <code>AuthenticationException</code> with the specified message and
     * no root cause.
     *
     * @param username     The username which caused the exception (can be <code>null</code>).
     * @param pErrorMsg    A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs     Arguments that can be inserted into the message before it is translated.
     */
    protected AuthenticationException(
        final String username,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // Message lookup and argument insertion are left to the superclass. This class only adds
        // the username.
        super(pErrorMsg, pMsgArgs);
        // May be null. getUsername then returns null.
        mUsername = username;
    }

    /**
     * Constructs an <code>AuthenticationException</code> with the specified message and
     * root cause.
     *
     * @param pCause       The cause of this authentication failure.
     * @param username     The username which caused the exception (can be <code>null</code>).
     * @param pErrorMsg    A localised message (which may come from <code>Messages</code>).
     * @param pMsgArgs     Arguments that can be inserted into the message before it is translated.
     */
    protected AuthenticationException(
        final Throwable pCause,
        final String username,
        MessageHandle pErrorMsg,
        final Object... pMsgArgs)
    {
        // The cause is passed on before the username is recorded, so getCause works the same as in
        // the no-username form.
        super(pCause, pErrorMsg, pMsgArgs);
        mUsername = username;
    }

    /**
     * Get the username which caused the exception.
     *
     * @return the username.
     */
    public String getUsername() {
        return mUsername;
    }
}
