package oracle.odi.impexp;

/**
 * OdiImportUserProcedureOverKMException.
 * This exception appears when a user procedure, from a previous version, cannot be imported in replacement of a 
 * knowledge module, from a new version, because this user procedure is using options that were not defined in the 
 * previous version of the knowledge module.
 */
@SuppressWarnings("serial")
public class OdiImportUserProcedureOverKMException extends OdiImportException
{
	/**
     * @param pMessage exception message
     * @param pCause   cause of the exception
     */
    public OdiImportUserProcedureOverKMException(String pMessage, Throwable pCause)
    {
        // Raised when an older user procedure replacing a newer knowledge module uses options the
        // module does not define.
        super(pMessage, pCause);
    }

    /**
     * @param pMessage exception message
     */
    public OdiImportUserProcedureOverKMException(String pMessage)
    {
        // Message-only form, for the option mismatch with no underlying cause.
        super(pMessage);
    }

    /**
     * @param pCause exception cause
     */
    public OdiImportUserProcedureOverKMException(Throwable pCause)
    {
        // Cause-only form, for wrapping a lower-level failure while checking options.
        super(pCause);
    }
}
