package oracle.odi.jdbc.driver.xml.model.exceptions;

/**
 * This exception is thrown when the driver cannot find the root element.
 * Typically, this happens when the match path configured by the user does not 
 * exist within the XML Schema.
 */
public class OdiXmlRootElementNotFoundException extends RuntimeException {

    /** */
    private static final long serialVersionUID = 6759190652377325111L;

    /**
     * Constructor.
     * 
     * @param pMessage the error message to use.
     */
    public OdiXmlRootElementNotFoundException(String pMessage) {
        // Message only, with no chained cause; any mention of the match path that failed has to be
        // in this text.
        super(pMessage);
    }
}
