package oracle.odi.impexp;

/**
 * This Exception gets thrown in the case of a object replacement problem
 * while importing from xml. This problem includes replacing an object of one
 * type by an object of another type.
 * 
 * 
 */
@SuppressWarnings("serial")
public class OdiImportReplaceException extends OdiImportException
{

    /**
     * Raised when a replacement fails, including when the replacement's type differs from the
     * replaced object's type.
     */
    public OdiImportReplaceException(String pMessage)
    {
         super(pMessage);
    }
    
    /**
     * Cause-only form, for wrapping a lower-level failure during replacement.
     */
    public OdiImportReplaceException(Throwable pThrowable)
    {
        super(pThrowable);
    }
    
    public OdiImportReplaceException(String pMessage, Throwable pThrowable)
    {
        super(pMessage, pThrowable);
    }

}
