/*
 * Maps each XML driver message category onto a shared logging level, so callers log by category
 * rather than by raw level.
 */
package oracle.odi.jdbc.driver.xml.logging;

import java.util.logging.Level;

import oracle.odi.logging.OdiLevels;

public class SnpsXMLMessageLevel {

    public static final Level LEVEL_INNER_ERROR          = OdiLevels.ERROR;
    public static final Level LEVEL_INNER_WARNING        = OdiLevels.WARNING;

    public static final Level LEVEL_INNER_IMPORTANT      = OdiLevels.INFO;
    /**
     * Important and detail messages share INFO, so no logger threshold shows one without the
     * other.
     */
    public static final Level LEVEL_INNER_DETAIL         = OdiLevels.INFO;

    public static final Level LEVEL_INNER_SQL_COMMAND    = OdiLevels.FINE;

    public static final Level LEVEL_INNER_MAPPING        = OdiLevels.FINE;

    public static final Level LEVEL_RDB_SHOW_MODELS      = OdiLevels.FINE;
    /**
     * Relational output gets finer step by step: models at FINE, table creation at FINER and
     * writes at FINEST, so each lower threshold adds more.
     */
    public static final Level LEVEL_RDB_SHOW_CREATE_TABLES = OdiLevels.FINER;
    public static final Level LEVEL_RDB_SHOW_WRITES = OdiLevels.FINEST;

    public static final Level LEVEL_INNER_VALIDATION      = OdiLevels.FINE;

    private SnpsXMLMessageLevel(){
        super();
    }
}
