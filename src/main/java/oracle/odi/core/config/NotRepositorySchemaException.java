package oracle.odi.core.config;

import oracle.odi.internal.util.MessageHandle;

/**
 * Base class for a schema that does not hold the expected kind of repository.
 */
public abstract class NotRepositorySchemaException extends OdiConfigurationException
{
    /**
     * Abstract, with protected constructors: each subclass supplies its own message for its kind
     * of repository.
     */
    protected NotRepositorySchemaException(MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    protected NotRepositorySchemaException(Throwable pCause, MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
