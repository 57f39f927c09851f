/*
 * Wraps any Throwable so console code can rethrow it unchecked.
 */
package oracle.odi.debugfwk.client.impl.commandline;

public class ConsoleException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConsoleException(Throwable t) {
        super(t);
    }
}
