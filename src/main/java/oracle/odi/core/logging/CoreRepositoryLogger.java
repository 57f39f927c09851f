package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * This class is used to obtain {@link java.util.logging.Logger} instance for the Repository component.
 */
@Deprecated
public class CoreRepositoryLogger
{
    /**
     * Logger instance for this component.
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.repository");

    /**
     * A private constructor stops instances being made; only the static logger is used.
     */
    private CoreRepositoryLogger()
    {
        // This is a utility class
    }
}
