/*
 * Wraps a given exception or message in a new SAXException and throws it, so neither method ever
 * returns normally.
 */
package oracle.odi.platformcompiler.exceptions;

import org.xml.sax.SAXException;

public class SAXExceptionHelper
{
    public static void translateException(Exception e) throws SAXException
    {
        throw new SAXException(e);
    }

    public static void translateException(String msg) throws SAXException
    {
        throw new SAXException(msg);
    }
}
