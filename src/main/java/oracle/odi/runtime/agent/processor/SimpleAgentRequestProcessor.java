package oracle.odi.runtime.agent.processor;

import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;

/**
 * Simpliest form of a request processor. 
 * 
 * Does not worry for the delegation of the request processing to the OdiAgentScheduler
 * in case the agent is running in a clustered environment.
 */
public abstract class SimpleAgentRequestProcessor extends AbstractAgentRequestProcessor 
{

	/**
	 * Constructor
	 * @param pSupportedRequestName the supported request
	 * @param pSessInfo the session information
	 */
	public SimpleAgentRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo)
	{
		// No internal agent is given, so getRuntimeAgent() returns null for processors built this
		// way.
		super(pSupportedRequestName, pSessInfo);
		
	}

  /**
   * pInternalAgent must not be null; the superclass asserts this.
   */
  public SimpleAgentRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo, RuntimeAgent pInternalAgent)
  {
    super(pSupportedRequestName, pSessInfo, pInternalAgent);
  }


    /**
	 * Begin the processing of an Agent request. This method will be invoked by a parser
	 * or similar external entity. The result of the processing is returned
	 * to the acceptor entity.
	 *  
	 * @param pRequest the map that contains the information regarding the Agent request
	 * @param pOdiInstance the master/work repository connection
	 * @return the response object
	 * @exception AgentRequestException 
	 */
	public Object process(Map<String, String> pRequest, OdiInstance pOdiInstance) 
		throws AgentRequestException
	{
		// There is no cluster forwarding here. The request always runs on the node that received
		// it.
		return doProcessRequest(pRequest, pOdiInstance);
	}
	
	/**
	 * Processes an agent request construct.
	 * The method is being delegated to via the process invocation
	 * @param pRequest the request map
	 * @param pOdiInstance the master/work repository connection
	 * @see SimpleAgentRequestProcessor#process(Map, OdiInstance)
	 */
	protected abstract Object doProcessRequest(Map<String, String> pRequest, OdiInstance pOdiInstance) 
		throws AgentRequestException;

}
