package oracle.odi.runtime.agent.loadplan;

import oracle.odi.agent.logging.logFramework.AbstractExceptionKey;
import oracle.odi.agent.logging.logFramework.OdiAgentException;

/**
 * The agent has an exception when contacting the repository.
 * <p>Methods to be used can be any available on <code>OdiAgentException</code>.</p>
 *   
 * @see oracle.odi.agent.logging.logFramework.OdiAgentException
 */
public class RepositoryAccessException extends OdiAgentException
{
	/**
	 * Wraps a failure to reach the repository; the cause is kept for logging.
	 */
	public RepositoryAccessException(AbstractExceptionKey messageKey,   Throwable cause,  String... args)
	{
		super(messageKey,cause,args);
	}
}
