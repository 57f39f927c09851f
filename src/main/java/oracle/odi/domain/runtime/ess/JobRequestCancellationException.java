/*
 * Reports a job request that could not be cancelled, with its cause and a message with arguments.
 */
package oracle.odi.domain.runtime.ess;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * A job request could not be cancelled.
 */
public class JobRequestCancellationException extends OdiCheckedException {

    /**
     * Passes the cause, message handle and arguments to OdiCheckedException unchanged.
     */
    public JobRequestCancellationException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
