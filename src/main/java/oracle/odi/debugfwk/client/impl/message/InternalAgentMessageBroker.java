/*
 * Links the debugger client to a debug service running in the same process, with no network hop.
 * connect registers this broker with the InternalAgentDebugService singleton for the current
 * session and stores the agent it returns. Outgoing serialized requests go straight to that
 * agent's doReceive. The service calls this broker's doReceive, which passes the text to
 * MessageBroker.receiveData to match replies and feed events.
 */
package oracle.odi.debugfwk.client.impl.message;

import oracle.odi.debugfwk.client.impl.DebuggerInterface;
import oracle.odi.debugfwk.client.impl.request.DisconnectRequest;
import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.server.InternalAgentDebugService;

public class InternalAgentMessageBroker extends MessageBroker implements IMessageTransferAgent {
    
    public InternalAgentMessageBroker(DebuggerInterface debugger) {
        super(debugger);
    }

    @Override
    public void connect(String pClientId, String pHostName, String pUser, long pTimeout) throws Exception {
        // Passes this broker as the callback agent, along with the session id, timeout and client
        // details.
        IMessageTransferAgent serverConnection = InternalAgentDebugService.getInstance().connectClient(this, debugger().sessionId(), pTimeout,pClientId,pHostName,pUser);
        serverTransferAgent = serverConnection;
        // The connected flag is set only after the server agent is stored, because
        // MessageBroker.send returns null until mIsConnected is true.
        mConnectionSemaphore.release();
        mIsConnected = true;
    }
    
    @Override
    public void disconnect(boolean pServerForced) throws Exception {
        // Only a client-initiated disconnect notifies the server. The request goes out before the
        // agent is cleared, because send needs serverTransferAgent.
        if (!pServerForced)
            send(new DisconnectRequest(Long.parseLong(debugger().sessionId())));
        serverTransferAgent = null;
        // The base class releases every blocked sender, empties the waiting map and tells the
        // debugger.
        super.disconnect(pServerForced);      
    }

    @Override
    protected void sendMessage(String message) throws Exception {
        doSend(debugger().sessionId(),message);
    }

    /**
     * The session id argument is ignored, since the stored agent already belongs to one session.
     */
    @Override
    public void doSend(String sessionId, String message) throws Exception {
        serverTransferAgent.doReceive(message);
    }

    @Override
    public void doReceive(String message) throws Exception {
        this.receiveData(message);        
    }
    
    private IMessageTransferAgent serverTransferAgent;
}
