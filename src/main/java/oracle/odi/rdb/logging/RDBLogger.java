package oracle.odi.rdb.logging;

import java.util.logging.Logger;

/**
 * Logger for the rdb engines. 
 */
public class RDBLogger {

    /**
     * Rdb Logger instance.
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.rdb", "com/torrorix/res/rdb");

    /**
     * Static holder only; use LOGGER directly.
     */
    private RDBLogger() {
        // Avoid instantiation
    }
}
