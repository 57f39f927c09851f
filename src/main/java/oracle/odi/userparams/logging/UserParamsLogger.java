/*
 * Holds one shared java.util.logging logger for the user-parameter code, tied to a resource bundle
 * of messages; the private constructor prevents instances.
 */
package oracle.odi.userparams.logging;

import java.util.logging.Logger;

/**
 * <p>Logger for the user parameters.</p>
 *
 */
public class UserParamsLogger {

    public static final Logger LOGGER = Logger.getLogger("oracle.odi.userparams",
            "oracle/odi/userparams/logging/userparams_logging");

    private UserParamsLogger() {
        super();
    }

}
