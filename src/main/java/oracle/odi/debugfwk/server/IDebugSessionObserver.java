package oracle.odi.debugfwk.server;

import java.io.IOException;

import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.server.api.message.IServerMessageBroker;
import oracle.odi.debugfwk.server.internal.model.DebugConfiguration;

/**
 * Interface to manage client connections..
 * 
 */
public interface IDebugSessionObserver
{
  /**
   * Returns the debug configuration for the observer
   */
  public DebugConfiguration getDebugConfiguration();

  /**
   * Returns the parent session id, if any.
   */
  public String getParentSessionId();

  /**
   * Starts issuing session initiation messages to the transport layer as long
   * as the transport agent stays active
   * 
   * @param pMsgXferAgent
   *            Message transfer agent.
   * @param pClientId
   *            Client id for which messages are being initiated.
   * @param pHostName client host name
   * @param pUser client user
   * @return Message transfer agent
   * @throws IOException  for I/O issues
   */
  public IMessageTransferAgent connectClient(
    IMessageTransferAgent pMsgXferAgent, String pClientId, String pHostName, String pUser) throws IOException;

  /**
   * Broker that carries messages for this observer's session.
   */
  public IServerMessageBroker getMessageBroker();

}
