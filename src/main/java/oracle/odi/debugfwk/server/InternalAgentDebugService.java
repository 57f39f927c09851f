/*
 * Keeps debug session observers by session id and connects debugger clients to them: agents
 * register observers, and connectClient polls the observer map until the requested session
 * appears. Child-session listeners are told when a session with a given parent starts. A listener
 * added after such a child is registered is notified at once; otherwise it waits in two maps until
 * registerSessionObserver finds it by parent id and removes it from both.
 */
package oracle.odi.debugfwk.server;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;

import oracle.odi.debugfwk.client.impl.ChildSessionStartNotificationListener;
import oracle.odi.debugfwk.client.impl.InternalAgentSessionStartNotification;
import oracle.odi.debugfwk.core.Pair;
import oracle.odi.debugfwk.core.api.event.impl.ChildSessionInitiatedEvent;
import oracle.odi.debugfwk.core.api.exceptions.DebugSessionNonExistentException;
import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.core.internal.json.JSONSerializer;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

/**
 * Agent debug manager singleton manages matching client's connecting to a session.
 * initiated by an agent
 * 
 */
public class InternalAgentDebugService implements IAgentDebugService
{
  
  /**
   * Created when the class loads; the constructor is private, so getInstance is the only way to
   * reach it.
   */
  private static InternalAgentDebugService INSTANCE = new InternalAgentDebugService();

  public static InternalAgentDebugService getInstance()
  {
    return INSTANCE;
  }

  // Private Attributes

  // Map of observers registered against a session id
  private volatile Map<String, IDebugSessionObserver> mObservers =
    new ConcurrentHashMap<String, IDebugSessionObserver>();
  
  /**
   * Listeners keyed by parent id and client id, so one client's entry can be dropped; kept in step
   * with mListeners.
   */
  private volatile Map<Pair<String, String>, ChildSessionStartNotificationListener> mSyncChildSessionStartListeners =
    new ConcurrentHashMap<Pair<String, String>, ChildSessionStartNotificationListener>();
  
  /**
   * Listeners keyed by parent id only; a later put for the same parent replaces the earlier one,
   * and registerSessionObserver looks here.
   */
  private volatile Map<String, ChildSessionStartNotificationListener> mListeners =
    new ConcurrentHashMap<String, ChildSessionStartNotificationListener>();

  // Private constructor
  private InternalAgentDebugService()
  {
  }
  
  @Override
  public boolean registerSessionObserver(String sessId,String pParentSessId,String pAgentName,String pAgentURL,IDebugSessionObserver observer)
  {
    // A child's registration fires at most one pending listener for its parent, then removes it
    // from both maps so it is not notified again.
    if(pParentSessId != null) {
      if(this.mListeners.get(pParentSessId) != null) {
        ChildSessionStartNotificationListener l = this.mListeners.remove(pParentSessId);
        this.notifySyncSessionListener(l,sessId);
        if(l!=null)
          this.mSyncChildSessionStartListeners.values().remove(l);
      }
    }
    // Returns false if an observer was already registered under this id, though the new one still
    // replaces it.
    return this.mObservers.put(sessId,observer) == null;
  }
  
  @Override
  public boolean unregisterSessionObserver(String sessId,String pParentSessId)
  {
    if(pParentSessId != null) {
      // Drops any pending listener for the parent, even one that was never notified.
      ChildSessionStartNotificationListener l = this.mListeners.remove(pParentSessId);
      if(l!=null)
        this.mSyncChildSessionStartListeners.values().remove(l);
    }
    
    return this.mObservers.remove(sessId) != null;
  }
  
  /**
   * Method invoked by the agent debug framework, in response to a client connection
   * event. Waits for an observer of the session to be registered, then connects
   * the client to it.
   * 
   * @param pSessId Session Id
   * @param pTimeout Timeout
   * @return Message transfer agent for the client
   * @throws IOException for I/O error
   */
  public IMessageTransferAgent connectClient(IMessageTransferAgent pMsgXferAgent,
    String pSessId, long pTimeout, String pClientId, String pHostName, String pUser) throws IOException
  {
    // Clamps the timeout to 5..300 and treats it as seconds, since each poll sleeps 2000 ms and
    // subtracts 2: pTimeout 1000 becomes 300, about 150 polls; pTimeout 1 becomes 5, three polls.
    long timeout = Math.min(300l,pTimeout);
    timeout = Math.max(5l,timeout);
    
    while(timeout > 0)
    {
      try
      {
        IDebugSessionObserver observer =this.mObservers.get(pSessId);
        
        if(observer==null)
        {
          Thread.sleep(2000);
          timeout -= 2l;
          continue;
        }
        
        return observer.connectClient(pMsgXferAgent, pClientId, pHostName, pUser);
      }
      catch(InterruptedException e) 
      {
        // An interrupt during the sleep skips the subtraction, so the same budget is polled again.
        ;
      }
    }
    
    // The message carries the caller's pTimeout, not the clamped value.
    throw new DebugSessionNonExistentException(
      AgentDebuggerLogger.getLocalizedMessage("agent.debugger.connection_timeout", pSessId,pHostName,pTimeout));
  }

  @Override
  public int getType()
  {
    return INTERNAL_AGENT_SERVICE;
  }

  @Override
  public boolean isEnabled()
  {
    // True when the property equals "true" ignoring case; if it is absent or false, the result
    // falls back to whether the IDE is running.
    boolean localAgentDebugEnabled =
      (System.getProperty("oracle.odi.agent.debug.enabled") == null) ?
        false : "true".equalsIgnoreCase(System.getProperty("oracle.odi.agent.debug.enabled"));
        return localAgentDebugEnabled?localAgentDebugEnabled:this.isRunningInStudio();
  }
  
  private static final String ideUIclass = "oracle.ide.Ide";

  /**
   * Calls the IDE class's static no-argument isRunning by reflection; any failure, including a
   * missing class, yields false.
   */
  public boolean isRunningInStudio()
  {
      boolean inUi = false;
      try {
          Class ide =
              Class.forName(ideUIclass);
          Method runMethod =
              ide.getDeclaredMethod("isRunning", null);
          if (runMethod != null &&
              runMethod.getGenericReturnType() == boolean.class) {
              runMethod.setAccessible(true);
              Object obj = runMethod.invoke(null, null);
              inUi = ((Boolean)obj).booleanValue();
          }
      } catch (Throwable e) {
      } 


      return inUi;
  }

  
  /**
   * Notifies the listener once for each registered observer whose parent id matches; only if none
   * matches is it stored for later.
   */
  public void addChildSessionStartListener(String pParentSessId, String pClientId,ChildSessionStartNotificationListener pListener) {
    boolean notified = false;
    synchronized (this.mObservers) {
        for(IDebugSessionObserver ob : this.mObservers.values()) {
          if(ob.getParentSessionId() != null )
          {
          if(ob.getParentSessionId().equals(pParentSessId)) {
            this.notifySyncSessionListener(pListener,ob.getDebugConfiguration().getSessId());
            notified=true;
            }
          }
        }
    }  
    if(!notified) {
      this.mSyncChildSessionStartListeners.put(new Pair<String, String>(pParentSessId, pClientId), pListener);
      this.mListeners.put(pParentSessId, pListener);
    }
  }
  
  /**
   * Removes this client's entry and any listener for the parent, whichever client added it.
   */
  public void removeChildSessionStartListener(String pParentSessId, String pClientId) {
    this.mSyncChildSessionStartListeners.remove(new Pair<String, String>(pParentSessId, pClientId));
    this.mListeners.remove(pParentSessId);
  }

  
  /**
   * Sends a notification to a sync session listener.
   * @param pListener Listener
   * @param pSessId session id
   */
  private void notifySyncSessionListener(ChildSessionStartNotificationListener pListener,String pSessId)
  {
    // Sends a serialized child-session event as the notification's user data, synchronously;
    // exceptions from serializing or from the listener are discarded.
    ChildSessionInitiatedEvent evt =
        new ChildSessionInitiatedEvent("Internal", null, pSessId);
      JSONSerializer ser = new JSONSerializer();
      String rslt = null;
      
      try
      {
        rslt = ser.serialize(evt);
        Notification n = new InternalAgentSessionStartNotification("ODI_DEBUGGER_CHILD_SESSION_EVENT","Internal", 0L, pSessId);
        n.setUserData(rslt);
        pListener.handleNotification(n,null);
      }
      catch (Exception e) 
      {
        ;
      }
  }

  
}
