package oracle.odi.core.exception;

/**
 * Odi Base Exception (checked)
 *
 * @see OdiRuntimeException
 */
@Deprecated
@SuppressWarnings("serial")
public abstract class OdiException extends Exception {

    /**
     * Constructor for the {@link OdiException}
     * @param pMessage the Exception message
     * @param pCause the Exception inner cause
     */
    public OdiException(String pMessage, Throwable pCause) {
        // The message and the cause are both passed on unchanged to Exception.
        super(pMessage, pCause);
    }

    /**
     * Constructor for the {@link OdiException}
     * @param pMessage the Exception message
     */
    public OdiException(String pMessage) {
        super(pMessage);
    }

    /**
     * Constructor for the {@link OdiException}
     * @param pCause the Exception inner cause
     */
    public OdiException(final Throwable pCause) {
        // With only a cause, Exception takes its message from the cause.
        super(pCause);
    }

}
