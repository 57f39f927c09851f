package oracle.odi.core.repository;

import oracle.odi.internal.util.MessageHandle;

/**
 * This exception indicates a concurrency failure while accessing the repository.
 * 
 */

public class ConcurrencyFailureException
    extends RepositoryAccessException
{
    /**
     * Carries a message handle with its format arguments for a repository concurrency failure.
     */
    public ConcurrencyFailureException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    /**
     * Same as above while keeping the underlying cause for the stack trace.
     */
    public ConcurrencyFailureException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
