package oracle.odi.debugfwk.server.internal.message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.core.internal.message.IMessageListener;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

/**
 * In-process broker: outgoing messages are handed straight to the client's transfer agent, and the
 * client pushes incoming ones back through doReceive.
 */
public class InternalAgentMessageBroker extends MessageBroker implements IMessageTransferAgent {

	private LinkedBlockingQueue<String> mOutgoingMessages = new LinkedBlockingQueue<String>();
	private IMessageTransferAgent clientTransferAgent;

	public InternalAgentMessageBroker(String sessionId) {
		super(sessionId);
	}

	@Override
	public void connect(IMessageTransferAgent transferAgent) {
		// Listeners are notified before the agent is stored and the flag is set, so a listener
		// that sends at this point has its message dropped.
		super.connect(transferAgent);
		clientTransferAgent = transferAgent;
		mIsConnected = true;
		// Wakes the sender loop; the constructor acquired the single permit, so the loop blocks
		// until the first connect.
		mConnectionSemaphore.release();
	}

	@Override
	public void disconnect() {
		super.disconnect();
		clientTransferAgent = null;
		// Queued messages stay in mOutgoingMessages and are delivered after a later reconnect.
		mIsConnected = false;
		// it is a bit tricky to stop the current reader thread
		// because some protocols (java socket) blocks the reader thread
		// on read operation and then the only way to stop this thread is to
		// leverage socket.close()
		// TODO should we leverage this ... Please review
	}

	@Override
	public void run() {
		try {
			String messageToSend = null;
			while (true) {
				// Once disconnected, the loop takes the semaphore permit and sleeps until connect
				// releases it again.
				if (!mIsConnected) {
					// No point in sending anything while we are not connected
					mConnectionSemaphore.acquire(); // waiting for connected state
				} else {
					try {
						// A failed doSend while connected drops this message; the loop carries on
						// with the next one.
						if (messageToSend == null)
							messageToSend = mOutgoingMessages.take(); // blocking statement
						if (!mIsConnected)
							continue; // kept until the next connect
						doSend(getSessionId(), messageToSend);
						messageToSend = null;
					} catch (InterruptedException ie) {
						// log and keep going
						AgentDebuggerLogger.logFinest("agent.debugger.send-error", ie, getSessionId());
					} catch (Exception e) {
						if (mIsConnected)
							messageToSend = null;
						AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.send-error", e, getSessionId());
						// continue sending
					}
				}
			}
		} catch (InterruptedException ie) {
			// exit
			AgentDebuggerLogger.logFinest("agent.debugger.default_exception", ie, getSessionId(), this.getClass().getName());
		}
	}

	@Override
	public void send(String jsonObject, boolean immediate) {
		if (immediate) {
			try {
				// Immediate sends bypass the queue and run on the caller's thread; while
				// disconnected the message is silently dropped.
				if (mIsConnected)
					doSend(getSessionId(), jsonObject);
			} catch (java.lang.InterruptedException ie) {
				// log this message
				AgentDebuggerLogger.logFinest("agent.debugger.default_exception", ie, getSessionId(), this.getClass().getName());
			} catch (Exception e) {
				// log this message
				AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.default_exception", e, getSessionId(), this.getClass().getName());
			}
		} else {
			this.send(jsonObject);
		}
	}

	@Override
	protected void sendMessage(String jsonObject) {
		try {
			// The queue is unbounded, so put does not block for capacity; an interrupt loses the
			// message.
			mOutgoingMessages.put(jsonObject);
		} catch (InterruptedException ie) {
			// ignore this message
			// log this
			AgentDebuggerLogger.logFinest("agent.debugger.default_exception", ie, getSessionId(), this.getClass().getName());

		} catch (Exception e) {
			// log this message
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.default_exception", e, getSessionId(), this.getClass().getName());
		}
	}

	@Override
	protected void receiveData(String incomingData) {
		if (incomingData != null) {
			// Listeners run while the lock is held, so a listener that adds or removes listeners
			// from another thread will wait.
			synchronized (mListeners) {
				for (IMessageListener listener : mListeners) {
					listener.messageReceived(incomingData);
				}
			}
		}
	}

	@Override
	public void doSend(String sessionId, String message) throws Exception {
		// Throws NullPointerException if called after disconnect has cleared clientTransferAgent.
		clientTransferAgent.doReceive(message);
	}

	@Override
	public void doReceive(String message) throws Exception {
		this.receiveData(message);
	}

}
