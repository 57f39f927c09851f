package oracle.odi.debugfwk.core;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers shared by the debugger client and server.
 */
public class CommonUtils
{
    /**
     * The full stack trace of an exception, as sent back to the debugger client.
     */
    public static String convertExceptionToString(Throwable pException)
    {
        StringWriter writer = new StringWriter();
        // printStackTrace also prints the causes, so the client gets the whole chain. A null
        // exception throws NullPointerException.
        pException.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
