package oracle.odi.core.config;

import oracle.odi.internal.util.MessageHandle;

/**
 * This exception indicates that a repository is not in the required state for a given operation.
 *
 * <p>
 * This base class must be subclassed for the full exception reason code and message documentation.
 * </p>
 *
 * @see IllegalWorkRepositoryStatusException
 */
public abstract class IllegalRepositoryStatusException extends OdiConfigurationException
{
    /**
     *
     *
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     */
    protected IllegalRepositoryStatusException(MessageHandle pErrorMsg, 
                                               Object ... pMsgArgs) {
        // The constructors are protected because the class is abstract; a concrete subclass
        // supplies the message handle for each status problem.
        super(pErrorMsg, pMsgArgs);
    }

    /**
     *
     * @param pCause the cause
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     */
    protected IllegalRepositoryStatusException(Throwable pCause, 
                                               MessageHandle pErrorMsg, 
                                               Object ... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }

}
