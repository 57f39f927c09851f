package oracle.odi.core.exception;

/**
 * Odi Base Exception (unchecked).
 */
@Deprecated
@SuppressWarnings("serial")
public class OdiRuntimeException extends RuntimeException {

    /**
     * Constructor for the {@link OdiRuntimeException}
     */
    public OdiRuntimeException() {
    }

    /**
     * Constructor for the {@link OdiRuntimeException}
     * @param pMessage the Exception message
     * @param pCause the Exception inner cause
     */
    public OdiRuntimeException(final String pMessage, final Throwable pCause) {
        // Keeps the cause, so the original stack trace is still reported.
        super(pMessage, pCause);
    }

    /**
     * Constructor for the {@link OdiRuntimeException}
     * @param pMessage the Exception message
     */
    public OdiRuntimeException(final String pMessage) {
        super(pMessage);
    }

    /**
     * Constructor for the {@link OdiRuntimeException}
     * @param pCause the Exception inner cause
     */
    public OdiRuntimeException(final Throwable pCause) {
        // With only a cause, RuntimeException takes its message from the cause.
        super(pCause);
    }

}
