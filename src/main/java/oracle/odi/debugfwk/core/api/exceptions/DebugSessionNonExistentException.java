/*
 * Unchecked exception whose only constructor takes a message, with no cause attached.
 */
package oracle.odi.debugfwk.core.api.exceptions;

public class DebugSessionNonExistentException extends RuntimeException {

    private static final long serialVersionUID = 7754777118353143863L;

    public DebugSessionNonExistentException(String message) {
        super(message);
    }
}
