package oracle.odi.impexp;

import oracle.odi.core.exception.OdiException;

/**
 * The Class OdiImportException indicates an error during Import from XML files.
 * 
 */
@SuppressWarnings("serial")
public abstract class OdiImportException extends OdiException
{

    /**
     * Instantiates a new odi import exception.
     * 
     * @param pMessage
     *            the message
     * @param pCause
     *            the cause
     */
    public OdiImportException(String pMessage, Throwable pCause)
    {
        // Base class is abstract, so callers always raise one of the concrete subclasses; catching
        // this type catches every import failure.
        super(pMessage, pCause);
    }

    /**
     * Instantiates a new odi import exception.
     * 
     * @param pMessage
     *            the message
     */
    public OdiImportException(String pMessage)
    {
        // Message-only form, for failures with no underlying exception.
        super(pMessage);
    }

    /**
     * Instantiates a new odi import exception.
     * 
     * @param pCause
     *            the cause
     */
    public OdiImportException(Throwable pCause)
    {
        // Cause-only form; the message comes from the base OdiException.
        super(pCause);
    }

}
