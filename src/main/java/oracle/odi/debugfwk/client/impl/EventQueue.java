/*
 * Buffers debugger events for one client. messageReceived deserializes each incoming string with
 * JSONDeserializer and, when the result is an IEvent, appends it to an unbounded blocking queue.
 * remove hands events out in arrival order to the debugger's event thread, waiting when the queue
 * is empty. After close, pending events are dropped and remove throws RuntimeException.
 */
package oracle.odi.debugfwk.client.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import oracle.odi.debugfwk.client.BaseDebuggerObject;
import oracle.odi.debugfwk.core.api.event.IEvent;
import oracle.odi.debugfwk.core.api.event.IEventQueue;
import oracle.odi.debugfwk.core.internal.json.JSONDeserializer;
import oracle.odi.debugfwk.core.internal.message.IMessageListener;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

public class EventQueue extends BaseDebuggerObject implements IEventQueue, IMessageListener {
    /**
     * Set by close, and checked by remove both before and after waiting.
     */
    private boolean isClosed;

    /**
     * Unbounded, so put never blocks and take waits only while the queue is empty.
     */
    private LinkedBlockingQueue<IEvent> events;
    
    private JSONDeserializer deserializer = new JSONDeserializer();

    public EventQueue(DebuggerInterface debugger) {
        super(debugger);
        events = new LinkedBlockingQueue<IEvent>();
    }
    
    public void init()  {
    }    

    @Override
    public IEvent remove() throws InterruptedException {
        // Zero means wait with no time limit.
        return remove(0);
    }
    
    @Override
    public IEvent remove(long timeout) throws InterruptedException {
        // A negative timeout is rejected only when assertions are enabled. Otherwise it falls
        // through to take and waits with no limit.
        assert (timeout >= 0);
        IEvent result = null;
        
        if (isClosed) {
            throw new RuntimeException("Cannot remove from EventQueue. Disconnected");
        }
        
        
        // A non-empty queue is taken from directly, so the timeout applies only when a wait is
        // needed.
        if (!events.isEmpty()) {
            result = events.take();
        } else {
            // poll returns null on timeout. For example, remove(500) on an empty queue returns
            // null after about half a second.
            result = (timeout > 0) ? events.poll(timeout, TimeUnit.MILLISECONDS) : events.take();            
        }

        // A null result means the wait timed out. If the queue was closed during the wait, an
        // exception is thrown instead.
        if (result == null) {
            if (isClosed) {
                throw new RuntimeException("Cannot remove from EventQueue. Disconnected");
            } else {
                return null;
            }
        } else {
            return result;
        }
    }
    
    @Override
    public void messageReceived(String message) {
        // Null messages are ignored without logging.
        if (message == null) {
            return;
        }
        AgentDebuggerLogger.log(Level.FINE, "Client says: received message into client eventqueue");
        IEvent evt = null;
        synchronized (events) {
            try {
                Object result = deserializer.deserialize(message);                    
                // Deserialized results that are not events are dropped without logging.
                if (result != null && result instanceof IEvent) {                    
                    evt = (IEvent)result;                    
                    events.put(evt);
                }
            } catch (Exception e) {
                // Deserialization errors are logged and the message is dropped. The sender never
                // sees the failure.
                AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.default_exception", e);
            }
        }
    }
    
    /**
     * Clearing drops undelivered events. A thread already blocked in take keeps waiting until it
     * is interrupted or a new event arrives.
     */
    public synchronized void close() {
        this.isClosed = true;
        this.events.clear();
    }
}
