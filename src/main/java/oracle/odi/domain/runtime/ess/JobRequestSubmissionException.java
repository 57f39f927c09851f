package oracle.odi.domain.runtime.ess;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * A job request could not be submitted to the enterprise scheduler.
 */
public class JobRequestSubmissionException extends OdiCheckedException {

    /**
     * For a submission refused before the scheduler was called, so there is no cause.
     */
    public JobRequestSubmissionException(MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pErrorMsg, pMsgArgs);
    }

    /**
     * For a submission the scheduler rejected, whose error is kept as the cause.
     */
    public JobRequestSubmissionException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
