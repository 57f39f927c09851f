package oracle.odi.debugfwk.server.api.message;

import java.io.IOException;

import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.core.internal.message.IMessageListener;
import oracle.odi.debugfwk.server.IDisconnectListener;

/**
 * A broker represents both the sender and receiver of messages
 * between the debugger client and server
 *
 * A minimum required implementation of this interface is the <B>socket</B> tcp communication medium
 * however any of the medium such as REST/JNDI can be implemented
 *
 */
public interface IServerMessageBroker {

	/**
	 * Starts the broker's background communication thread inside the given group.
	 */
	void start(ThreadGroup group);

	void addMessageListener(IMessageListener pListener);

	void removeMessageListener(IMessageListener pListener);

	/**
	 * Listeners registered through addConnectDisconnectListener are notified on connect and
	 * disconnect.
	 */
	void connect(IMessageTransferAgent transferAgent) throws IOException;

	void disconnect();

	void send(String pJsonObject);

	/**
	 * When pIsImmediate is true an implementation may bypass any outgoing queue; MessageBroker
	 * ignores the flag.
	 */
	void send(String pJsonObject, boolean pIsImmediate);

	boolean isConnected();

	void addConnectDisconnectListener(IDisconnectListener pListener);

	void removeConnectDisconnectListener(IDisconnectListener pListener);

}
