package oracle.odi.agent.debugfwk;

/**
 * Management interface of {@link RemoteAgentDebuggerService}: the operations a remote debugger
 * client calls through JMX to attach to a session and exchange messages with it.
 */
public interface RemoteAgentDebuggerServiceMBean
{
    /**
     * Session ids are strings for connect and send but numbers for disconnect and accept.
     */
    public String connectClient(String pSessId, String pClientId, String pHostName, String pUser, String pConnectionId);

    public boolean disconnectClient(long pSessId);

    public String acceptMessage(long pSessId, String pMessage);

    public void sendMessage(String pSessId, String pMessage, long pSeqNumber);
}
