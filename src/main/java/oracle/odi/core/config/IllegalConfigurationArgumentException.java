package oracle.odi.core.config;

import oracle.odi.internal.util.MessageHandle;

/**
 * Signals that an argument to some method relating to configuration is illegal or inappropriate.
 */
public class IllegalConfigurationArgumentException extends OdiConfigurationException
{

    /**
     *
     *
     * @param pErrorMsg the message
     * @param pMsgArgs optional list of arguments.
     */
    public IllegalConfigurationArgumentException(MessageHandle pErrorMsg, 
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
    public IllegalConfigurationArgumentException(Throwable pCause, 
                                                 MessageHandle pErrorMsg, 
                                                 Object ... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }

}
