/*
 * Concrete subtype of the abstract OdiImportException, so it can be thrown and caught on its own;
 * its three constructors pass message, cause or both straight to the superclass.
 */
package oracle.odi.impexp;

/**
 * Indicate an Import of a OdiInsatnce upper version
 * 
 */
@SuppressWarnings("serial")
public class OdiImportForbiddenException extends OdiImportException
{
    public OdiImportForbiddenException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OdiImportForbiddenException(String message)
    {
        super(message);
    }

    public OdiImportForbiddenException(Throwable cause)
    {
        super(cause);
    }

}
