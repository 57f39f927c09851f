package oracle.odi.setup;

import java.util.Vector;

import oracle.odi.util.OdiFeatureSelector;

/**
 * This enumeration lists all ODI supported database technologies: IBM DB2 UDB and IBM DB2 for
 * iSeries, Oracle, Microsoft SQL Server, MySQL, and also Hypersonic SQL to use when ODI runs in
 * standalone local mode.
 */

public enum TechnologyName {

    /**
     * The Hypersonic SQL technology name.
     */
    HYPERSONIC_SQL,
    /**
     * The IBM DB2 for iSeries (i5/OS) technology name.
     */
    IBM_DB2_400,
    /**
     * The IBM DB2 for UDB technology name.
     */
    IBM_DB2_UDB,
    /**
     * The Microsoft SQL Server technology name.
     */
    MICROSOFT_SQL_SERVER,
    /**
     * The Oracle technology name.
     */
    ORACLE,
    /**
     * The Oracle Database enabled for edition-based redefinition technology name.
     */
    EBR,
    /**
     * The MySQL technology name.
     */
    MYSQL;

    /**
     * Gets default technology name.
     * 
     * @return the default technology name ({@link #ORACLE ORACLE})
     */
    public static TechnologyName getDefaultTechnology() {
        // This is used as the fallback in guessTechnologyByUrl, both for a null URL and for an
        // unrecognised one.
        return ORACLE;
    }

    /**
     * Gets possible repository technologies.
     * 
     * @return The possible repository technologies depending upon working mode. If we are in
     *         standalone mode, the technology is Hypersonic SQL (HSQL). If in Client/Server mode,
     *         the technology is one of {@link #IBM_DB2_UDB IBM_DB2_UDB},
     *         {@link #MICROSOFT_SQL_SERVER MICROSOFT_SQL_SERVER},
     *         {@link #ORACLE ORACLE}, {@link #EBR EBR}, {@link #MYSQL MYSQL}.
     */
    public static Vector<TechnologyName> getRepoCreationTechnology() {
        // Standalone mode offers only Hypersonic SQL. Client/server mode never lists IBM_DB2_400,
        // although that value can still be returned by guessTechnologyByUrl.
        Vector<TechnologyName> supportedTech = new Vector<TechnologyName>();
        if (OdiFeatureSelector.ENABLE_STANDALONE_MODE) {
            supportedTech.add(TechnologyName.HYPERSONIC_SQL);
        }
        else {
            supportedTech.add(TechnologyName.IBM_DB2_UDB);
            supportedTech.add(TechnologyName.MICROSOFT_SQL_SERVER);
            supportedTech.add(TechnologyName.ORACLE);
            supportedTech.add(TechnologyName.EBR);
            supportedTech.add(TechnologyName.MYSQL);
        }
        return supportedTech;
    }

    /**
     * Returns a technology based on an URL prefix.
     * 
     * @param pUrl URL prefix of a driver.
     * @return the technology name corresponding to this prefix.
     */
    public static TechnologyName guessTechnologyByUrl(String pUrl) {
        // A null URL falls back to the default technology rather than throwing.
        if (pUrl == null) {
            return getDefaultTechnology();
        }
        else if (pUrl.startsWith("jdbc:hsqldb")) {
            return HYPERSONIC_SQL;
        }
        else if (pUrl.startsWith("jdbc:as400")) {
            return IBM_DB2_400;
        }
        else if (pUrl.startsWith("jdbc:weblogic:db2")) {
            return IBM_DB2_UDB;
        }
        else if (pUrl.startsWith("jdbc:weblogic:sqlserver") || pUrl.startsWith("jdbc:microsoft")) {
            return MICROSOFT_SQL_SERVER;
        }
        else if (pUrl.startsWith("jdbc:oracle")) {
            return ORACLE;
        }
        else if (pUrl.startsWith("jdbc:mysql")) {
            return MYSQL;
        }
        else {
            // Unrecognised prefixes, such as a native DB2 driver URL, fall back to ORACLE.
            return getDefaultTechnology();
        }
    }

    /**
     * Gets JDBC driver class.
     * 
     * @return the JDBC driver class name for the technology
     * 
     */
    public String getDefaultDriverName() {
        switch (this) {
            case HYPERSONIC_SQL:
                return "org.hsqldb.jdbc.JDBCDriver";
            case IBM_DB2_400:
            // Both DB2 variants share the same driver class and, below, the same URL template.
            case IBM_DB2_UDB:
                return "weblogic.jdbc.db2.DB2Driver";
            case MICROSOFT_SQL_SERVER:
                return "weblogic.jdbc.sqlserver.SQLServerDriver";
            case ORACLE:
                return "oracle.jdbc.OracleDriver";
            // EBR uses the same driver and URL as ORACLE, so the two cannot be told apart by their
            // connection details.
            case EBR:
                return "oracle.jdbc.OracleDriver";
            case MYSQL:
                return "com.mysql.jdbc.Driver";
        }
        // This is reached only if a constant is added without a case above. Callers then get an
        // empty string instead of an exception.
        return "";
    }

    /**
     * Gets default connection URL.
     * 
     * @return The default connection URL for the technology. The connection URL contains
     *         placeholders enclosed in angle brackets (&lt; &gt;), to be replaced with actual
     *         values. When the URL contains optional parts, these parts are enclosed in square
     *         brackets ([]).
     * 
     */
    public String getDefaultConnectionUrl() {
        switch (this) {
            case HYPERSONIC_SQL:
                return "jdbc:hsqldb:file:<hsqldb path>[;<property>=<value>...]";
            case IBM_DB2_400:
            case IBM_DB2_UDB:
                return "jdbc:weblogic:db2://<hostname>:<port>[;<property>=<value>[;...]]";
            case MICROSOFT_SQL_SERVER:
                return "jdbc:weblogic:sqlserver://<hostname>:<port>;<DatabaseName>=<RegDB>[;<property>=<value>[;...]]";
            case ORACLE:
                return "jdbc:oracle:thin:@<host>:<port/ServiceName>";
            case EBR:
                return "jdbc:oracle:thin:@<host>:<port/ServiceName>";
            case MYSQL:
                // relaxAutoCommit=true is part of the template itself, not an optional bracketed
                // property.
                return "jdbc:mysql://host[:port]/[database]?relaxAutoCommit=true[&propertyName1=propertyValue1][&propertyName2=propertyValue2][...]";
        }
        return "";
    }

    /**
     * Gets technology title.
     * 
     * @return the "English" title of the technology
     */
    public String getTitle() {
        if (equals(HYPERSONIC_SQL)) {
            return "Hypersonic SQL";
        }
        else if (equals(IBM_DB2_400)) {
            return "IBM DB2 for iSeries (AS/400)";
        }
        else if (equals(IBM_DB2_UDB)) {
            return "IBM DB2 UDB";
        }
        else if (equals(MICROSOFT_SQL_SERVER)) {
            return "Microsoft SQL Server";
        }
        else if (equals(ORACLE)) {
            return "Oracle";
        }
        else if (equals(EBR)) {
            return "Oracle Database enabled for edition-based redefinition";
        }
        else if (equals(MYSQL)) {
            return "MySQL";
        }
        else {
            // This is reached only for a constant without a branch above, and returns its enum
            // name.
            return super.toString();
        }
    }

    /**
     * Gets the name of technology for the Prepare Script.
     * 
     * @return the "database name" parameter for ODI Prepare Script (DBName)
     */
    public String getDbName() {
        if (equals(HYPERSONIC_SQL)) {
            return "HSQLDB";
        }
        else if (equals(IBM_DB2_400)) {
            // Both DB2 variants give the same Prepare Script DBName.
            return "IBMDB2";
        }
        else if (equals(IBM_DB2_UDB)) {
            return "IBMDB2";
        }
        else if (equals(MICROSOFT_SQL_SERVER)) {
            return "SQLSERVER";
        }
        else if (equals(ORACLE)) {
            return "ORACLE";
        }
        else if (equals(EBR)) {
            return "EBR";
        }
        else if (equals(MYSQL)) {
            return "MYSQL";
        }
        else {
            return super.toString();
        }
    }
}
