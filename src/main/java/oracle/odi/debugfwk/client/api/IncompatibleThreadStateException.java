package oracle.odi.debugfwk.client.api;

/**
 * Thrown to indicate that an method has been invoked on a thread which is not in an appropriate state for the requested operation.
 */

public class IncompatibleThreadStateException extends RuntimeException {

    /**
     * Fixed serial id keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = -6500296577437423854L;

    public IncompatibleThreadStateException() {
        super();
    }

    public IncompatibleThreadStateException(String msg) {
        super(msg);
    }

    public IncompatibleThreadStateException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public IncompatibleThreadStateException(Throwable cause) {
        super(cause);
    }
}
