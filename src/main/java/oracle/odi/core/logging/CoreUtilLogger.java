package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * This class is used to obtain {@link java.util.logging.Logger} instance for the component responsible for utilities used throughout Odi.
 */
@Deprecated
public class CoreUtilLogger
{

    /**
     * Logger instance for this component
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.util");

    /**
     * A private constructor stops instances being made; only the static logger is used.
     */
    private CoreUtilLogger()
    {
        // This is a utility class
    }
}
