package oracle.odi.core.security;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Abstract superclass for all ODI security exceptions. This class is abstract and cannot be
 * instantiated.
 */
public abstract class OdiSecurityException extends OdiUncheckedException {
    /**
     * Constructs an <code>OdiSecurityException</code> with the specified message and no root
     * cause.
     * 
     * @param pErrorMsg
     *            a localised message (which may come from <code>Messages</code>)
     * @param pMsgArgs
     *            arguments that can be inserted into the message before it is translated
     */
    protected OdiSecurityException(MessageHandle pErrorMsg, final Object... pMsgArgs) {
        // Message lookup and argument insertion are left to the superclass. This class adds no
        // state.
        super(pErrorMsg, pMsgArgs);
    }

    /**
     * Constructs an <code>OdiSecurityException</code> with the specified message and root
     * cause.
     * 
     * @param pCause
     *            the cause of the exceptional condition on which this exception is based
     * @param pErrorMsg
     *            a localised message (which may come from <code>Messages</code>)
     * @param pMsgArgs
     *            arguments that can be inserted into the message before it is translated
     */
    protected OdiSecurityException(final Throwable pCause, MessageHandle pErrorMsg,
            final Object... pMsgArgs) {
        // The cause is passed first so it is kept as the exception cause alongside the message.
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
