/*
 * Checked exception thrown when a string matches no constant of a lookup enum; each constructor
 * passes its message and cause straight to Exception.
 */
package oracle.odi.platformcompiler.exceptions;

public class EnumNotFoundException extends Exception
{
    public EnumNotFoundException()
    {
        super();
    }

    public EnumNotFoundException(final String msg)
    {
        super(msg);
    }

    public EnumNotFoundException(final Throwable throwable)
    {
        super(throwable);
    }

    public EnumNotFoundException(final String msg, final Throwable throwable)
    {
        super(msg, throwable);
    }
}
