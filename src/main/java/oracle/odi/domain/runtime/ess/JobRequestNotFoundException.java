package oracle.odi.domain.runtime.ess;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * A job request could not be found in the enterprise scheduler.
 */
public class JobRequestNotFoundException extends OdiCheckedException {

    /**
     * The scheduler's error is kept as the cause when the request lookup fails.
     */
    public JobRequestNotFoundException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
