/*
 * Carries debugger traffic to a remote agent over JMX. connect opens a connector and calls the
 * agent MBean's connectClient until it answers "SUCCESS" or the clamped timeout runs out. It then
 * subscribes this object to notifications filtered to the session id. Requests leave through the
 * MBean's acceptMessage operation. Replies and events arrive as notifications whose user data goes
 * to receiveData. disconnect can send a DisconnectRequest, wakes blocked senders through the base
 * class, then unsubscribes and closes the connector.
 */
package oracle.odi.debugfwk.client.impl.message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.odi.debugfwk.client.impl.DebuggerInterface;
import oracle.odi.debugfwk.client.impl.request.DisconnectRequest;
import oracle.odi.debugfwk.core.api.exceptions.DebugSessionNonExistentException;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

public class RemoteAgentMessageBroker extends MessageBroker implements NotificationListener {

    // agentUrlPath = /jndi/Agent Name /jndi/weblogic.management.mbeanservers.runtime
    public RemoteAgentMessageBroker(DebuggerInterface debugger, String url, int port) {
        // Sets only host and port. Protocol, path, agent name and credentials stay null when
        // connect reads them.
        super(debugger);
        JMXHost = url;
        JMXServerPort = port;
    }

    public RemoteAgentMessageBroker(DebuggerInterface debugger, String agent, String jmxHost, int port, String user, String password, String agentUrlPath, String protocol) {
        super(debugger);
        // The agent name is the suffix of both the MBean ObjectName and the T3 JNDI path.
        agentName = agent;
        JMXHost = jmxHost;
        JMXServerPort = port;
        JMXProtocol = protocol;
        JMXUrlPath = agentUrlPath;
        odiUser = user;
        odiPassword = password;
    }

    @Override
    public void connect(String pClientId, String pHostName, String pUser, long pTimeout) throws Exception  {
        try {
            AgentDebuggerLogger.log(Level.FINE, "Remote connection timeout = " + pTimeout);
            String sessionid = debugger().sessionId();
            Map<String, Object> prop = new HashMap<String, Object>();
            JMXServiceURL url = new JMXServiceURL(JMXProtocol, JMXHost, JMXServerPort, JMXUrlPath);
            // Credentials travel as a two-element user/password array under the standard JMX
            // credentials key.
            prop.put("jmx.remote.credentials", new String[] { odiUser, odiPassword });

            // special case for WLS SA which requires a custom provider.
            if (WLS_AGENT_RUNTIME_SERVER.equals(JMXUrlPath)){
                // The WebLogic runtime path needs the WebLogic connector provider packages.
                prop.put ("jmx.remote.protocol.provider.pkgs" , "weblogic.management.remote");
                ClassLoader packageLoader = null;

                // Uses the class loader of WLSConnectionHelper when that class is present, or else
                // this class's loader. Any other failure becomes a RuntimeException with a
                // localized message.
                try {
                    //get the weblogic remote PKG
                    packageLoader = Class.forName("oracle.odi.ui.utils.WLSConnectionHelper").getClassLoader();
                } catch(ClassNotFoundException cex){
                    packageLoader = this.getClass().getClassLoader();
                } catch (Exception  exception ){
                    throw new RuntimeException (AgentDebuggerLogger.getLocalizedMessage("agent.debugger.connection_jmx_protocol_provide", sessionid, exception));
                }

                prop.put ("jmx.remote.protocol.provider.class.loader" , packageLoader);

                prop.put("java.naming.security.authentication", "none");
                prop.put("java.naming.security.principal", null);
                prop.put("java.naming.security.credentials", null);
                // The URL given by the caller is replaced by a T3 URL on the same host and port,
                // whose path is ODI_AGENT_DEBUG_SERVER plus the agent name.
                url = new JMXServiceURL("T3", url.getHost(),url.getPort(), ODI_AGENT_DEBUG_SERVER + agentName);
            }

            // jmxc is assigned here so that the catch block can close it if any later step fails.
            jmxc = JMXConnectorFactory.connect(url, prop);
            // Accepts only debugger-type notifications whose message equals this session id.
            filter = new DebuggerNotificationFilter(sessionid);
            mbsc = jmxc.getMBeanServerConnection();
            mbeanName = new ObjectName(DebugMBean + agentName);

            // Perform the connection
            long timeout = Math.min(MAX_TIMEOUT_TIME, pTimeout);
            // Clamps the timeout into the MIN..MAX range. The max is applied last, so
            // MIN_TIMEOUT_TIME wins if the bounds cross.
            timeout = Math.max(MIN_TIMEOUT_TIME, timeout);
            boolean connected = false;
            AgentDebuggerLogger.log(Level.FINE, "Remote connection timeout = " + pTimeout);
            // The timeout counts seconds. With a timeout of 10 and quick failed calls (connTime
            // 300 ms, so 300/1000 = 0 and delta = 2), each pass removes 2 and sleeps 2000 ms: 10,
            // 8, 6, 4, 2, 0, which gives five attempts.
            while (timeout > 0) {
                long connStartTime = System.currentTimeMillis();
                // The connector's connection id is sent as the fifth argument on every attempt.
                String pConnectionId = jmxc.getConnectionId();

                Object result = mbsc.invoke(mbeanName, "connectClient", new Object[] { sessionid, pClientId, pHostName, pUser, pConnectionId }, new String[] {
                        "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" });
                // Only the exact string "SUCCESS" counts as accepted; any other result triggers a
                // retry.
                if ("SUCCESS".equals(result)) {
                    connected = true;
                    break;
                }
                // Wait for 2 seconds before trying again
                long connTime = System.currentTimeMillis() - connStartTime;
                // A call of 1500 ms gives 1500/1000 = 1, so delta = 1: the loop removes 2 and
                // sleeps 1000 ms.
                long delta = 2 - (connTime / 1000);
                if (delta > 0) {
                    timeout -= 2;
                    AgentDebuggerLogger.log(Level.FINE, "Sleeping for " + (delta*1000));
                    Thread.sleep(delta * 1000);
                }
                else {
                    // A call of 3500 ms gives delta = 2 - 3 = -1, so there is no sleep and 3
                    // seconds are removed.
                    timeout -= connTime / 1000;
                }
            }
            if (!connected) {
                throw new DebugSessionNonExistentException(AgentDebuggerLogger.getLocalizedMessage("agent.debugger.connection_timeout", sessionid, pHostName, pTimeout));
            }
            // Listening starts only after the server has accepted the client.
            mbsc.addNotificationListener(mbeanName, this, filter, null);

            // Until mIsConnected is set, send returns null without sending.
            mConnectionSemaphore.release();
            mIsConnected = true;
        }
        catch (Exception e) {
            // Logs the error, closes any open connector (a close failure is attached as
            // suppressed), clears it and rethrows the original exception.
            AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.connect_error", e, debugger().sessionId());
            if (jmxc != null) {
                try {
                    jmxc.close();
                } catch (IOException ce) {
                    e.addSuppressed(ce);
                }
                jmxc = null;
            }
            throw e;
        }
    }

    @Override
    public void disconnect(boolean pServerForced) throws Exception {
        if (!pServerForced) {
            // Sent while still connected, because send returns null once the base disconnect
            // clears the flag.
            send(new DisconnectRequest(Long.parseLong(debugger().sessionId())));
        }
        // Blocked senders are released before the JMX resources go away.
        super.disconnect(pServerForced);
        try {
            // Removal uses the same filter and null handback as the registration. Any failure here
            // is only logged as a warning.
            mbsc.removeNotificationListener(mbeanName, this, filter, null);

            if (jmxc != null) {
                jmxc.close();
            }
            jmxc = null;
            mbsc = null;
        }
        catch (Exception e) {
            AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.client.disconnect_error", e, debugger().sessionId());
            // Log error but do not propagate
        }
    }

    @Override
    protected void sendMessage(String request) throws IOException {
        String sessionid = debugger().sessionId();
        try {
            AgentDebuggerLogger.log(Level.FINE, "[Client] RemoteAgentMessageBroker.sendMessage begin for session " + sessionid);
            // The session id is parsed to long for the operation. A non-numeric id throws here,
            // and the catch wraps it as an IOException.
            Object result = mbsc.invoke(mbeanName, "acceptMessage", new Object[] { Long.parseLong(sessionid), request }, new String[] { "long", "java.lang.String" });
            // A non-"SUCCESS" answer raises an IOException, which the catch below wraps in a
            // second IOException.
            if (!"SUCCESS".equals(result)) {
                throw new IOException("Error response received for RemoteAgentMessageBroker.sendMessage for session " + sessionid);
            }
            AgentDebuggerLogger.log(Level.FINE, "[Client] RemoteAgentMessageBroker..sendMessage end for session " + sessionid);
        }
        catch (Exception e) {
            AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.send_error", e, sessionid);
            throw new IOException(e);
        }

    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        // The message carries the session id that the filter matched, and the user data carries
        // the JSON payload.
        String sessionId = notification.getMessage();
        String data = (String)notification.getUserData();
        try {
            AgentDebuggerLogger.log(Level.FINE, "[Client] RemoteAgentMessageBroker.handleNotification begin for session " + sessionId);
            receiveData(data);
            AgentDebuggerLogger.log(Level.FINE, "[Client] RemoteAgentMessageBroker.handleNotification end for session " + sessionId);
        }
        catch (Exception e) {
            // Errors are logged and swallowed, so they do not reach the JMX notification
            // dispatcher.
            AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.receive_error", e, sessionId);
        }
    }

    //The agent host name
    public String getJMXHost() {
        return JMXHost;
    }

    private String JMXHost;
    private int JMXServerPort;
    private String JMXUrlPath;
    private String JMXProtocol;
    private String agentName ;
    private String odiUser;
    private String odiPassword;

    /**
     * Connection state that connect creates and disconnect clears.
     */
    private MBeanServerConnection mbsc;
    private JMXConnector jmxc;
    private ObjectName mbeanName;
    private DebuggerNotificationFilter filter;

    /**
     * JNDI path prefix for the T3 connection, completed with the agent name.
     */
    private static String ODI_AGENT_DEBUG_SERVER = "/jndi/oracle_odi_debugger_connector_";
    private static String WLS_AGENT_RUNTIME_SERVER = "/jndi/weblogic.management.mbeanservers.runtime";
    /**
     * ObjectName prefix for the agent debug MBean, completed with the agent name.
     */
    private static String DebugMBean = "oracle.odi.agent:name=remoteAgentDebuggerService,type=agent,application=";

}
