/*
 * Wraps a failure met while accessing the master repository as a repository resource failure of
 * the master type, with a fixed access-error message.
 */
package oracle.odi.core.config;

import oracle.odi.core.repository.RepositoryResourceFailureException.RepositoryType;
import oracle.odi.core.resources.Messages;

/**
 * The master repository's database could not be reached.
 */
public class MasterRepositoryResourceFailureException extends RepositoryResourceFailureException
{
    public MasterRepositoryResourceFailureException(Throwable pCause)
    {
        // Only the cause varies per instance; the message key and the MASTER repository type are
        // fixed here.
        super(pCause, Messages.ERR_REPOSITORY_ACCESS_ERROR_WHILE_ACCESSING, RepositoryType.MASTER);
    }
}
