package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * This class is used to obtain {@link java.util.logging.Logger} instance for the Persistence component.
 */
@Deprecated
public class CorePersistenceLogger
{

    /**
     * Logger instance for this component.
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.persistence");

    /**
     * A private constructor stops instances being made; only the static logger is used.
     */
    private CorePersistenceLogger()
    {
        // This is a utility class
    }
}
