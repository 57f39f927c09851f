package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * This class is used to obtain {@link java.util.logging.Logger} instance for the SQL statements logging.
 */
@Deprecated
public class CoreSQLLogger
{

    /**
     * Logger instance for SQL statements.
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.sql");

    /**
     * A private constructor stops instances being made; only the static logger is used.
     */
    private CoreSQLLogger()
    {
        // This is a utility class
    }
}
