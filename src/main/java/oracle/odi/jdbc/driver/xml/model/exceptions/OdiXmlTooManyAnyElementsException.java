package oracle.odi.jdbc.driver.xml.model.exceptions;

/**
 * This exception is thrown when an unsupported construct is found in the XML
 * Schema.  In particular:
 * <ul>
 * <li>When xs:any and xs:any attribute appear in an unsupported location
 * <li>When multiple MAPPER_ANY rows for complex types 
 * <li>When MAPPER_ANY row is used against attribute
 * <li>When more than one occurrence of MAPPER_ANY_ATTR in complex type
 * </ul>
 */
public class OdiXmlTooManyAnyElementsException extends RuntimeException {

    /**
     * Constructor.
     * @param pMessage the error message.
     */
    public OdiXmlTooManyAnyElementsException(String pMessage) {
        // One type covers every case listed above, so only the message tells them apart; no cause
        // is chained.
        super(pMessage);
    }
}
