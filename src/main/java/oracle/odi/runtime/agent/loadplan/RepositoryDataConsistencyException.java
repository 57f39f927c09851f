package oracle.odi.runtime.agent.loadplan;

import oracle.odi.agent.logging.logFramework.AbstractExceptionKey;
import oracle.odi.agent.logging.logFramework.OdiAgentException;

/**
 * The agent finds an unusual content of the repository.
 * <p>Methods to be used can be any available on <code>OdiAgentException</code>.</p>
 * 
 * @see oracle.odi.agent.logging.logFramework.OdiAgentException
 */
public class RepositoryDataConsistencyException extends OdiAgentException
{
	/**
	 * No cause is taken: it reports data found inconsistent, not a failed call.
	 */
	public RepositoryDataConsistencyException(AbstractExceptionKey key,  String... args)
	{	
		super(key,args);
	}
}
