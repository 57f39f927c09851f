/*
 * Declares an IOException subtype that adds no message, fields or behavior.
 */
package oracle.odi.crypto.misc;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
    // Empty
}
