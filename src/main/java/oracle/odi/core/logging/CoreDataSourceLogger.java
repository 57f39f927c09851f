package oracle.odi.core.logging;

import java.util.logging.Logger;

/**
 * This class is used to obtain {@link java.util.logging.Logger} instance for the DataSource component.
 */
@Deprecated
public class CoreDataSourceLogger
{
    /**
     * Logger instance for this component.
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.datasource");

    /**
     * A private constructor stops instances being made; only the static logger is used.
     */
    private CoreDataSourceLogger()
    {
        // This is a utility class
    }
}
