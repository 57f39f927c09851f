/*
 * Signals concurrent-execution control errors, such as a waiting job whose status changed, as
 * agent exceptions built from a message key and arguments.
 */
package oracle.odi.runtime.agent.execution.control;

import oracle.odi.agent.logging.logFramework.AbstractExceptionKey;
import oracle.odi.agent.logging.logFramework.OdiAgentException;

/**
 * ODI Agent Base exception for CEC errors
 */
public class OdiCecException extends OdiAgentException {

    public OdiCecException(AbstractExceptionKey key, String... msgArgs) {
        super(key, msgArgs);
    }

    /**
     * Keeps the underlying failure attached as the cause.
     */
    public OdiCecException(AbstractExceptionKey key, Throwable cause, String... msgArgs) {
        super(key, cause, msgArgs);
    }

}
