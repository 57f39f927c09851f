package oracle.odi.agent.logging.mbean;

/**
 * 
 * MBean interface that exposes Notification information of Agent
 *
 */
public interface AgentStatusMBean
{
}
