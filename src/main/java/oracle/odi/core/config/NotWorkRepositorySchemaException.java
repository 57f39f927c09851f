package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

/**
 * This exception indicates that the identified schema does not provide an ODI work repository.
 * 
 */
public class NotWorkRepositorySchemaException extends NotRepositorySchemaException
{
    /**
     * 
     *
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     *
     * @see NotRepositorySchemaException#NotRepositorySchemaException(MessageHandle, Object...)
     */
    public NotWorkRepositorySchemaException(MessageHandle pErrorMsg, Object ... pMsgArgs) {
        super(pErrorMsg, pMsgArgs);
    }

    /**
     * 
     *
     * @param pCause the cause
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     *
     * @see NotRepositorySchemaException#NotRepositorySchemaException(Throwable, MessageHandle, Object...)
     */
    public NotWorkRepositorySchemaException(Throwable pCause, MessageHandle pErrorMsg, Object ... pMsgArgs) {
        super(pCause,pErrorMsg, pMsgArgs);
    }

    /**
     * Uses the type mismatch message, which has no arguments.
     */
    public NotWorkRepositorySchemaException()
    {
        super(Messages.ERR_REPOSITORY_TYPE_MISMATCH);
    }

    /**
     * 
     * @param pClase the nested cause
     */
    public NotWorkRepositorySchemaException(Throwable pClase)
    {
        super(pClase, Messages.ERR_REPOSITORY_TYPE_MISMATCH);
    }

}
