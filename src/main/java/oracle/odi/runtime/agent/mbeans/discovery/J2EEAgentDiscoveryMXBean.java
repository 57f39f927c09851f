package oracle.odi.runtime.agent.mbeans.discovery;

import java.util.Map;

import javax.management.ObjectName;

/**
 * MXBean interface for the J2EE agent Discovery MBean which also returns the EMPROPS
 */
public interface  J2EEAgentDiscoveryMXBean {
    
    /**
     * Return ODI EM J2EE Agent name
     * @return "ODI J2EE Agent" string
     * @throws Exception
     */
    public String getName() throws Exception; 
    
    /**
     * Return EM target type of Agent
     * @return "oracle_odi_j2eeagent" string;
     * @throws Exception
     */
    public String getEMTargetType() throws Exception;
    
    /**
     * Return EM properties of Agent
     * @return
     * @throws Exception
     */
    public Map<String, String> getEMInstanceProperties() throws Exception;
    
    /**
     * Return the parent Server Mbean of the Agent, or null if none is found
     * @return
     * @throws Exception
     */
    public ObjectName getParent() throws Exception;
}
