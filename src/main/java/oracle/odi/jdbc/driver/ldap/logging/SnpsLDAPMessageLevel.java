/*
 * Maps the LDAP driver's message categories onto the shared OdiLevels scale. Several categories
 * share one level, so a logger threshold turns them on or off together.
 */
package oracle.odi.jdbc.driver.ldap.logging;

import java.util.logging.Level;

import oracle.odi.logging.OdiLevels;

public class SnpsLDAPMessageLevel {
    /* ---- INNER levels. For internal use only. ---- */
    public static final Level LEVEL_INNER_ERROR = OdiLevels.ERROR;
    public static final Level LEVEL_INNER_WARNING = OdiLevels.WARNING;
    public static final Level LEVEL_INNER_IMPORTANT = OdiLevels.INFO;
    /**
     * This is the same level as LEVEL_INNER_IMPORTANT, so detail messages appear whenever
     * important ones do.
     */
    public static final Level LEVEL_INNER_DETAIL = OdiLevels.INFO;
    public static final Level LEVEL_INNER_SQL_COMMAND = OdiLevels.FINE;
    public static final Level LEVEL_INNER_MAPPING = OdiLevels.FINE;
    public static final Level LEVEL_RDB_SHOW_MODELS = OdiLevels.FINE;
    /**
     * Create-table and write tracing sit at FINER and FINEST, below model tracing at FINE. A
     * logger set to FINE therefore shows models but neither table creation nor writes.
     */
    public static final Level LEVEL_RDB_SHOW_CREATE_TABLES = OdiLevels.FINER;
    public static final Level LEVEL_RDB_SHOW_WRITES = OdiLevels.FINEST;
    public static final Level LEVEL_INNER_VALIDATION = OdiLevels.FINE;

    /* ---- USER levels. For use with parameter "messagelevel". ---- */
    public static final Level LEVEL_GROUPING_MAJOR = OdiLevels.INFO;
    public static final Level LEVEL_GROUPING_DETAIL = OdiLevels.FINE;

    public static final Level LEVEL_LDAP_SHOW_LDAP_READS = OdiLevels.FINE;
    public static final Level LEVEL_LDAP_SHOW_MODEL_BUILDING = OdiLevels.FINE;
    /**
     * Among the LDAP user categories this is the only one at FINER, one step finer than reads and
     * model building.
     */
    public static final Level LEVEL_LDAP_TRIGGERED_DATA = OdiLevels.FINER;

    private SnpsLDAPMessageLevel() {
    }
}
