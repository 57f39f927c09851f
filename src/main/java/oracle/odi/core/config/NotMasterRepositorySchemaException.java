package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

/**
 * The schema given as master repository does not hold a master repository.
 */
public class NotMasterRepositorySchemaException extends NotRepositorySchemaException
{
    public NotMasterRepositorySchemaException()
    {
        // Uses the repository type mismatch message with no arguments; the constructor below also
        // keeps the cause.
        super(Messages.ERR_REPOSITORY_TYPE_MISMATCH);
    }

    public NotMasterRepositorySchemaException(Throwable pCause)
    {
        super(pCause, Messages.ERR_REPOSITORY_TYPE_MISMATCH);
    }
}
