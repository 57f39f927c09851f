package oracle.odi.debugfwk.core;

/**
 * The value of a variable of a debugged session cannot be read.
 */
public class InvalidValueException extends RuntimeException {

    /**
     * Unchecked, so code reading variable values need not declare it.
     */
    public InvalidValueException() {
    }

    public InvalidValueException(String message) {
        super(message);
    }
}
