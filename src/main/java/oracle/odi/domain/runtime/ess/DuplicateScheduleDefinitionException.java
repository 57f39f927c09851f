package oracle.odi.domain.runtime.ess;

import oracle.odi.domain.runtime.ess.resources.Messages;
import oracle.odi.exception.OdiCheckedException;

/**
 * A schedule definition of that name already exists in the enterprise scheduler.
 */
public class DuplicateScheduleDefinitionException extends OdiCheckedException {

    /**
     * The message names the schedule definition, and the scheduler's own error is kept as the
     * cause.
     */
    public DuplicateScheduleDefinitionException(String pName, Throwable pCause) {
        super(pCause, Messages.ERR_ESS_SCHEDULE_ALREADY_EXISTS, pName);
    }
}
