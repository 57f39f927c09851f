package oracle.odi.runtime.agent.support;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentNameAware;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.StringUtils;

/**
 * <p>A bean post processor that defines any beans implementing the
 * {@link IAgentNameAware} interface with the agent name.</p>
 * 
 *
 */
public class AgentNameAwareProcessor implements BeanPostProcessor {

	/** The agent name. */
	private String mAgentName;

	/**
	 * Creates a new AgentNameAwareProcessor using the given agent name.
	 * 
	 * @param pAgentName The name of the agent.
	 */
	public AgentNameAwareProcessor(String pAgentName) {
		// A null or blank name is accepted here; it only fails later, when a bean that needs it is
		// processed.
		mAgentName = pAgentName;
	}

	/**
	 * Returns the bean given.
	 * 
	 * @param pBean The bean to postProcess.
	 * @param pBeanName The name of the bean to postProcess.
	 * @return The bean given.
	 * @throws org.springframework.beans.BeansException If errors occur.
	 * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessAfterInitialization(java.lang.Object, java.lang.String)
	 */
	public Object postProcessAfterInitialization(Object pBean,
			String pBeanName) throws BeansException {
		// Nothing is done after initialization; the agent name is set only in the
		// before-initialization hook.
		return pBean;
	}

	/**
	 * <p>If the given bean implements {@link IAgentNameAware}, call
	 * {@link IAgentNameAware#setAgentName(String)} with the agent name. An
	 * {@link IllegalStateException} is thrown if the agent name has no text.</p>
	 * 
	 * @param pBean The bean to postProcess.
	 * @param pBeanName The name of the bean to postProcess.
	 * @return The given bean.
	 * @throws org.springframework.beans.BeansException If errors occur.
	 * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessBeforeInitialization(java.lang.Object, java.lang.String)
	 */
	public Object postProcessBeforeInitialization(Object pBean,
			String pBeanName) throws BeansException {
		if (pBean instanceof IAgentNameAware) {
			// Fails only for beans that need the name, so other beans still start when no agent
			// name is configured.
			if (!StringUtils.hasText(mAgentName)) {
				throw new IllegalStateException("Cannot satisfy IAgentNameAware for bean '" + pBeanName + 
						"' without agent name");
			}

			// Checked first so the log message string is not built when FINER is off.
			if (AgentLogger.isLoggable(OdiLevels.FINER)) {
				AgentLogger.log(OdiLevels.FINER, 
						"Invoking setAgentName on " + IAgentNameAware.class.getSimpleName() + ". Bean: {0}", pBeanName);
			}
			
			((IAgentNameAware) pBean).setAgentName(mAgentName);
		}
		return pBean;
	}

}
