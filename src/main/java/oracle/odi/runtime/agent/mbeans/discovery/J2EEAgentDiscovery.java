package oracle.odi.runtime.agent.mbeans.discovery;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.odi.core.ApplicationServer;
import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.util.JRFPlatformUtil;

/**
 * This class is needed because all the properties will be collected in the Agent discovery Mbean
 */
public final class J2EEAgentDiscovery implements J2EEAgentDiscoveryMXBean {
    
    private Map<String, String> emProps;
    private static final String CN = J2EEAgentDiscovery.class.getName();
    private static final Logger LOG = Logger.getLogger(CN);
    
    /**
     * A no-argument constructor leaves emProps null, so getEMInstanceProperties returns null for
     * that instance.
     */
    public J2EEAgentDiscovery() {
    }
    
    /**
     * Constructor takes a properties map
     * @param emAgentInstanceProps
     */
    public J2EEAgentDiscovery(Map<String, String> emAgentInstanceProps) {
        emProps = emAgentInstanceProps;
    }
    
    @Override
    public Map<String, String> getEMInstanceProperties() throws Exception {
        return this.emProps;
    }
    
    /**
     * Get EM Target Type
     * @return 
     * @throws Exception 
     */
    @Override
    public String getEMTargetType() throws Exception {
        return AgentMbeansLifeCycleHelper.AGENT_TARGET_TYPE;
    }
    
    /**
     * Get ODI J2EE Agent
     * @return
     * @throws Exception 
     */
    @Override
    public String getName() throws Exception {
        return "ODI J2EE Agent";
    }
    
    /**
     * Get ODI Agent's parent Server:
     * The Server is the target whith which an Agent is associated.
     * @return
     * @throws Exception
     */
    @Override
    public ObjectName getParent() throws Exception {
        
        final String MN = "getParent";
        ObjectName parent = null;
        
        PortableMBeanFactory factory = AgentMbeansLifeCycleHelper.getPortableMbeanFactory();
        MBeanServer runtimeMBeanServer = AgentMbeansLifeCycleHelper.getMbeanServer(factory);
        
        // The server name is read on every call, so its current static value is used rather than a
        // value captured at registration.
        String serverName = AgentMbeansLifeCycleHelper.getServerName();
        
        String queryString = getQueryStringForServerMBean(serverName);

        // A null query string means the server type is not supported: no parent
        if(queryString == null){
            return null;
        }

        // The query is a pattern, so it may match more than one server MBean.
        Set<ObjectName> serverMBeans = runtimeMBeanServer.queryNames(new ObjectName(queryString), null);

        // get the parent
         if (serverMBeans != null && !serverMBeans.isEmpty()) {
            if (serverMBeans.size() > 1) {
                LOG.logp(Level.FINE, CN, "getParent", "Found multiple Server MBeans");
               
            }
            // When several server MBeans match, the first one returned by the set's iterator is
            // used. That set has no defined order.
            parent = serverMBeans.iterator().next();
            LOG.logp(Level.FINE, CN, "getParent", "Parent Server MBean is '" + parent + "'");

         } else {
            LOG.logp(Level.FINE, CN, "getParent", "Could not find any Server MBean");
         }
         
        return parent;
    }
    
    /**
     * Create queryString using the serverName and serverType
     * @param serverName
     * @return
     */
    private String getQueryStringForServerMBean(String serverName) {

        final String MN = "getQueryStringForServerMBean";
        ApplicationServer serverType = JRFPlatformUtil.getApplicationServerType();
    
        String qryString = null;
        // Other server types leave qryString null
        switch (serverType){
            case WEBLOGIC:    
                // For WebLogic, the match is on Name plus Type=Server, in any domain.
                qryString =  "*:Name=" + serverName + ",Type=Server,*";
                break;

            case WEBSPHERE:    
                // For WebSphere, the match is on process plus a lowercase type=Server.
                qryString =  "*:process=" + serverName + ",type=Server,*";
                break;

            default: break;
        }
        
        // A platform that is not supported is logged as a warning, and getParent then returns
        // null.
        if (qryString == null) {
            String msg = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), Messages.WARN_NO_PARENT_MBEAN, serverName, serverType.toString());
            LOG.logp(Level.WARNING, CN, MN, msg);
        } else {
            LOG.logp(Level.FINE, CN, MN, "[Platform: " + serverType.toString() + ", Server: " + serverName + "] QueryString to get Server MBeans: " + qryString);
        }
        return qryString;
    }
}
