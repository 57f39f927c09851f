package oracle.odi.runtime.agent.mbeans.discovery;

import com.torrorix.dwg.DwgJv;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.util.JRFPlatformUtil;

/**
 * Helper to register and unregister the agent discovery MBean.
 */
public final class AgentMbeansLifeCycleHelper {

    /**
     * The class name serves as both the logger name and the source class in log records.
     */
    private static final String CN = AgentMbeansLifeCycleHelper.class.getName();
    private static final Logger LOG = Logger.getLogger(CN);

    // jndiLoc, masterId, masterRepoName, odiAgentName, version(metadata), credMapName, supervisorKey
    // agentWebappContext, jrf properties
    private static Map<String, String> emAgentInstanceProps = new LinkedHashMap<String, String>();
    /**
     * These static fields hold state shared by the whole process. The last registration overwrites
     * them, and unRegisterAgent relies on agentWebAppName.
     */
    private static String agentWebAppName;
    private static String serverName;

    private static final String MASTER_REPO_ID = "masterRepoId";
    private static final String ODI_AGENT_NAME = "ODIAgentName";
    private static final String AGENT_HTTP_URL = "agentHttpUrl";
    private static final String SERVER_NAME = "serverName";
    private static final String VERSION = "version";
    public static final String JNDI_NAME = "jndiName";
    public static final String MASTER_REPO_NAME = "masterRepoName";
    public static final String WORK_REPO_INFO = "workRepInfo";
    public static final String AGENT_TARGET_TYPE = "oracle_odi_j2eeagent";
    public static final String APP_TYPE = "AppType";
    public static final String APP_NAME = "appName";
    public static final String CREDMAP_NAME = "credMapName";
    public static final String SUPERVISOR_KEY = "supervisorKey";
    public static final String AGENT_WEBAPP_CONTEXT = "agentContext";
    public static final String ORACLE_ODI_HOME = "OracleHome";

    private AgentMbeansLifeCycleHelper() {
    }

    /**
     * Get PortableMBeanFactory instance
     *
     * @return
     * @throws Exception
     */
    public static PortableMBeanFactory getPortableMbeanFactory() throws Exception {
        return new PortableMBeanFactory();
    }

    /**
     * Get MBeanServer
     *
     * @param factory
     * @return
     * @throws Exception
     */
    public static MBeanServer getMbeanServer(PortableMBeanFactory factory) throws Exception {
        return factory.getMBeanServer();
    }

    /*
     * method to remove the special characters
     */
    private static String replaceSlash(String input) {
        Pattern pattern;
        Matcher matcher;

        if (input != null) {
            //pattern to match all special characters except alphanumeric string
            pattern = Pattern.compile("[^a-zA-Z0-9]");
            matcher = pattern.matcher(input);
            // Every character that is not an ASCII letter or digit becomes an underscore. For
            // example, "odi/agent-1" becomes "odi_agent_1". Null input gives an empty string.
            return matcher.replaceAll("_");
        }
        return "";
    }

    /**
     * Helper Method to set EM Agent Discovery Mbean Properties for Standalone
     * Agent which is using JRF.
     */
    public static void agentInstancePropertiesUsingJrf() {

        final String MN = "agentInstancePropertiesUsingJrf";

        // Nothing is set when JRF is not initialized. agentWebAppName then keeps its previous
        // value, which registerAgent replaces with a default if it is empty.
        if (JRFPlatformUtil.isInitialized()) {

            // The name of the agent application as it is deployed
            agentWebAppName = replaceSlash(JRFPlatformUtil.getDeploymentName());
            // For agent url case: This is the URL to access the application
            // server's HTTP port, e.g....
            //<host>:<httport>
            //e.g. http://localhost:7001
            setAgentInstanceProperties(AGENT_HTTP_URL, JRFPlatformUtil.getHttpURL());

            // For serverName case:   This is the name of the server where the
            // agent is running, e.g. for Weblogic an admin server is called AdminServer
            serverName = JRFPlatformUtil.getServerName();

            LOG.logp(Level.FINE, CN, "agentInstancePropertiesUsingJrf", "Server Name from JRFPlatformUtil.getServerName is - {0}", serverName);
            // A null server name is replaced with ODI_server1 so that SERVER_NAME is always set
            // and getParent has a name to query.
            if (serverName == null) {
                //set the server name as ODI_server1, by default.
                serverName = "ODI_server1";
                LOG.logp(Level.FINE, CN, "agentInstancePropertiesUsingJrf", "The getServerName method returns the Server Name as null, "
                        + "hence setting it to default - ${0}", serverName);
            }
            setAgentInstanceProperties(SERVER_NAME, serverName);

        }
    }

    /**
     * Combine previous method and agent mbean registration
     *
     * @param jndiName
     * @param masterRepoTimeStamp
     * @param masterRepoName
     * @param agentName
     * @param agentWebAppContext
     * @param credMapName
     * @param supervisorKey
     */
    public static void registerAgent(String jndiName, String masterRepoTimeStamp, String masterRepoName, String agentName,
            String agentWebAppContext, String credMapName, String supervisorKey) {
        final String MN = "registerAgent";
        setAgentInstanceProperties(APP_TYPE, "ear");
        setAgentInstanceProperties(JNDI_NAME, jndiName);
        setAgentInstanceProperties(MASTER_REPO_ID, masterRepoTimeStamp);
        setAgentInstanceProperties(MASTER_REPO_NAME, masterRepoName);
        setAgentInstanceProperties(ODI_AGENT_NAME, agentName);
        // Everything from the first hyphen onward is removed from the product version, and the
        // result is trimmed.
        setAgentInstanceProperties(VERSION, DwgJv.getProductVersion().toString().replaceFirst("-.*", "").trim());
        setAgentInstanceProperties(CREDMAP_NAME, credMapName);
        setAgentInstanceProperties(SUPERVISOR_KEY, supervisorKey);
        setAgentInstanceProperties(AGENT_WEBAPP_CONTEXT, agentWebAppContext);
        // If ORACLE_ODI_HOME is not set, the property is skipped because
        // setAgentInstanceProperties ignores values without text.
        setAgentInstanceProperties(ORACLE_ODI_HOME, System.getenv("ORACLE_ODI_HOME"));

        /*
         * Add the JRF specific properties
         */
        agentInstancePropertiesUsingJrf();

        // Once context is initialized, pass the agent name value to give it to
        // agent discovery MBean
        if (SnpsStringTools.isEmpty(agentWebAppName)) {
            // set the default value
            agentWebAppName = "oraclediagent";
            LOG.logp(Level.FINE, CN, "registerAgent", "Agent discovery mbean is registered with default agentWebAppName, i.e, oraclediagent");
        }
        // APP_NAME has to be set before the MBean is built, because the discovery object is given
        // this same map.
        setAgentInstanceProperties(APP_NAME, agentWebAppName);
        // The name includes agentWebAppName, so unRegisterAgent must build the same string to find
        // this MBean.
        String agentDiscMbeanName = "EMDomain:Name=" + agentWebAppName + ",type=EMIntegration,EMTargetType=" + AGENT_TARGET_TYPE;
        LOG.logp(Level.FINE, CN, "registerAgent", "Agent Discovery mbean name is - {0}", agentDiscMbeanName);

        // The shared map is handed over directly, not copied. Properties set later still show up
        // in getEMInstanceProperties.
        J2EEAgentDiscovery discoveryObject = new J2EEAgentDiscovery(emAgentInstanceProps);
        try {
            registerMbean(agentDiscMbeanName, discoveryObject, J2EEAgentDiscoveryMXBean.class);
        } catch (Exception e) {
            String msg = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), Messages.DISCOVERY_MBEAN_REGISTER, "");
            LOG.logp(Level.WARNING, CN, "registerAgent", msg, e);
        }
    }

    /**
     * Set the instance properties of the agent into an HashMap
     *
     * @param key
     * @param value
     */
    public static void setAgentInstanceProperties(String key, String value) {

        // Null, empty or whitespace-only values are skipped, so a key is never cleared. A repeated
        // key keeps its first insertion position and takes the new value.
        if (SnpsStringTools.hasText(value)) {
            emAgentInstanceProps.put(key, value);
            LOG.logp(Level.FINE, CN, "setAgentInstanceProperties", "EM Instance Property key is {0} and value is {1}", new Object[]{key, value});
        }
    }

    private static void registerMbean(String name, Object object, Class clazz) throws Exception {
        PortableMBeanFactory portableMbeanFactory = getPortableMbeanFactory();
        MBeanServer platformMbeanServer = getMbeanServer(portableMbeanFactory);
        // The name is translated into the global namespace here, and unRegisterMbean has to do the
        // same translation to match it.
        ObjectName mbeanName = portableMbeanFactory.translateObjectNameToGlobalNameSpace(new ObjectName(name));
        Object mbean = portableMbeanFactory.createMBean(object, clazz);

        //register the mbean with the mbean server
        registerMbean(platformMbeanServer, mbeanName, mbean);
    }

    private static void registerMbean(MBeanServer server, ObjectName name, Object mbean) throws Exception {
        // Any existing MBean with this name is replaced, so registering again does not fail with
        // an already-registered error.
        if (server.isRegistered(name)) {
            server.unregisterMBean(name);
        }

        server.registerMBean(mbean, name);
    }

    /**
     * Unregister agent Discovery mbean
     */
    public static void unRegisterAgent() {
        final String MN = "unRegisterAgent";

        // Without an app name, no MBean name can be built, so nothing is unregistered.
        if (SnpsStringTools.hasText(agentWebAppName)) {
            String agentDiscMbeanName = "EMDomain:Name=" + agentWebAppName + ",type=EMIntegration,EMTargetType=" + AGENT_TARGET_TYPE;
            LOG.logp(Level.FINE, CN, "unRegisterAgent", "Agent Discovery mbean name is - {0}", agentDiscMbeanName);

            try {
                unRegisterMbean(agentDiscMbeanName);
            } catch (Exception e) {
                String msg = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), Messages.DISCOVERY_MBEAN_DEREGISTER, "");
                LOG.logp(Level.WARNING, CN, "unRegisterAgent", msg, e);
            }
        } else {
            LOG.logp(Level.FINE, CN, "unRegisterAgent", "Agent discovery mbean is not registered, as agentWebAppName value was null");

        }
    }

    private static void unRegisterMbean(String name) throws Exception {
        PortableMBeanFactory portableMbeanFactory = getPortableMbeanFactory();
        MBeanServer platformMbeanServer = getMbeanServer(portableMbeanFactory);
        ObjectName objectName = portableMbeanFactory.translateObjectNameToGlobalNameSpace(new ObjectName(name));

        unRegisterMbean(platformMbeanServer, objectName);
    }

    private static void unRegisterMbean(MBeanServer server, ObjectName name) throws Exception {
        // Unregistering a name that is not registered does nothing.
        if (server.isRegistered(name)) {
            server.unregisterMBean(name);
        }
    }

    /**
     * Returns null until agentInstancePropertiesUsingJrf has run with JRF initialized.
     */
    public static String getServerName() {
        return serverName;
    }

}
