package oracle.odi.runtime.agent.processor.task;

import com.torrorix.dwg.dbobj.SnpAgent;

/**
 * Contract for an agent task that is loadbalanced, i.e. the original agent (receiving the start session request)
 * is delegating the session processing to a different remote load balanced agent.
 */
public interface ILoadBalancedAgentTask {
    /**
     * The remote agent that actually runs the session, as opposed to the frontal agent that
     * received the request.
     */
    public SnpAgent getExecutionAgent();
    public void setExecutionAgent(SnpAgent pExecAgent);
    
    /**
     * The agent that received the start request and handed processing to the execution agent.
     */
    public SnpAgent getFrontalAgent();
    public void setFrontalAgent(SnpAgent pFrontalAgent);
}
