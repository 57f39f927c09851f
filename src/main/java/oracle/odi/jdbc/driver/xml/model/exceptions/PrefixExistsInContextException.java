package oracle.odi.jdbc.driver.xml.model.exceptions;

/**
 * This exception signals when an attempt has been made to add an already
 * used prefix.
 */
public class PrefixExistsInContextException extends Exception {

    /** */
    private static final long serialVersionUID = 52981744175297425L;

    /**
     * Constructor.
     * @param pMessage message associated with the exception.
     */
    public PrefixExistsInContextException(String pMessage) {
        // Checked, unlike the other model exceptions here, so code adding a prefix has to handle a
        // clash explicitly.
        super(pMessage);
    }
}
