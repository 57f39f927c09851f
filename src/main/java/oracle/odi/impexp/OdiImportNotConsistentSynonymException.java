package oracle.odi.impexp;

/**
 * This exception indicate that a file to Synonym import is not consistent with
 * existing synonym in SNPS_SYNONYM table
 */
@SuppressWarnings("serial")
public class OdiImportNotConsistentSynonymException extends
        OdiImportException
{

    /**
     * Raised when a synonym import file conflicts with synonyms already stored in SNPS_SYNONYM.
     */
    public OdiImportNotConsistentSynonymException(String pMessage,
            Throwable pCause)
    {
        super(pMessage, pCause);
    }

    /**
     * Message-only form, for a conflict found by comparison with no underlying exception.
     */
    public OdiImportNotConsistentSynonymException(String pMessage)
    {
        super(pMessage);
    }

    public OdiImportNotConsistentSynonymException(Throwable pCause)
    {
        super(pCause);
    }

}
