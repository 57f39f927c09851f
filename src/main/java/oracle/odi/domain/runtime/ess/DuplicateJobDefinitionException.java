package oracle.odi.domain.runtime.ess;

import oracle.odi.domain.runtime.ess.resources.Messages;
import oracle.odi.exception.OdiCheckedException;

/**
 * A job definition of that name already exists in the enterprise scheduler.
 */
public class DuplicateJobDefinitionException extends OdiCheckedException {

    /**
     * The message names the job definition, and the scheduler's own error is kept as the cause.
     */
    public DuplicateJobDefinitionException(String pName, Throwable pCause) {
        super(pCause, Messages.ERR_ESS_JOB_ALREADY_EXISTS, pName);
    }
}
