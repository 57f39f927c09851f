package oracle.odi.rdb.metadata.exceptions;

/**
 * An exception indicating a generic format issue in the datastore XML, e.g.
 * malformed XML.
 * 
 * <pre>
 * <b>Thread safety</b>: Not thread-safe, not meant to be shared across threads.
 * </pre>
 */
public class OdiXmlMetadataFormatException extends RuntimeException {
    private static final long serialVersionUID = -7777875315892200957L;

    /**
     * Constructor.
     * 
     * @param pMsg
     *            error message.
     */
    public OdiXmlMetadataFormatException(String pMsg) {
        super(pMsg);
    }

    /**
     * Constructor.
     * 
     * @param pMsg
     *            error message.
     * @param pNested
     *            exception.
     */
    public OdiXmlMetadataFormatException(String pMsg, Throwable pNested) {
        super(pMsg, pNested);
    }
}
