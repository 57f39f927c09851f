package oracle.odi.core.config;

import oracle.odi.internal.util.MessageHandle;

/**
 * This exception indicates that a work repository is not in the required state for a given operation.
 */
public class IllegalWorkRepositoryStatusException extends IllegalRepositoryStatusException
{
    /**
     *
     *
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     */
    public IllegalWorkRepositoryStatusException(MessageHandle pErrorMsg, 
                                                Object ... pMsgArgs) {
        // The message arguments fill the placeholders of the message handle.
        super(pErrorMsg, pMsgArgs);
    }

    /**
     *
     *
     * @param pCause the cause
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     */
    public IllegalWorkRepositoryStatusException(Throwable pCause, 
                                                MessageHandle pErrorMsg, 
                                                Object ... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }

}
