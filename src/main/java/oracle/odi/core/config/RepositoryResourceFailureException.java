package oracle.odi.core.config;

import oracle.odi.internal.util.MessageHandle;

/**
 * Base class for the failures to reach a repository's database while configuring an instance.
 */
public abstract class RepositoryResourceFailureException extends OdiConfigurationException
{
    /**
     * The only constructor takes a cause, so every subclass must pass on the underlying failure.
     */
    protected RepositoryResourceFailureException(Throwable pCause, MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
