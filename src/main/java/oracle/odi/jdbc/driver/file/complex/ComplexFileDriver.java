package oracle.odi.jdbc.driver.file.complex;

import com.torrorix.jdbc.driver.xml.SnpsXmlConnection;
import com.torrorix.jdbc.driver.xml.SnpsXmlDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.odi.jdbc.driver.xml.logging.JdbcXmlDriverLogger;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;

/**
 * JDBC driver for complex files. It rewrites its own URLs into XML driver URLs that use NXSD, then
 * hands them to the XML driver.
 */
public class ComplexFileDriver extends SnpsXmlDriver {

    public static final String JDBC_URL_PREFIX = "jdbc:snps:complexfile";

    public static final String PRODUCT = "OracleDI for Complex File";

    public static final String DRIVER_NAME = "OracleDI for Complex File driver";

    public static final String TRANSLATOR_TYPE_JSON = "json";

    //    Property name for specifying that this connection shoould use NXSDs
    private static String COMPLEX_FILE_PROPERTY_NAME = "is_nxsd_based";
    private static String COMPLEX_FILE_PROPERTY_VALUE = "true";

    //                                             Always add NS for the schema
    private static String STATIC_PROPS = "&nspg=xsd&no_default_ns=false&generate_dtd=no";

    static {
        // Registering in the static block makes DriverManager find this driver once the class is
        // loaded. A failure is only logged at FINE level, so the class still loads.
        try {
            DriverManager.registerDriver(new ComplexFileDriver());
        } catch (SQLException pexcept) {
            JdbcXmlDriverLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(pexcept), pexcept);
        }
    }

    /**
     * Creates an instance of the ComplexFileDriver.
     *
     * @throws SQLException
     */
    public ComplexFileDriver() throws SQLException {
        super();
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // The match ignores case, so "JDBC:SNPS:COMPLEXFILE..." is accepted. A null url throws
        // NullPointerException here instead of returning false.
        return (url.toLowerCase().startsWith(JDBC_URL_PREFIX.toLowerCase()));
    }

    @Override
    public Connection connect(String pUrl, Properties pInfo) throws SQLException {

        //    	Some validations (whether JDBC url is appropriate or not is done within the particular DB driver)
        if (pUrl != null && pUrl.regionMatches(true, 0, JDBC_URL_PREFIX, 0, JDBC_URL_PREFIX.length())) {
            // replace is case-sensitive while the check above is not. A prefix written in other
            // case passes the check but is not rewritten.
            pUrl = pUrl.replace(JDBC_URL_PREFIX, "jdbc:snps:xml");

            //    		Append the property to the JDBC URL or property map
            if (pInfo.getProperty(COMPLEX_FILE_PROPERTY_NAME) != null)
                pInfo.setProperty(COMPLEX_FILE_PROPERTY_NAME, COMPLEX_FILE_PROPERTY_VALUE);
            else {
                // A URL that has no query yet gets "?", and one that has a query gets "&". So
                // "jdbc:snps:xml?f=a" becomes "jdbc:snps:xml?f=a&is_nxsd_based=true".
                pUrl = pUrl + (pUrl.contains("?") ? "&" : "?");
                pUrl = pUrl + COMPLEX_FILE_PROPERTY_NAME + "=" + COMPLEX_FILE_PROPERTY_VALUE;
            }

            //            Append other always-true properties to the JDBC URL.
            pUrl = pUrl + (pUrl.contains("?") ? STATIC_PROPS : "?" + STATIC_PROPS.substring(1));

            //        Let the superclass do all connection creation business
            return super.connect(pUrl, pInfo);
        } else
            return null;
    }

    /**
     * The driver lists some JDBC-specific properties that can be used to configure the data server.
     * These properties are different from standard JDBC properties ("user" and "password").
     *
     * <BR><BR>The values for these properties are usually specified when configuring the data server
     * in the Topology.
     *
     *
     * @see com.torrorix.jdbc.driver.xml.SnpsXmlConnection#parseUrl(String, Properties)
     */
    public static void parseUrl(String pUrl, Properties pBasicProps) throws SQLException {

        //    	Some validations (whether JDBC url is appropriate or not is done within the particular DB driver)
        if (pUrl != null && pUrl.regionMatches(true, 0, JDBC_URL_PREFIX, 0, JDBC_URL_PREFIX.length())) {
            // Makes the same rewrite as connect, but always puts the NXSD flag in the URL and
            // never looks at the properties. A URL without the prefix leaves pBasicProps
            // untouched.
            pUrl = pUrl.replace(JDBC_URL_PREFIX, "jdbc:snps:xml");
            pUrl = pUrl + (pUrl.contains("?") ? "&" : "?");
            pUrl = pUrl + COMPLEX_FILE_PROPERTY_NAME + "=" + COMPLEX_FILE_PROPERTY_VALUE;

            pUrl = pUrl + STATIC_PROPS;
            SnpsXmlConnection.parseUrl(pUrl, pBasicProps);
        }
    }
}
