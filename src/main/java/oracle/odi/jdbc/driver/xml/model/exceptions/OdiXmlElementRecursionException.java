package oracle.odi.jdbc.driver.xml.model.exceptions;

/**
 * This exception is thrown when a cycle is detected in the structure of the
 * hierarchy of an XML Schema.
 */
public class OdiXmlElementRecursionException extends RuntimeException {

    /** */
    private static final long serialVersionUID = 6603829343652278314L;

    /**
     * Contructor
     * 
     * @param pMessage the error message. 
     */
    public OdiXmlElementRecursionException(String pMessage) {
        // Unchecked, so a cycle found while walking the schema hierarchy can abort processing
        // without every caller declaring it.
        super(pMessage);
    }

    /**
     * Constructor.
     * @param pMessage the error message to use.
     * @param pCause the expcetion that caused this one to be thrown.
     */
    public OdiXmlElementRecursionException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
