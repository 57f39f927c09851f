package oracle.odi.debugfwk.client.api;

import oracle.odi.debugfwk.client.api.request.IEventRequestManager;
import oracle.odi.debugfwk.core.api.event.IEvent;
import oracle.odi.debugfwk.core.api.event.IEventQueue;
import oracle.odi.debugfwk.core.api.event.ISessionEndEvent;
import oracle.odi.debugfwk.core.api.event.IThreadBeginEvent;
import oracle.odi.debugfwk.core.api.event.IThreadEndEvent;
import oracle.odi.debugfwk.core.internal.response.JDBCDataResponse;

/**
 * Client view of one remote debug session; the observer callbacks below are invoked as events
 * arrive from the server.
 */
public interface IDebuggerInterface {
  /**
   * Identifies this client; requests carry it so the server can tell which client sent them.
   */
  public String clientId();

  /**
   * Gets the session id associated with the remote session.
   *
   * @return
   */
  public String sessionId();

  /**
   * Attaches the DebuggerInterface to the remote server for communication
   */
  public void connect(long timeout, long interval) ;

  /**
   * Disconnects the DebuggerInterface from remote server; method brings down the client plumbing
   */
  public void disconnect();

  /**
   * Gets an immutable list of the threads currently running in the debuggee VM.
   *
   * @return
   */
  public java.util.List<IExecutionThread> threads();

  /**
   * EventQueue is used for dispatching asynchronous events, such as breakpoints, to
   * all event requestors
   * returns an internal event queue containing newly generated events.
   */
  public IEventQueue eventQueue();

  /**
   * EventRequestManager provides access to events that the client wants
   * returns the object associated with the the internal event request manager.
   */
  public IEventRequestManager eventRequestManager();

  /**
   * Gets the ODI thread-group which encapsulates all the ODI threads being run as part of the debug session
   */
  public ThreadGroup threadGroup();

  /**
   * observer call back when client side breako point hit during debug
   */
  public void breakPointHit(IEvent event);

  /**
   * observer call back when step event generated during debug
   */
  public void stepped(IEvent event);

  /**
   * observer call back when session suspended during debug
   */
  public void suspended(IEvent event);

  /**
   * observer call back on session end
   */
  public void sessionEnded(ISessionEndEvent event);

  /**
   * observer call back on new thread started
   */
  public void threadStarted(IThreadBeginEvent event);

  /**
   * observer call back on thread end
   */
  public void threadEnded(IThreadEndEvent event);

  /**
   * observer call back on child thread spawning from parent thread
   */
  public void childInitiated(IEvent event);


  /**
   * observer call back when JDBC data received during debug
   */
  public void dataReceived ( JDBCDataResponse response) ;

}
