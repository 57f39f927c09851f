package oracle.odi.debugfwk.server.internal.message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.core.internal.message.IMessageListener;
import oracle.odi.debugfwk.server.IDisconnectListener;
import oracle.odi.debugfwk.server.api.message.IServerMessageBroker;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

/**
 * Abstract class implementing the broker
 */
public abstract class MessageBroker implements Runnable, IServerMessageBroker {

	protected List<IMessageListener> mListeners = new ArrayList<IMessageListener>();
	protected List<IDisconnectListener> mConnectDisconnectListeners = new ArrayList<IDisconnectListener>();

	/**
	 * One permit, fair ordering; used as a "connected" gate rather than a mutual-exclusion lock.
	 */
	protected Semaphore mConnectionSemaphore = new Semaphore(1, true);
	protected volatile boolean mIsConnected = false;
	private String mSessionId;

	public MessageBroker(String sessionId) {
		mSessionId = sessionId;
		// servers are initially not connected, so this flag blocks the writer
		// to wait once
		// until something connects to the server, the connect is responsible for
		// releasing this latch
		mConnectionSemaphore.acquireUninterruptibly();
	}

	@Override
	public void start(ThreadGroup group) {
		Thread reader = new Thread(group, this, "Server-side message communicator");
		// Daemon, so this thread never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public void addMessageListener(IMessageListener pListener) {
		synchronized (mListeners) {
			mListeners.add(pListener);
		}
	}

	@Override
	public void removeMessageListener(IMessageListener pListener) {
		synchronized (mListeners) {
			mListeners.remove(pListener);
		}
	}

	@Override
	public boolean isConnected() {
		return mIsConnected;
	}

	/**
	 * Sends a response message to the client when connected and the message is not null
	 *
	 * @param pJsonObject:
	 *            String data to be sent to client
	 */
	@Override
	public void send(String pJsonObject) {
		// Null messages and messages sent while disconnected are dropped, never queued.
		if (mIsConnected && pJsonObject != null) {
		    AgentDebuggerLogger.log(Level.FINE,"Server broker sending response");
			sendMessage(pJsonObject);
		}
	}

	@Override
	public void send(String pJsonObject, boolean pIsImmediate) {
		send(pJsonObject);
	}

	@Override
	public void connect(IMessageTransferAgent clientTransferAgent) {
		// Runs the listeners under the lock; a listener must not register or remove listeners from
		// another thread meanwhile.
		synchronized (mConnectDisconnectListeners) {
			for (IDisconnectListener listener : mConnectDisconnectListeners) {
				listener.connected();
			}
		}
	}

	@Override
	public void disconnect() {
		synchronized (mConnectDisconnectListeners) {
			for (IDisconnectListener listener : mConnectDisconnectListeners) {
				listener.disconnected();
			}
		}
	}

	/**
	 * Handles the actual send
	 *
	 * @param pJsonObject
	 */
	protected abstract void sendMessage(String pJsonObject);

	protected abstract void receiveData(String incomingData);

	@Override
	public void addConnectDisconnectListener(IDisconnectListener pListener) {
		synchronized (mConnectDisconnectListeners) {
			mConnectDisconnectListeners.add(pListener);
		}
	}

	@Override
	public void removeConnectDisconnectListener(IDisconnectListener pListener) {
		synchronized (mConnectDisconnectListeners) {
			mConnectDisconnectListeners.remove(pListener);
		}
	}

	protected String getSessionId() {
		return mSessionId;
	}
}
