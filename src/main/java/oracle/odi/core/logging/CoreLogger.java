package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * This class is used to obtain {@link java.util.logging.Logger} instances.
 * For logging related to a particular module/component, the more specific logger should be used e.g. CoreRepositoryLogger.
 */
@Deprecated
public class CoreLogger
{

    /**
     * Logger instance for this component.
     * If there's no specific module logger, use this for core logging
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core");

    /**
     * A private constructor stops instances being made; the specific component loggers share the
     * oracle.odi.core name as a prefix.
     */
    private CoreLogger()
    {
        // This is a utility class
    }
}
