package oracle.odi.jdbc.driver.xml.model.exceptions;

/**
 * The data types of some of the columns specified in the &lt;metadata&gt; tag
 * are illegal XML's simpleType.
 */
public class OdiXmlIllegalMetadataException extends RuntimeException {

    /** */
    private static final long serialVersionUID = 3578925086132395714L;


    /**
     * Constructor.
     * @param pMessage the error message to use.
     */
    public OdiXmlIllegalMetadataException(String pMessage) {
        // Carries only a message; no cause and no column reference are attached, so the text is
        // the only detail.
        super(pMessage);
    }
}
