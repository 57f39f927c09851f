package oracle.odi.debugfwk.client.api;

/**
 * Thrown to indicate that an execution stage reference has been invalidated, usually because
 * a variable that is being worked with has gone out of scope.
 */
public class InvalidExecutionStageException extends RuntimeException {
    /**
     * Fixed serial id keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 3832812483077214013L;

    public InvalidExecutionStageException() {
        super();
    }

    public InvalidExecutionStageException(String msg) {
        super(msg);
    }

    public InvalidExecutionStageException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public InvalidExecutionStageException(Throwable cause) {
        super(cause);
    }
}
