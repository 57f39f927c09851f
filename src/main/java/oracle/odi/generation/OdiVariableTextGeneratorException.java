/*
 * Checked exception for variable text generation failures; each constructor passes a message
 * handle and its arguments, with an optional cause, to the base class, which builds the localized
 * message from them.
 */
package oracle.odi.generation;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Exception class for the OdiVariableTextGeneratorException.
 */

public class OdiVariableTextGeneratorException extends OdiCheckedException {
    
    /**
     * No cause is given, so getCause() returns null.
     */
    public OdiVariableTextGeneratorException(final MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pErrorMsg, pMsgArgs);
    }
    
    public OdiVariableTextGeneratorException(final Throwable pCause, final MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }
    
}
