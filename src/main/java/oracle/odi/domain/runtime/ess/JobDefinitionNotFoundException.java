package oracle.odi.domain.runtime.ess;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * A job definition could not be found or updated in the enterprise scheduler.
 */
public class JobDefinitionNotFoundException extends OdiCheckedException {

    /**
     * For a failed lookup that has no underlying error to keep.
     */
    public JobDefinitionNotFoundException(MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pErrorMsg, pMsgArgs);
    }

    /**
     * For a failure raised by the scheduler, which is kept as the cause.
     */
    public JobDefinitionNotFoundException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
