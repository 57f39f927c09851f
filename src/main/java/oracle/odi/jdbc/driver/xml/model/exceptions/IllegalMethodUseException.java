package oracle.odi.jdbc.driver.xml.model.exceptions;

/**
 * This exception is thrown when a method within the XML model is called
 *  and an unexpected {@link Object} is received through one of the parameters 
 *  of the method.
 */
public class IllegalMethodUseException extends RuntimeException {

    /** */
    private static final long serialVersionUID = -2148995483042389909L;

    /**
     * Constructor.
     * 
     * @param pMessage message associated with the exception.
     * @param pCause 
     *                the exception that triggered this exception.
     */
    public IllegalMethodUseException(String pMessage, Throwable pCause) {
        // Unchecked, so model methods can raise it without declaring it; the original cause stays
        // attached for diagnosis.
        super(pMessage, pCause);
    }
}
