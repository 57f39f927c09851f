package oracle.odi.debugfwk.client.impl.message;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import oracle.odi.debugfwk.client.BaseDebuggerObject;
import oracle.odi.debugfwk.client.api.message.IClientMessageBroker;
import oracle.odi.debugfwk.client.api.request.IRequest;
import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.client.impl.DebuggerInterface;
import oracle.odi.debugfwk.core.internal.json.JSONDeserializer;
import oracle.odi.debugfwk.core.internal.json.JSONSerializer;
import oracle.odi.debugfwk.core.internal.message.IMessageListener;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

/**
 * Base broker implementing a synchronous request/reply over an asynchronous channel: each request
 * is parked in waitingQueue keyed by request ID until receiveData finds the matching response.
 */
public abstract class MessageBroker extends BaseDebuggerObject implements IClientMessageBroker {

    public MessageBroker(DebuggerInterface debugger) {
        super(debugger);
        // Shared by the sending thread and the receiving thread, so every access is synchronized
        // on this map.
        waitingQueue = new LinkedHashMap<String, WaitingRequest>();
    }

    @Override
    public void init() {
        // Acquire the event queue which will sink the events
        // from the serialized messages.
        listener = debugger().eventQueue();
    }

    @Override
    public void start() {
    }

    @Override
    public IResponse send(IRequest request) throws Exception {
        IResponse response = null;
        WaitingRequest storedRequest = null;

        // There is nothing to do here if we are not connected
        if (!mIsConnected) {
            // Returns null, not an error, when not connected; callers must handle a null response.
            return null;
        }

        if (request == null) {
            // No point in wasting cycles!
            return null;
        }

        try {
            // Must create the proxy object to handle events that arrive before the
            // message is actually sent (see below).
            storedRequest = new WaitingRequest(request);

            // Add the waiting request to the message map so that we will be
            // able to process the reply.
            //
            // NOTE we ensure that this put is done before the message is sent
            // to avoid a receive event happening before the map is updated.
            // The send is kept outside the locked section, since an event
            // arriving while this thread holds the lock would lead to a
            // dead-lock.
            synchronized (waitingQueue) {
                waitingQueue.put(String.valueOf(request.getRequestId()), storedRequest);
            }
            
            // serialize the message, and send it out on the wire!
            sendMessage(new JSONSerializer().serialize(request));
            
       } catch (InterruptedException ie) {
            AgentDebuggerLogger.logFinest("agent.debugger.client.default_exception", ie);
            if (mIsConnected) {
                throw ie;
            }
        } catch (Exception e) {
            AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.default_exception", e);
            throw e;
        }

        // Now wait for the reply to be inserted in the storedRequest... this
        // will get done when receiveData
        // discovers the message in the waitingQueue.
        //
        // Note: check replied as well as connected, in case the server has
        // quietly ended the session without telling us.

        if (storedRequest != null) {
            // Loop rather than a single acquire because the semaphore is also released on
            // disconnect; checking the flag ends the wait when the session drops with no reply.
            while (!storedRequest.replied() && mIsConnected) {
                storedRequest.mThreadWaitSemaphore.acquireUninterruptibly();
            }

            // No reply after the loop means disconnect released this waiter, so the broker
            // disconnects and reports it as an error.
            if (!storedRequest.replied()) {
                // Apparently there was no reply.  Disconnect from the server; since the server didn't disconnect from us.
                disconnect(true);
                throw new RuntimeException("Seems to have been disconnected from the server");
            }
            else {
                return storedRequest.reply();
            }
        }

        return response;
    }

    /**
     * If there is anything broker specific needing to be done to send a message, do it here.
     */
    protected abstract void sendMessage(String message) throws Exception;

    /**
     * Process a message received from the server.
     * 
     * @param data The message, formatted in our JSON format, from
     *            the server to process
     */
    protected void receiveData(String data) throws Exception {

        // Every message, reply or event, goes to the event queue before reply matching.
        if (listener != null) {
            listener.messageReceived(data);
        }

        // Then process at this end
        Object rcvd = new JSONDeserializer().deserialize(data);
        if (rcvd instanceof IResponse) {

            IResponse response = (IResponse)rcvd;
            String messageID = String.valueOf(response.getCorrelatingRequestId());

            WaitingRequest w = null;
            synchronized (waitingQueue) {
                // Removed rather than read, so a duplicate reply for the same ID finds no waiter
                // and is only logged.
                w = waitingQueue.remove(messageID);
            }
            if (w == null) {
                AgentDebuggerLogger.log(Level.FINE, "Received reply message with no sender " + data);
                return;
            } else {
                // Save the reply and signal the original caller
                w.setReply(response);
                w.mThreadWaitSemaphore.release();
            }
        }
    }

    @Override
    public void close() {
        // Only clears the flag; threads already waiting stay blocked until a reply or disconnect
        // releases them.
        mIsConnected = false;
    }
    
    @Override
    public void disconnect(boolean pServerForced) throws Exception {
        // Cleared before releasing waiters so each woken sender leaves its loop instead of waiting
        // again.
        mIsConnected = false;
        synchronized (waitingQueue) {
            for ( WaitingRequest waitingRequest : waitingQueue.values() ) {
                waitingRequest.mThreadWaitSemaphore.release();
            }
            waitingQueue.clear();
        }
        debugger().disconnect();
    }
    
    @Override
    public boolean isConnected() {
        return mIsConnected;
    }
    
    private static class WaitingRequest {

        public WaitingRequest(IRequest request) {
            sentRequest = request;
        }

        public void setReply(IResponse message) {
            reply = message;
        }

        public boolean replied() {
            return (reply != null);
        }

        public IResponse reply() {
            return reply;
        }

        private IRequest sentRequest;
        private volatile IResponse reply;

        /**
         * Starts with no permits so the sender blocks until a reply or disconnect releases one.
         */
        private Semaphore mThreadWaitSemaphore = new Semaphore(0, true);
    }

    private IMessageListener listener;

    private final Map<String, WaitingRequest> waitingQueue;

    protected volatile boolean mIsConnected;
    /**
     * Released on each connect but never acquired within this class.
     */
    protected Semaphore mConnectionSemaphore = new Semaphore(1, true);
}
