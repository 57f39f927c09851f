package oracle.odi.generation;

import oracle.odi.domain.resources.Messages;
import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiScenarioGeneratorException extends OdiCheckedException {

    /**
     * Constructor for the OdiScenarioGeneratorException.
     * 
     * @param pMessage
     *            Exception message.
     */
    public OdiScenarioGeneratorException(String pMessage) {
        // Every constructor here shares one message handle unless the generic constructor supplies
        // a different one.
        super(Messages.ERR_GENERATION_SCENARIO_GENERATOR_EXCEPTION, pMessage);
    }
    
    /**
     * Constructor.
     * 
     * @param pCause
     *            Cause for the exception.
     */
    public OdiScenarioGeneratorException(Throwable pCause) {
        // A null cause throws NullPointerException here, because the cause's class name is read
        // for the message argument.
        super(pCause, Messages.ERR_GENERATION_SCENARIO_GENERATOR_EXCEPTION, new Object[] {pCause.getClass().getName()});
    }

    /**
     * Generic constructor for this exception when the exception is caused by
     * another exception.
     * 
     * @param pCause
     *            another exception causing this one (optional)
     * @param pErrorMsg
     *            The message handle for this exception.
     * @param pMsgArgs
     *            The arguments of the message (optional)
     */
    public OdiScenarioGeneratorException(final Throwable pCause, final MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }

}
