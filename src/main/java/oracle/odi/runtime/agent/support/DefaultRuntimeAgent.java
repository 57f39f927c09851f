package oracle.odi.runtime.agent.support;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.IAgentNameAware;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessorRegistry;

import org.springframework.util.Assert;

/**
 * Default runtime agent, which dispatches requests to the matching
 * {@link IAgentRequestProcessor}.
 * 
 */
public class DefaultRuntimeAgent implements IAgentNameAware {

	/** The {@link IAgentRequestProcessorRegistry} object to use.  */
	private IAgentRequestProcessorRegistry mAgentRequestProcessorRegistry;

	/** The name of the agent, if set. */
	private String mAgentName;

	/**
	 * Processes the given request. The method calls
	 * {@link IAgentRequestProcessor#process(Map, OdiInstance)} on the
	 * <tt>IAgentRequestProcessor</tt> retrieved by matching the Message
	 * parameter to the "request types" supported by each request processor.
	 * The request must contain a key-value pair that specifies the "Message"
	 * attribute that determines the type of message being sent.</p>
	 * <p>If the OdiInstance is not null an ODI user must be logged in and this
	 * is asserted.</p>
	 * 
	 * @param pRequest The request to be processed.
	 * @param pOdiInstance The ODIInstance to use to execute the request.
	 * @return The processed request object.
	 * @throws java.lang.IllegalArgumentException If the <tt>OdiInstance</tt> is not null but an
	 * ODI user is not logged in.
	 * @throws oracle.odi.runtime.agent.AgentRequestException If the request cannot be processed.
	 */
	public final Object execute(HttpServletRequest pRequest,
			OdiInstance pOdiInstance) throws AgentRequestException {
		// A null instance skips the login check, so requests can be processed without a
		// repository.
		if (pOdiInstance != null) {
			Assert.isTrue(pOdiInstance.getSecurityManager()
					.getCurrentAuthentication() != null,
					"An ODI user must be logged in to execute agent requests");
		}

		// When Message is missing, a null request type goes to the registry.
		String message = pRequest.getParameter("Message");
		// LinkedHashMap keeps the parameters in request order. For a parameter with several
		// values, only the first one is kept.
		Map<String, String> params = new LinkedHashMap<String, String>();
		Enumeration paramEnum = pRequest.getParameterNames();

		while (paramEnum.hasMoreElements()) {
			String paramName = paramEnum.nextElement().toString();
			String paramValue = pRequest.getParameter(paramName);

			params.put(paramName, paramValue);
		}

		return getRequestProcessor(message).process(params, pOdiInstance);
	}

	/**
	 * Processes the given request. The method calls
	 * {@link IAgentRequestProcessor#process(Map, OdiInstance)} on the
	 * <tt>IAgentRequestProcessor</tt> retrieved by matching the Message
	 * parameter to the "request types" supported by each request processor.
	 * The request must contain a key-value pair that specifies the "Message"
	 * attribute that determines the type of message being sent.</p>
	 * <p>If the OdiInstance is not null an ODI user must be logged in and this
	 * is asserted.</p>
	 * 
	 * @param pRequest The request to be processed.
	 * @param pOdiInstance The ODIInstance to use to execute the request.
	 * @return The processed request object.
	 * @throws java.lang.IllegalArgumentException If the <tt>OdiInstance</tt> is not null but an
	 * ODI user is not logged in.
	 * @throws oracle.odi.runtime.agent.AgentRequestException If the request cannot be processed.
	 */
	public final Object execute(Map<String, String> pRequest,
			OdiInstance pOdiInstance) throws AgentRequestException {
		if (pOdiInstance != null) {
			Assert.isTrue(pOdiInstance.getSecurityManager()
					.getCurrentAuthentication() != null,
					"An ODI user must be logged in to execute agent requests");
		}

		// Unlike the servlet overload, the caller's map is passed on directly, and Message stays
		// inside it.
		return getRequestProcessor(pRequest.get("Message")).process(pRequest,
				pOdiInstance);
	}

	/**
	 * <p>Returns the {@link IAgentRequestProcessor} that can process the
	 * specified request type, using the {@link IAgentRequestProcessorRegistry}
	 * set on this agent.</p>
	 * 
	 * @param pRequestName The name of the request.
	 * @return An IAgentRequestProcessor that can process the given request type.
	 */
	public IAgentRequestProcessor getRequestProcessor(String pRequestName) {
		// A registry must be set first, or this throws NullPointerException; a type with no
		// processor gives IllegalArgumentException.
		return mAgentRequestProcessorRegistry
				.getAgentRequestProcessor(pRequestName);
	}

	/**
	 * <p>Sets the {@link IAgentRequestProcessorRegistry} to use when retrieving
	 * {@link IAgentRequestProcessor}s.</p>
	 * 
	 * @param pAgentRequestProcessorRegistry The
	 * {@link IAgentRequestProcessorRegistry} to set.
	 */
	public void setAgentRequestProcessorRegistry(
			IAgentRequestProcessorRegistry pAgentRequestProcessorRegistry) {
		mAgentRequestProcessorRegistry = pAgentRequestProcessorRegistry;
	}

	/**
	 * Returns the name of this agent.
	 * 
	 * @return The name of this agent.
	 */
	public String getAgentName() {
		return mAgentName;
	}

	/**
	 * Sets the name for the agent.
	 * 
	 * @param pAgentName The name for the agent.
	 * @see oracle.odi.runtime.agent.IAgentNameAware#setAgentName(java.lang.String)
	 */
	public void setAgentName(String pAgentName) {
		mAgentName = pAgentName;
	}

}
