/*
 * Concrete subtype of OdiImportException, named on its own in the throws clause of the
 * importObjectFromXml overload taking an IImportRoot; constructors forward message and cause
 * unchanged.
 */
package oracle.odi.impexp;

/**
 * Indicate an Import of a OdiInsatnce upper version
 * 
 */
@SuppressWarnings("serial")
public class OdiImportNotSupportedException extends OdiImportException
{
    public OdiImportNotSupportedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OdiImportNotSupportedException(String message)
    {
        super(message);
    }

    public OdiImportNotSupportedException(Throwable cause)
    {
        super(cause);
    }

}
