/*
 * Unchecked exception with a message and, through its second constructor, any Throwable as its
 * cause rather than only an Exception.
 */
package oracle.odi.debugfwk.core.api.exceptions;

public class DebuggerClientInfoUpdateException extends RuntimeException {

    private static final long serialVersionUID = -8121703260236032189L;

    public DebuggerClientInfoUpdateException(String message) {
        super(message);
    }
    
    public DebuggerClientInfoUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
