package oracle.odi.domain.runtime.ess;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * A job request is not in a state that allows the operation.
 */
public class IllegalJobRequestStateException extends OdiCheckedException {

    /**
     * The cause, message handle and arguments are passed straight to the base checked exception.
     */
    public IllegalJobRequestStateException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
