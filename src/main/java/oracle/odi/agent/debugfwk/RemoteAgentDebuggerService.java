/*
 * Exposes the agent's debug service as a JMX MBean: remote debugger clients connect to a session,
 * push messages into it, and receive messages back as JMX notifications. Session observers are
 * registered by session id in a static map, and connectClient also records which JMX connection id
 * belongs to which session in a second static map. acceptMessage hands incoming text to the
 * observer's message broker, while sendMessage broadcasts outgoing text through the inherited
 * NotificationBroadcasterSupport. When a JMX connection closes or fails,
 * handleClientConnectionClose uses the connection map to disconnect that session's broker and drop
 * the mapping.
 */
package oracle.odi.agent.debugfwk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import oracle.odi.agent.debugfwk.server.internal.message.RemoteAgentMessageBroker;
import oracle.odi.debugfwk.core.api.exceptions.DebugServiceException;
import oracle.odi.debugfwk.core.api.exceptions.DebugSessionNonExistentException;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.debugfwk.server.IDebugSessionObserver;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;
import oracle.odi.util.JRFPlatformUtil;

public class RemoteAgentDebuggerService 
extends NotificationBroadcasterSupport 
implements IAgentDebugService, RemoteAgentDebuggerServiceMBean {
    
    /**
     * Shared instance returned by getInstance; the constructor stays public, but both maps are
     * static, so any instance sees the same observers and connections.
     */
    private static RemoteAgentDebuggerService INSTANCE = new RemoteAgentDebuggerService();
    
    public static RemoteAgentDebuggerService getInstance () {
        return INSTANCE;
    }
    
    /**
     * Map of observers keyed by session id
     */
    private static volatile Map<String, IDebugSessionObserver> mObservers = Collections.synchronizedMap (new LinkedHashMap<String, IDebugSessionObserver>());
    
    
    /**
     * for a given connection to the agent any active debugger sessions
     */
    private static volatile Map<String, String> mRemoteConnections = Collections.synchronizedMap (new LinkedHashMap<String, String>());
    
    public RemoteAgentDebuggerService () {
        super();
    }
    
    
    @Override
    public void addNotificationListener (NotificationListener listener,
                                   NotificationFilter filter,
                                   Object handback) {
        // Listeners added here receive each notification built in sendMessage.
        super.addNotificationListener (listener, filter, handback);
    }
    
    
    @Override
    public MBeanNotificationInfo[] getNotificationInfo () {
        // Advertises the two notification types clients may filter on; sendMessage in this class
        // emits only ODI_DEBUGGER_REMOTE_EVENT.
        String[] types = new String[] {
                            "ODI_DEBUGGER_REMOTE_EVENT",
                            "ODI_DEBUGGER_CHILD_SESSION_EVENT"
        };
        
        String name = Notification.class.getName();
        String description = "ODI Agent Debug service response";
        MBeanNotificationInfo info = 
            new MBeanNotificationInfo (types,
                                    name,
                                    description);
        
        return new MBeanNotificationInfo[] {info};
    }
    

    
    /**
     * 
     * @param pParentSessId           If present, indicates this session is a child session of the agent which recursively launched it
     */
    @Override
    public boolean registerSessionObserver (String pSessId
                                            , String pParentSessId
                                            , String pAgentName
                                            , String pAgentURL
                                            , IDebugSessionObserver pSessObserver) {
        // Only the session id and observer are stored. Returns true for a new id; a second
        // registration under the same id replaces the earlier observer and returns false.
        return mObservers.put (pSessId, pSessObserver) == null ? true : false;
    }
    
    

    @Override
    public boolean unregisterSessionObserver (String pSessId, String pParentSessId) { 
        // Returns false when no observer was registered for the id; the parent id plays no part in
        // the lookup.
        return mObservers.remove (pSessId) != null ? true : false;
    }
    

    @Override
    public String connectClient (String pSessId, String pClientId, String pHostName, String pUser, String pConnectionId) {
        
        AgentDebuggerLogger.log (Level.FINE, "[Server] " 
                + "RemoteAgentDebugService.connect init "
                + " for session " + pSessId);       
        
        // An unknown session is reported through the FAILURE return value, not an exception.
        IDebugSessionObserver observer = mObservers.get (pSessId); 
        if (observer == null) {
            return "FAILURE";
        }
        
        try {
            AgentDebuggerLogger.log (Level.FINE, "[Server] " 
                    + "RemoteAgentDebugService.connect begin "
                    + " for session " + pSessId);
            
            observer.connectClient (null, pClientId, pHostName, pUser);
            // Recorded only after the observer accepted the client, so a failed connect leaves no
            // connection entry; a reused connection id overwrites its earlier session.
            mRemoteConnections.put (pConnectionId, pSessId);
            
        } catch (Exception e) {
            AgentDebuggerLogger.log (Level.SEVERE, "agent.debugger.connect-error", e, pSessId);
            // Any failure from the observer is logged at SEVERE and rethrown wrapped in
            // DebugServiceException.
            throw new DebugServiceException ("Error occured in connecting to session " + pSessId, e) ;
        }
        
        AgentDebuggerLogger.log (Level.FINE,"[Server] " 
                + "RemoteAgentDebugService.connect endSuccess "
                + " for session " + pSessId);
        
        return "SUCCESS";
        
    }
    
    @Override
    public boolean disconnectClient (long pSessId) {
        // Always returns false and changes no state; connection teardown goes through
        // handleClientConnectionClose instead.
        return false;
    }
    
    @Override
    public String acceptMessage (long pSessId, String pMessage) {
        
        AgentDebuggerLogger.log (Level.FINE, "[Server] " 
            + "RemoteAgentDebugService.acceptMessage init "
            + " for session " + pSessId);       
    
        // Observers are keyed by string, so the numeric id is converted first, for example 42
        // becomes "42".
        IDebugSessionObserver observer = mObservers.get (Long.toString (pSessId));
        
        if (observer == null) {
            // Thrown before the try block, so it reaches the caller unwrapped rather than as a
            // DebugServiceException.
            throw new DebugSessionNonExistentException ("The session " + pSessId + " does not exist as a debuggable session");
        }
        
        try {
            AgentDebuggerLogger.log (Level.FINE, "[Server] "
                        + "RemoteAgentDebugService.acceptMessage doReceiveBegin "
                        + "for session " + pSessId);
            
            // The broker must be a RemoteAgentMessageBroker; any other broker type fails the cast,
            // which the catch below wraps in DebugServiceException.
            RemoteAgentMessageBroker messageBroker = (RemoteAgentMessageBroker) observer.getMessageBroker();

            messageBroker.doReceive (pMessage);
            
            AgentDebuggerLogger.log (Level.FINE,"[Server] "
                    + "RemoteAgentDebugService.acceptMessage doReceiveEnd "
                    + " for session " + pSessId);      
            
        } catch (Exception e) {
            AgentDebuggerLogger.log (Level.SEVERE, "agent.debugger.accept-error", e, pSessId);  
            throw new DebugServiceException ("Error occured in receiving message for session " + pSessId, e);
        }
        
        AgentDebuggerLogger.log (Level.FINE,"[Server] "
                + "RemoteAgentDebugService.acceptMessage end "
                + " for session " + pSessId);      
        
        return "SUCCESS";
    }
    
    
    @Override
    public void sendMessage (String pSessId, String pMessage, long pSeqNumber) {
        try {
            AgentDebuggerLogger.log (Level.FINE,"[Server] " 
                + "RemoteAgentDebugService.sendMessage init "
                + " for session " + pSessId); 

            // The notification carries the session id as its message text and the caller's
            // sequence number, with the debugger message itself in the user data.
            Notification n = new Notification ("ODI_DEBUGGER_REMOTE_EVENT",
                                               this,
                                               pSeqNumber,
                                               pSessId); 
            
            n.setUserData (pMessage);
            
            AgentDebuggerLogger.log (Level.FINE,"[Server] " 
                    + "RemoteAgentDebugService.sendMessage before send "
                    + "for session " + pSessId
                    + "[seqNumber]" + pSeqNumber
                    + "\n" + pMessage);             
            
            // Delivered through NotificationBroadcasterSupport to every listener whose filter
            // accepts it.
            sendNotification (n); 
            
            AgentDebuggerLogger.log (Level.FINE,"[Server] " 
                    + "RemoteAgentDebugService.sendMessage after send "
                    + "for session " + pSessId);             
            
        } 
        catch (Exception e) {
            AgentDebuggerLogger.log (Level.SEVERE, "agent.debugger.send-error", e, pSessId);  
            throw new DebugServiceException ("Error occured in sending message for session " + pSessId, e);                
        }
    }


    @Override
    public int getType () {        
        return CONTAINER_AGENT_SERVICE; 
    }

    @Override
    public boolean isEnabled () {        
        // The service reports itself disabled whenever the platform is clustered.
        return !(JRFPlatformUtil.isClustered());
    }
    
    /**
     * Called by RemoteAgentFaultToleranceListener when a JMX connection closes or fails. Returns
     * true only when a connected broker was found and disconnected without error.
     */
    boolean handleClientConnectionClose (String pConnectionId) {
    
        boolean disconnected = false;
        String sessionId  = mRemoteConnections.get (pConnectionId);
        if (sessionId != null) {
            AgentDebuggerLogger.log (Level.FINE, "[Server] "
                    + "RemoteAgentDebugService.handleClientConnectionClose "
                    + " retrived "
                    + " session " + sessionId + " for connectionId " + pConnectionId);                    
                    
            // The broker is disconnected only if it exists and still reports itself connected;
            // otherwise the result stays false.
            IDebugSessionObserver observer = mObservers.get (sessionId); 
            
            //disconnect client
            if (observer != null 
                    && observer.getMessageBroker () != null 
                    && observer.getMessageBroker ().isConnected ()) {
                try {
                    observer.getMessageBroker ().disconnect ();
                    disconnected = true; 
                    AgentDebuggerLogger.log (Level.FINE, "[Server] "
                        + "RemoteAgentDebugService.handleClientConnectionClose "
                        + "disconnected Client "
                        + " for connectionId / Session " + pConnectionId + " / " + sessionId);
                    
                } catch (Exception e) {
                    // A disconnect failure is logged at FINE and not rethrown, so the connection
                    // entry below is still removed.
                    AgentDebuggerLogger.log (Level.FINE, "[Server] "
                            + "RemoteAgentDebugService.handleClientConnectionClose"
                            + ", exception occured"
                            + " in disconnected Client "
                            + " for connectionId / Session " + pConnectionId + " / " + sessionId + e);                    
                }
            }
            // Removed whether or not the disconnect happened, so a later close event for the same
            // id finds nothing and returns false.
            mRemoteConnections.remove (pConnectionId);
        }
        
        return disconnected;
    }
}
