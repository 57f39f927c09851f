package oracle.odi.runtime.agent.processor;

import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;

/**
 * Common interface for all the Runtime Agent request processors
 */
public interface IAgentRequestProcessor 
{
	/**
	 * Begin the processing of an Agent request. This method will be invoked by a parser
	 * or similar external entity. The result of the processing is returned
	 * to the acceptor entity. 
	 * @param pRequest the map that contains the information regarding the Agent request
	 * @param pOdiInstance the master/work repository connection 
	 * @return an object representing the response which will be sent back to the client 
	 * @exception AgentRequestException 
	 */
	Object process(Map<String, String> pRequest, OdiInstance pOdiInstance) 
		throws AgentRequestException;
	
	/**
	 * Get a value indicating whether this agent processor supports the agent 
	 * request identified by a string received as parameter
	 * @param pAgentRequestName the agent request identifier
	 */
	boolean supports(String pAgentRequestName);

}
