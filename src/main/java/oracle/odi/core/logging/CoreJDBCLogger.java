package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * This class is used to obtain {@link java.util.logging.Logger} instance for the JDBC logs.
 */
@Deprecated
public class CoreJDBCLogger
{

    /**
     * Logger instance for this logger.
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.jdbc");

    /**
     * A private constructor stops instances being made; only the static LOGGER is used.
     */
    private CoreJDBCLogger()
    {
        // This is a utility class
    }
}
