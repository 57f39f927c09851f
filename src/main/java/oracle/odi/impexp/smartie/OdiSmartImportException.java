package oracle.odi.impexp.smartie;

import oracle.odi.impexp.OdiImportException;

/**
 * Exception thrown when a problem is encountered during smart import.
 */
public class OdiSmartImportException extends OdiImportException {

    /**
     * Creates a smart import exception.
     * 
     * @param pMessage exception message
     * @param pCause root cause
     */
    public OdiSmartImportException(String pMessage, Throwable pCause) {
        // All constructors only delegate to OdiImportException, so handlers catching that type
        // also catch smart import failures.
        super(pMessage, pCause);
    }

    /**
     * Creates a smart import exception.
     * 
     * @param pMessage exception message
     */
    public OdiSmartImportException(String pMessage) {
        // No cause is recorded here.
        super(pMessage);
    }

    /**
     * Creates a smart import exception.
     * 
     * @param pCause root cause
     */
    public OdiSmartImportException(Throwable pCause) {
        super(pCause);
    }

}
