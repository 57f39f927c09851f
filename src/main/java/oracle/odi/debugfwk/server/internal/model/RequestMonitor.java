/*
 * Routes queued request messages to their sessions on one daemon thread started when the class
 * loads. Each RequestManager registers under its session id; run takes each raw message from
 * RequestManager's shared queue, reads its session id and passes it to that manager's handle. All
 * sessions' requests are therefore handled one at a time in arrival order, and messages for
 * unregistered sessions are logged and dropped.
 */
package oracle.odi.debugfwk.server.internal.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.debugfwk.client.api.request.IRequest;
import oracle.odi.debugfwk.core.internal.json.JSONDeserializer;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

public class RequestMonitor
  implements Runnable
{
  private static RequestMonitor REQUEST_MONITOR_INSTANCE = new RequestMonitor();
  private Thread monitor;
  private static volatile Map<String, RequestManager> mRequestManagers;
  private JSONDeserializer deserializer = new JSONDeserializer();
  
  static
  {
    REQUEST_MONITOR_INSTANCE.init();
    mRequestManagers = Collections.synchronizedMap(new LinkedHashMap<String, RequestManager>());
  }
  
  /**
   * Replaces any manager already registered for the id; returns true only when none was there.
   */
  public static boolean register(String sessId, RequestManager manager)
  {
    return mRequestManagers.put(sessId, manager) == null;
  }
  
  public static boolean unregister(String sessId)
  {
    try
    {
      mRequestManagers.remove(sessId);
      return true;
    }
    catch (Exception e) {}
    return false;
  }
  
  public void init()
  {
    if (this.monitor == null)
    {
      this.monitor = new Thread(this, "Server-side request monitor");
      this.monitor.setDaemon(true);
      this.monitor.start();
    }
  }
  
  /**
   * A failure in one message is logged and the loop goes on; an interrupt is rethrown to the outer
   * catch, which ends the thread.
   */
  public void run()
  {
    while (true) {
      try
      {
        String sessionID = null;
        try
        {
          String message = RequestManager.getMessageQueue().take();
          Object msg = this.deserializer.deserialize(message);
          IRequest req = (IRequest)msg;
          sessionID = Long.toString(req.getSessionId());
          RequestManager manager = mRequestManagers.get(sessionID);
          if (manager != null)
          {
            AgentDebuggerLogger.log(Level.FINE, "[Request Monitor] processing request :" + req.toString());
            manager.handle(message);
          }
          else
          {
            AgentDebuggerLogger.log(Level.FINE, "[Request Monitor] **ignoring request request manager is null**  :" + req.toString());
          }
        }
        catch (InterruptedException ie)
        {
          AgentDebuggerLogger.log(Level.INFO, "agent.debugger.default_exception", ie, sessionID, getClass().getName());
          throw ie;
        }
        catch (Exception e)
        {
          AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e, sessionID, getClass().getName());
        }
      }
      catch (InterruptedException ie)
      {
        AgentDebuggerLogger.log(Level.INFO, "agent.debugger.interruptedException", ie);
        return;
      }
    }
  }
}
