package oracle.odi.runtime.agent.processor;

/**
 * The interface to be used in order to obtain the processor for an agent request.
 * Concrete implementations are in charge with the instantiation and the 
 * mapping between an agent request name and its processor
 */
public interface IAgentRequestProcessorRegistry 
{
	/**
	 * Fetch the processor associated with the agent request passed in as parameter
	 * @param pRequestName the agent request's name
	 * @return the processor associated with the agent request passed in as parameter 
	 */
	IAgentRequestProcessor getAgentRequestProcessor(String pRequestName);
}
