package oracle.odi.domain.mapping.properties;

import oracle.odi.domain.mapping.exception.MappingException;

/**
 * The Property Exceptions class.
 * A property exception is used throughout the code.
 *
 */
public class PropertyException extends
        MappingException {

    /**
     * The message key and arguments are passed straight to MappingException.
     */
    public PropertyException(String messageKey, Object... args) {

        super(messageKey, args);
    }

    /**
     * Create a PropertyException based on an exception.
     * @param messageKey The message to use.
     * @param ex The exception to use.
     * @param args	the list of arguments to pass to the parent exception
     */
    public PropertyException(String messageKey, Exception ex, Object... args) {

        super(messageKey, ex, args);
    }

    /**
     * Create a PropertyException based on an exception.
     * @param ex The exception to use.
     */
    public PropertyException(Exception ex) {

        // Wraps another exception without a message key of its own.
        super(ex);
    }
}
