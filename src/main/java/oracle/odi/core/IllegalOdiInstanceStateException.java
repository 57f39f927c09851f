package oracle.odi.core;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * The ODI instance is not in a state that allows the call (closed, or limited persistence support).
 */
public class IllegalOdiInstanceStateException extends OdiUncheckedException {

    /**
     * Unchecked, so callers need not declare it; pMsgArgs go to the superclass together with
     * pErrorMsg.
     */
    public IllegalOdiInstanceStateException(MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pErrorMsg, pMsgArgs);
    }
}
