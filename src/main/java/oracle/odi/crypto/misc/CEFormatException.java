package oracle.odi.crypto.misc;

import java.io.IOException;

/**
 * Thrown when there is an error deserializing stream content
 * 
 */
public class CEFormatException extends IOException
{
    /**
     * The message is passed unchanged to IOException, so getMessage returns it.
     */
    public CEFormatException(String message)
    {
        super(message);
    }
}
