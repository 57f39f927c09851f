/*
 * Unchecked exception for debug service failures, carrying a message and, optionally, the
 * exception that caused it.
 */
package oracle.odi.debugfwk.core.api.exceptions;

public class DebugServiceException extends RuntimeException {
    
    private static final long serialVersionUID = -5167288251276289558L;

    public DebugServiceException(String message) {
        super(message);
    }
    
    public DebugServiceException(String message, Exception ex) {
        super(message, ex);
    }
}
