package oracle.odi.jdbc;

/**
 * Tells which database a JDBC driver class is for.
 */
public class DriverUtils {

    public static boolean isOracleDriver(String pDriverClassName) {
        // A null class name matches neither prefix. The test is on the package prefix and is
        // case-sensitive.
        return pDriverClassName != null && pDriverClassName.startsWith("oracle.jdbc.");
    }

    public static boolean isMySqlDriver(String pDriverClassName) {
        return pDriverClassName != null && pDriverClassName.startsWith("com.mysql.");
    }
}
