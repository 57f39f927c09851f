/*
 * Labels that mark console text as coming from server or client.
 */
package oracle.odi.debugfwk.client.impl.commandline;

public interface ConsoleConstants {

    public static String SERVER_SAYS = "Server says: ";

    public static String CLIENT_SAYS = "Client says: ";
}
