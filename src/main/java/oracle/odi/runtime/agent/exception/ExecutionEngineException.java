/*
 * Unchecked exception carrying a message, a cause, or both, so methods can throw it without
 * declaring it.
 */
package oracle.odi.runtime.agent.exception;

public class ExecutionEngineException extends RuntimeException {
    /** Unique id for serialization */
    private static final long serialVersionUID = 1616209092912877024L;

    public ExecutionEngineException(String pMessage) {
        super(pMessage);
    }

    public ExecutionEngineException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);

    }

    public ExecutionEngineException(Throwable pCause) {
        super(pCause);

    }

}
