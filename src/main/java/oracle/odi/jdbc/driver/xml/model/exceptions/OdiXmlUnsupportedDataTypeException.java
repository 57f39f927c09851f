package oracle.odi.jdbc.driver.xml.model.exceptions;

/**
 * This exception is thrown when the XML metadata table contains a data type
 * that is unsupported by the JDBC driver to XML driver.
 */
public class OdiXmlUnsupportedDataTypeException extends RuntimeException {

    /** */
    private static final long serialVersionUID = -719372024870770067L;

    /**
     * Constructor.
     * 
     * @param pMessage the error message.
     */
    public OdiXmlUnsupportedDataTypeException(String pMessage) {
        // Unchecked and message only; the unsupported type is identified solely through the text
        // passed here.
        super(pMessage);
    }
}
