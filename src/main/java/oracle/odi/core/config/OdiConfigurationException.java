package oracle.odi.core.config;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * This is the base class for all ODI configuration exceptions.
 * 
 */
public abstract class OdiConfigurationException extends OdiUncheckedException
{
    /**
     * Constructor using an ODI message handle.
     * 
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     */
    protected OdiConfigurationException(MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        // All configuration exceptions are unchecked, and their messages come from a message
        // handle plus its arguments.
        super(pErrorMsg, pMsgArgs);
    }

    /**
     * Constructor using an ODI message handle and a cause.
     *
     * @param pCause the cause of this exception
     * @param pErrorMsg the message handle
     * @param pMsgArgs optional list of arguments.
     */
    protected OdiConfigurationException(Throwable pCause, MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }


}
