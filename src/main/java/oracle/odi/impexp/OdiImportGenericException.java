/*
 * Concrete subtype of the abstract OdiImportException, which cannot be instantiated itself; each
 * constructor forwards its message and cause unchanged.
 */
package oracle.odi.impexp;

@SuppressWarnings("serial")
public class OdiImportGenericException extends OdiImportException
{
    public OdiImportGenericException(String pMessage, Throwable pCause)
    {
        super(pMessage, pCause);
    }

    public OdiImportGenericException(String pMessage)
    {
        super(pMessage);
    }

    public OdiImportGenericException(Throwable pCause)
    {
        super(pCause);
    }

}
