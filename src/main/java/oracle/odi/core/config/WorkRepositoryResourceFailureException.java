/*
 * Reports that a work repository database could not be reached, wrapping the underlying failure.
 */
package oracle.odi.core.config;

import oracle.odi.core.repository.RepositoryResourceFailureException.RepositoryType;
import oracle.odi.core.resources.Messages;

/**
 * The work repository's database could not be reached.
 */
public class WorkRepositoryResourceFailureException extends RepositoryResourceFailureException
{
    public WorkRepositoryResourceFailureException(Throwable pCause)
    {
        // RepositoryType.WORK is the message argument, so the shared access-error text names the
        // work repository.
        super(pCause, Messages.ERR_REPOSITORY_ACCESS_ERROR_WHILE_ACCESSING, RepositoryType.WORK);
    }
}
