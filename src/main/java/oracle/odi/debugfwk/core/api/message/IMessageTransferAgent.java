/*
 * Contract to send a message to a named session and to receive one.
 */
package oracle.odi.debugfwk.core.api.message;

public interface IMessageTransferAgent {

    void doSend(String sessionName, String message) throws Exception ;

    void doReceive(String message) throws Exception;
    
}
