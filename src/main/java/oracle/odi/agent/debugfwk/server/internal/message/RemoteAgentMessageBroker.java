package oracle.odi.agent.debugfwk.server.internal.message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.core.internal.message.IMessageListener;
import oracle.odi.debugfwk.server.internal.message.MessageBroker;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;
import oracle.odi.runtime.jmx.JMXUtil;

/**
 * Agent-side message broker that exchanges debugger messages with a remote
 * client through the agent's remote debugger MBean.
 */
public class RemoteAgentMessageBroker  extends MessageBroker implements IMessageTransferAgent {

	/*
	 * We collect messages to send via this queue until the client connects
	 */
	private LinkedBlockingQueue<String> mOutgoingMessages;

	/**
	 * The client at the other end of its MBean.
	 */
	private IMessageTransferAgent clientTransferAgent; 
	
	/**
	 * Shared by every broker instance and incremented without synchronization, so concurrent sends
	 * from several sessions can reuse or skip numbers.
	 */
	private static int sequenceNumber =0;

	/**
	 * Constructor.
	 * @param sessionId the debugger session this broker serves
	 */
	public RemoteAgentMessageBroker(final String sessionId){
	    super(sessionId);
		// Unbounded queue, so messages produced before a client connects are kept rather than
		// dropped.
		mOutgoingMessages = new LinkedBlockingQueue<String>();
	}

	@Override
	public void connect(IMessageTransferAgent transferAgent) {
		// Connection state must be set before the semaphore is released, or the run loop could
		// wake and still see itself disconnected.
		super.connect(transferAgent);
		clientTransferAgent = transferAgent;
		mIsConnected = true;
		// Wakes the run loop if it is blocked waiting for a client.
		mConnectionSemaphore.release();
	}

	@Override
	public void disconnect() {
		super.disconnect();
		clientTransferAgent = null;		
		// The semaphore is not drained here; a permit left from an earlier connect lets the run
		// loop spin once more before it blocks.
		mIsConnected = false;
	}

	/**
	 * The run loop waits for connect and then sends messages to client
	 * until disconnect.
	 */
	@Override
	public void run() {
		// Runs until the thread is interrupted.
		do {						
			AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.run stage1 session"+ getSessionId()+" mIsConnected="+mIsConnected);

			if(!mIsConnected) {
				try {
					mConnectionSemaphore.acquire();
				} catch (InterruptedException ie) {
					AgentDebuggerLogger.logFinest("agent.debugger.default_exception", ie, getSessionId(), this.getClass().getName());
					return;
				}
				// Re-checks the flag after acquire returns.
				continue; // loop back out to check mIsConnected again
			}
			AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.run stage2 session"+ getSessionId()+" mIsConnected="+mIsConnected);

			try {
				// Blocks until a message is queued; a message taken just as a disconnect occurs is
				// still sent, and a failed send is logged and dropped.
				final String messageToSend  = mOutgoingMessages.take();
				AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.run before \n"+messageToSend);

				doSend(getSessionId(), messageToSend);
			} catch (InterruptedException ie) {
				AgentDebuggerLogger.logFinest("agent.debugger.default_exception", ie, getSessionId(), this.getClass().getName());
				return;
			} catch (Exception e) {
				AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.default_exception", e, getSessionId(), this.getClass().getName());
			}
			AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.run stage3 session"+ getSessionId()+" mIsConnected="+mIsConnected);


		} while(true);
	}


	/**
	 * Called by agent internals in order to send a debugger-related message to
	 * the client debugger.  
	 * 
	 * However, no attempt is made here to handle situations where we might
	 * want to hide some messages from the client.
	 */
	@Override
	protected void sendMessage(final String jsonObject)
	{
		try {
			AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.sendMessage  before \n"+jsonObject);
			// put never blocks on an unbounded queue; an interrupt is only logged and that message
			// is lost.
			mOutgoingMessages.put(jsonObject);
			AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.sendMessage  after");

		} catch (InterruptedException ie) {
			AgentDebuggerLogger.logFinest("agent.debugger.default_exception", ie, getSessionId(), this.getClass().getName());
		}
	}

	/**
	 * When we get data back from the client, pass it on to the various
	 * internal listeners.
	 */
	@Override
	protected void receiveData(final String incomingData) {
		AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.receiveData init \n"+incomingData);

		if(incomingData != null) {
			// Locks the listener list so it cannot change while it is iterated; null data is
			// ignored.
			synchronized(mListeners) {
				for(IMessageListener listener : mListeners) {
					AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.receiveData submitting to listener");
					
					listener.messageReceived(incomingData);
				}
			}
		} 
		AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.receiveData end");

	}

	/**
	 * The actual method invocation is done here.
	 * @param sessionId - for which this debugger broker was created
	 * @param message - the message to be transferred
	 */
	@Override
	public void doSend(final String sessionId, final String message)
	throws Exception
	{
		AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.doSend start for session "+sessionId);

		 MBeanServer mbs = JMXUtil.getMBeanServer();

		 AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.doSend got mbs ref  for session "+sessionId+"[mbeanserver]"+mbs);

		 // The target MBean name includes the agent name, so AgentTracker must have been given the
		 // name before the first send.
		 ObjectName mbeanName = new ObjectName("oracle.odi.agent:name=remoteAgentDebuggerService,type=agent,application="+AgentTracker.getAgentName());

		 mbs.invoke(mbeanName,
				    "sendMessage",
				    new Object[]{sessionId, message, sequenceNumber++},
				    new String[]{"java.lang.String","java.lang.String","long"});
		AgentDebuggerLogger.log(Level.FINE,"[Server] RemoteAgentMB.doSend end for session "+sessionId);
	}

    /**
     * Passes a message received from the client on to the listeners.
     * @param message - the received message
     */
	@Override
    public void doReceive(final String message) throws Exception {
        receiveData(message);
    }

}
