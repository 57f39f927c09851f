package oracle.odi.runtime.jmx;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import oracle.odi.agent.debugfwk.RemoteAgentFaultToleranceListener;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.util.JRFPlatformUtil;

/**
 * Manages JMX infrastructure needed to access Agent runtime MBeans
 * using JMX connectivity. The logic differs between agents hosted on
 * WebLogic and standalone agents. <p>
 *  <b>WebLogic</b><br/>
 * The JMX infrastructure is already provided by the weblogic container,
 * which provides access to the weblogic JMX runtime mbean server. This
 * server is looked up using Jndi.<br/>
 *  <b>Standalone Agents</b><br/>
 *  Here there is no JNDI runtime MBeanServer, so an RMI registry, an
 * MBeanServer and a JMX connector server are created by
 * <code>initRemoteJMXAccess(...)</code>.
*/
public class JMXUtil {
	// JMX domain of the MBeanServer created for standalone agents
    private static String DEFAULT_JMX_DOMAIN = "oracle.odi.agent";
    
    // Form of JMX Url
    //service:jmx:rmi:///jndi/rmi://host:port/serverName --- STANDALONE
    //service:jmx:iiop:///jndi/weblogic.management.mbeanservers.runtime --- WEBLOGIC
    private static String AGENT_SERVER_NAME = "odiagent";
    private static String WLS_AGENT_RUNTIME_SERVER = "/jndi/weblogic.management.mbeanservers.runtime";
    private static String WAS_AGENT_RUNTIME_SERVER = "/jndi/JMXConnector";
    
    private static String ODI_AGENT_DEBUG_SERVER = "/jndi/oracle_odi_debugger_connector_";
    
    /**
     * Port Unknown
     */
	public static final int PORT_UNKNOWN = -1;
    /**
     * Assumed port offset used 
     */
	private static final int PORT_OFFSET = 1000;
    /**
     * Absolute maximum possible port number
     */
	private static final int MAX_PORT_VALUE = 65535;
    /**
     * Default JMX port number.
     */
	private static final int JMX_DEFAULT_PORT = 20810;
    /**
     * JMX runtime protocol  
     */
	private static final String RMI = "rmi";
    /**
     * JMX runtime protocol  
     */
	private static final String IIOP = "iiop";
    
	// Internal MBeanServer
	private static MBeanServer s_MBeanServer = null;
	// Connector server started by initRemoteJMXAccess (standalone)
	private static JMXConnectorServer s_connectorServer = null;
	/**
	 * Port used by JMX runtime (standalone)
	 */
	private static int s_ServerPort = PORT_UNKNOWN;
	/**
	 * WebLogic Domain name (Managed WLOS)
	 */
	private static String s_wlsDomain = null;
	/**
	 * HTTP URL 
	 */
	private static String s_httpUrl;
    /**
     * Is Clustered 
     */
	private static boolean s_isClustered = false;
	/**
	 * Server's HTTP Port
	 */
	private static int s_httpPort = PORT_UNKNOWN;
	
	/* 
	 * Enumerated constants for the Agent's JMX host server.
	 */
	private static enum Agent_Host_TYPE{
		STANDALONE,
		WEBLOGIC,
		UNKNOWN
	}
	/* 
	 * Enumerated constants for the Agent's JMX protocol.
	 */
	private static enum JMX_Protocol{
		RMI,
		IIOP,
        UNKNOWN
	}
	/**
	 * Agent's JMX host server
	 */
	private static Agent_Host_TYPE s_agentType = Agent_Host_TYPE.UNKNOWN;
	/**
	 * Agent's JMX protocol
	 */
	private static JMX_Protocol s_protocol = JMX_Protocol.UNKNOWN;
    
	/**
	 * Current ODI instance
	 */
	private static OdiInstance s_odiInstance;
	
    
	/**
	 * Helper class not meant to be instantiated 
	 */
    private JMXUtil()
    {
		// Helper class not meant to be instantiated
    }
    
    /** 
     * Returns the MBeanServer already set up, or on WebLogic looks it up
     * in jndi, and reads the server configuration from JRFPlatformUtil.
     * @return the MBeanServer in use within the JVM, or null if none was found.
     */
    public static MBeanServer getMBeanServer(){
		
	    // Configuration is read only once; after a server is cached, later calls skip all of this.
	    if(s_MBeanServer == null){
			// Returns null without caching, so a later call retries once the platform is
			// initialized.
			if(!JRFPlatformUtil.isInitialized()){
				AgentLogger.log(Level.WARNING, "JRFPlatformUtil not initialized. Unable to get server configuration.");
				return null;
			}
			if(JRFPlatformUtil.isWebLogic()){
				s_agentType = Agent_Host_TYPE.WEBLOGIC;
				JMXSpringUtil util = new JMXSpringUtil();
				// Only WebLogic obtains a server here; otherwise s_MBeanServer stays null and
				// settings below are re-read on every call.
				s_MBeanServer = util.getMBeanServer("java:comp/env/jmx/runtime");
			}
				
			s_wlsDomain = JRFPlatformUtil.getDomainName();
            // Set info about jmx protocol, port
            String jmxProtocol = JRFPlatformUtil.getJmxProtocol();
            
            // A null protocol leaves s_protocol unchanged, so getProtocol may report UNKNOWN.
            if (jmxProtocol != null) {
                if (jmxProtocol.equals(IIOP)) {
                    s_protocol = JMX_Protocol.IIOP;
                } else {
                    s_protocol = JMX_Protocol.RMI; // RMI is the default
                }
            }

            s_ServerPort = JRFPlatformUtil.getJmxPort();
            // The HTTP port is set to the JMX port here, unlike the standalone path where they
            // differ.
            s_httpPort = s_ServerPort;
		
            // Set info about managed/ admin server
            s_httpUrl = JRFPlatformUtil.getHttpURL();
            s_isClustered = JRFPlatformUtil.isClustered();
		}

		return s_MBeanServer;
	}
    
	
    /**
     * Sets up a JMXConnectorServer, that is, a standalone jmx connection.
     * Initialize remote access to Agent MBeanServer, if not already done.<p>
     * The port is chosen as follows: <ul>
     * <li> If jmxPort param is set, that port is used<br/>
     * <li> Otherwise jmxPort = httpPort + 1000. For example if http-port 
     * is 7001 then jmxPort = 8001<br/> 
     * <li> If that value exceeds the maximum port number, the default
     * JMX port is used
     * </ul>
     * If the RMI registry cannot be created on the chosen port, a
     * JMXPortException is thrown.
     * 
     * @param jmxPort       Port to use to make the connection
     * @param httpPort      HTTP port this agent is listening on
     * 
     * @throws IOException
     * @throws JMXPortException
     */
    public static void initRemoteJMXAccess(int jmxPort, int httpPort, String pProtocol) 
    throws IOException,JMXPortException {
        // Runs only once; a second call, or one after a server was found, does nothing.
        if (null == s_MBeanServer) {
            s_agentType = Agent_Host_TYPE.STANDALONE;

            if (pProtocol != null && pProtocol.equalsIgnoreCase(IIOP)) {
                s_protocol = JMX_Protocol.IIOP;
            } else {
                s_protocol = JMX_Protocol.RMI; // RMI is the default
            }

            s_httpPort = httpPort;
            
            if (jmxPort != PORT_UNKNOWN) {
                s_ServerPort = jmxPort;
            } else {
                // Example: HTTP port 20910 gives 21910; HTTP port 65000 gives 66000, above 65535,
                // so 20810 is used.
                s_ServerPort = httpPort + PORT_OFFSET;
                if (s_ServerPort > MAX_PORT_VALUE) {
                    s_ServerPort = JMX_DEFAULT_PORT;
                }
            }

            try {
                // The registry must exist on the port before the connector server binds its name
                // there.
                LocateRegistry.createRegistry(s_ServerPort);
            } catch (Exception e) {
                // Agent type and port are already set, but s_MBeanServer stays null, so a later
                // call can try again.
                throw new JMXPortException(e, s_ServerPort);
            }

            s_MBeanServer = MBeanServerFactory.createMBeanServer(DEFAULT_JMX_DOMAIN);

            // create the JMX connectorServer
            // For example, service:jmx:rmi://hostname/jndi/rmi://hostname:port/name
            JMXServiceURL url = getJMXServiceURL();
            // The authenticator makes every remote connection supply credentials checked by
            // ODIJMXAuthenticator.
            HashMap<String, ODIJMXAuthenticator> env = new LinkedHashMap<String, ODIJMXAuthenticator>();
            env.put(JMXConnectorServer.AUTHENTICATOR, new ODIJMXAuthenticator());
            JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(url, env, s_MBeanServer);
            // Start the JMX connector server
            cs.start();
            s_connectorServer = cs;
            // Register the fault tolerance listener for connector server notifications
            try {
                // Listener failure is only logged; the connector server keeps running.
                cs.addNotificationListener(RemoteAgentFaultToleranceListener.getInstance(), null, null);
            } catch (Exception e) {
                AgentLogger.log(Level.FINER, "error during adding RemoteAgentFaultToleranceListener ", e);
            }
        }
    }
    
    /**
     * Shuts down the RMI server that is used to connect remotely to the agent
     * mbeans using <bold>JMX</bold> if such exists. This only applies to those
     * agents who opened such a connection. i.e. standalone agents.
     * @throws java.io.IOException
     */
    public static void stopRemoteJMXAccess() throws IOException 
    {
        if (JMXUtil.agentIsStandalone() == true)
        {
            JMXServiceURL url = getJMXServiceURL();
            // Stops the connector server started by initRemoteJMXAccess.
            JMXConnectorServer cs = s_connectorServer;
            AgentLogger.log(Level.FINER, "MBEAN SERVER IS BEING STOPPED ");
            if (cs != null) {
                cs.stop();
            }
        }
    }
    
    public static void registerNotificationListener(ObjectName name, NotificationListener listener) throws Exception
    {
        if (JMXUtil.agentIsStandalone() == true)
        {
            JMXServiceURL url = getJMXServiceURL();
            // Uses the in-process MBeanServer directly, so no remote connection is opened.
            MBeanServerConnection mbsc = s_MBeanServer;
            mbsc.addNotificationListener(name, listener, null, null);
        }
    }    
    
    public static void unregisterNotificationListener(ObjectName name, NotificationListener listener) throws Exception
    {
        if (JMXUtil.agentIsStandalone() == true)
        {
            JMXServiceURL url = getJMXServiceURL();
            MBeanServerConnection mbsc = s_MBeanServer;
            mbsc.removeNotificationListener(name, listener);
        }
    }        


	/* 
	 * Adds on WebLogic or Standalone types
	 */

	/**
	 * Check if this agent is a standalone agent, i.e. one for which the JMX
     * infrastructure was set up by initRemoteJMXAccess.
	 * @return true if this is a standalone agent
	 */
	public static boolean agentIsStandalone() {
		return (s_agentType == Agent_Host_TYPE.STANDALONE);
	}

	/**
	 * Checks if the host for this agent is a weblogic server.
	 * @return true if the host is weblogic; false otherwise
	 */
	public static boolean agentIsWebLogic() {
		return (s_agentType == Agent_Host_TYPE.WEBLOGIC);
	}

	/**
	 * Returns the agent's host type as a string.
	 * @return "STANDALONE", "WEBLOGIC" or "UNKNOWN"
	 */
	public static String getAgentType() {
		switch (s_agentType) {
			case STANDALONE: {
				return "STANDALONE";
			}
			case WEBLOGIC: { 
				return "WEBLOGIC";
			}
			default: return "UNKNOWN";
		}
	}

	/**
	 * This represents the port used by the JMX  Server. It is used to
     * build a JMX <url>
	 * @return the JMX server port used, if configured, or PORT_UNKNOWN otherwise.
	 */
	public static String getServerPort() {
		// PORT_UNKNOWN comes back as "-1".
		return "" + s_ServerPort;
	}

    public static String getServerHttpPort(){
        return "" + s_httpPort;
    }
    
    /**
     * Returns an empty string when the local host name cannot be resolved.
     */
    public static String getHostName(){
        try {
            InetAddress addr = InetAddress.getLocalHost();        
            return addr.getCanonicalHostName();
        } catch (UnknownHostException ex) {
            AgentLogger.log(Level.FINER, "error getting HostName" , ex);
        }
        return "";
    }
    
    /**
     * Returns Protocol used to create JMXServiceUrl object.<br>
     * NOTE: Method returns only upper case protocol names.
     * 
     * @return
     */
    public static String getProtocol(){
        if (s_protocol == JMX_Protocol.IIOP){
            return IIOP.toUpperCase();
        }else if (s_protocol == JMX_Protocol.RMI){
            return RMI.toUpperCase();
        } else{
            return "UNKNOWN";
        }
    }
    
	/**
	 * returns the WebLogic domain name if this agent is running on a 
     * weblogic server. Otherwise an empty string will return.
	 * @return weblogic domain or an empty string
	 */
	public static String getWLSDomain(){
		// Normalises null to empty so callers never receive null.
		if (s_wlsDomain == null) s_wlsDomain = "";
		return s_wlsDomain;
	}

    /**
     * Gets the <url> path used in the creation of a JMX service
     * @return url path.
     */
	public static String getUrlPath() {
		switch (s_agentType) {
			case STANDALONE: {
				return "/jndi/rmi://" + getHostName() + ":" + getServerPort() + "/" + AGENT_SERVER_NAME;
			}
			case WEBLOGIC: { 
				return WLS_AGENT_RUNTIME_SERVER;
			}
			// An unknown agent type gives an empty path.
			default: return "";
		}
	}
    
    public static void setODIInstance(OdiInstance inst) 
    {
        s_odiInstance = inst;
    }


	/////////////////////////////////////////////////////////////////////
	// PRIVATE HELPERS
	
	private static JMXServiceURL getJMXServiceURL() throws MalformedURLException
    {
        JMXServiceURL theURL = null;


        // If the resolved host name makes an invalid URL, it is retried with a null host, which
        // JMXServiceURL replaces with the local host.
        try{
			theURL = new JMXServiceURL(
                    getProtocol(), 
                    getHostName(), 
                    Integer.parseInt(getServerPort()), 
                    getUrlPath());
		}catch (MalformedURLException ex) {
            theURL = new JMXServiceURL(
                    getProtocol(), 
                    null, 
                    Integer.parseInt(getServerPort()), 
                    getUrlPath());
            
		}
        return theURL;
	}
    
    public static JMXServiceURL getJMXDebugServiceUrl() 
    {
        JMXServiceURL url = null;
        try {
            // On WebLogic the debug connector uses the platform protocol and port and a name per
            // agent.
            if(JRFPlatformUtil.isWebLogic())
            {
                String jmxProtocol = JRFPlatformUtil.getJmxProtocol();
                int jmxServerPort = JRFPlatformUtil.getJmxPort();
                url = new JMXServiceURL(
                         jmxProtocol, 
                         getHostName(), 
                         jmxServerPort, 
                         ODI_AGENT_DEBUG_SERVER + AgentTracker.getAgentName());
            }
            else
            {
                 url = getJMXServiceURL();
            }
        } catch (MalformedURLException ex) {
            // Returns null when the URL cannot be built.
            AgentLogger.log(Level.FINER, "error getting getJMXDebugServiceUrl" , ex);
        }
        return url;
    }
    
    /**
     * Gets the underlying <code>JMXServiceURL</code> object that is used to 
     * create the connector and provide access to the JMX server for remote managment and monitoring.
     * @return url as String
     */
    public static String getServiceUrl() {
        try {
            return getJMXServiceURL().toString();
        } catch (MalformedURLException ex) {
            AgentLogger.log(Level.FINER, "error getting getServiceUrl" , ex);
        }
        // Returns an empty string when the URL cannot be built.
        return "";
    }
    
    public static String getHttpURL(){
        return s_httpUrl;
    }
    
    public static boolean isClustered(){
        return s_isClustered;
    }
    
    
    /**
     * An Authenticator for ODI JMX access.
     * The credentials are checked against the security manager of the
     * current ODI instance.
     */
    public static class ODIJMXAuthenticator implements JMXAuthenticator
    {
        public ODIJMXAuthenticator()
        {
        }
        
        /**
         * Authenticates an object by using odi authentication
         * @throws SecurityException
         * @param credentials user and password as String[]
         * @return Subject containing the authenticating JMX Principal
         */
        @Override
        public Subject authenticate(Object credentials) {
            // Only String[] is accepted; null gets its own message.
            if (credentials instanceof String[] == false)
            {
                if (credentials == null)
                  throw new SecurityException("Credentials were null");
            
                throw new SecurityException("Credentials should be passed as String[]");
            }

            String[] lCredentials = (String[])credentials;
            // The first element is the user and the second the password; extra elements are
            // ignored.
            if (lCredentials.length < 2 || lCredentials[0] == null || lCredentials[1] == null)
                throw new SecurityException("Credentials should contain user and password");
            String user = lCredentials[0];
            String pwd = lCredentials[1];
            Authentication auth = null;
            
            try {
                // With no ODI instance set, auth stays null and the login is refused below.
                if(s_odiInstance!=null){
                    auth = s_odiInstance.getSecurityManager().createAuthentication(user, pwd.toCharArray());
                }
            } catch (Exception ex) {
                // Any exception will eventually be converted to SecurityException
                String errorMessage = "error authenticating jmx user " + user + " ";
                AgentLogger.log(Level.FINER, errorMessage, ex );
                throw new SecurityException(errorMessage, ex);
            }
            if(auth!=null){
                // The authentication is closed at once; only the user name is kept in the Subject.
                auth.close();
                // If the user was not authenticated then an exception would be thrown
                return new Subject(true,
                    Collections.singleton(new JMXPrincipal(user)),
                        Collections.EMPTY_SET,
                        Collections.EMPTY_SET);
            }
            throw new SecurityException("user should equal the password");
        }
    }


    /**
     * Example: "host:8001" gives 8001; no colon parses the whole string, and a non-number gives
     * PORT_UNKNOWN.
     */
    private static int getPortFromURL(String url)
    {
    	// Parse thru the url characters looking for the last index of :
    	// The next string is the port
    	int lastIndex = url.lastIndexOf(":");
    	int port = PORT_UNKNOWN;
    	try
    	{
    		port=Integer.parseInt(url.substring(lastIndex+1));
    	}
    	catch(NumberFormatException ex)
    	{
    		AgentLogger.log(Level.FINER, "error getting port from " + url, ex);
    	}

    	return port;
    }
}
