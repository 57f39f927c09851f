package oracle.odi.impexp;

/**
 * This exception indicates that the Zip Source to import does not contain a correct ODI export structure.
 *
 */
@SuppressWarnings("serial")
public class OdiImportInvalidZipSourceException extends OdiImportException
{

    /**
     * Raised when a zip opens but its entries lack the expected export structure.
     */
    public OdiImportInvalidZipSourceException(String pMessage, Throwable pCause)
    {
        super(pMessage, pCause);
    }

    /**
     * Message-only form, for a structural mismatch with no underlying cause.
     */
    public OdiImportInvalidZipSourceException(String pMessage)
    {
        super(pMessage);
    }

    /**
     * Cause-only form, for wrapping a failure that occurred while reading the zip.
     */
    public OdiImportInvalidZipSourceException(Throwable pCause)
    {
        super(pCause);
    }

}
