package oracle.odi.runtime.agent.support;

import java.util.Map;

import oracle.odi.runtime.agent.processor.IAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.IAgentRequestProcessorRegistry;

import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.util.Assert;

/**
 * <p>An {@link IAgentRequestProcessorRegistry} whose request processors are
 * defined as bean objects within a bean factory.
 *
 */
public class BeanFactoryAgentRequestProcessorRegistry extends ApplicationObjectSupport implements IAgentRequestProcessorRegistry {

	/**
	 * Returns an {@link IAgentRequestProcessor} whose settings match those
	 * specified.
	 *
	 * @param pRequestType The request type for which a processor should be returned.
	 * @return An {@link IAgentRequestProcessor} which supports the given request
	 * type.
	 * @throws java.lang.IllegalArgumentException If no <tt>IAgentRequestProcessor</tt>
	 * found supports the request type given.
	 * @see oracle.odi.runtime.agent.processor.IAgentRequestProcessorRegistry#getAgentRequestProcessor(java.lang.String)
	 */
	public IAgentRequestProcessor getAgentRequestProcessor(
			String pRequestType) {
		IAgentRequestProcessor[] processors = getAgentRequestProcessors();
		// An empty or null array fails with IllegalArgumentException before the loop, which gives
		// a clearer message than "no processor found".
		Assert.notEmpty(processors, "No AgentRequestProcessors found within the application context");
		// The first processor that supports the type wins, and map iteration order decides which
		// one that is when several match.
		for (int i = 0; i < processors.length; i++) {
			if (processors[i].supports(pRequestType)) {
				return processors[i];
			}
		}
		throw new IllegalArgumentException("No AgentRequestProcessor found for request type " + pRequestType);
	}

	/**
	 * Returns a collection of all the {@link IAgentRequestProcessor}s found in
	 * the ApplicationContext.
	 *
	 * @return A collection of all the {@link IAgentRequestProcessor}s found in
	 * the ApplicationContext.
	 */
	@SuppressWarnings("unchecked")
	private IAgentRequestProcessor[] getAgentRequestProcessors() {
		// Leaves out non-singleton and eagerly initialized beans, so only processors that are
		// already available singletons are found, and they are searched on every call.
		Map beans = getApplicationContext().getBeansOfType(IAgentRequestProcessor.class, false, false);
		return (IAgentRequestProcessor[])beans.values().toArray(new IAgentRequestProcessor[beans.size()]);
	}

	/* (non-Javadoc)
	 * @see org.springframework.context.support.ApplicationObjectSupport#isContextRequired()
	 */
	protected boolean isContextRequired() {
		// Makes the base class fail if it is used outside an application context, which
		// getApplicationContext above relies on.
		return true;
	}

}
