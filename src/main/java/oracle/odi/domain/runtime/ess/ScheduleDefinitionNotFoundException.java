package oracle.odi.domain.runtime.ess;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * A schedule definition could not be found in the enterprise scheduler.
 */
public class ScheduleDefinitionNotFoundException extends OdiCheckedException {

    /**
     * The scheduler's error is kept as the cause when the schedule lookup fails.
     */
    public ScheduleDefinitionNotFoundException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
