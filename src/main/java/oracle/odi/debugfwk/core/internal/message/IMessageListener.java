package oracle.odi.debugfwk.core.internal.message;

/**
 *  interface to be implemented by Entities using the Message Queue within MessageService to be
 *  informed about received JSON-strings.
 */
public interface IMessageListener
{
    /**
     * method to receive JSON-Strings stored in the Message Queue within MessageService
     *
     * @param pString JSON-String to be converted to a Java Object
     */
    public void messageReceived(String pString);
}
