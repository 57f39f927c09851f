/*
 * A distinct subtype of the CEC exception for violations of concurrent-execution constraints,
 * built from a message key and arguments.
 */
package oracle.odi.runtime.agent.execution.control;

import oracle.odi.agent.logging.logFramework.AbstractExceptionKey;

/**
 * ODI Agent CEC Jobs Violation Exception
 */
public class OdiCecViolationException extends OdiCecException {
    
    public OdiCecViolationException(AbstractExceptionKey key, String... msgArgs) {
        super(key, msgArgs);
    }
}
