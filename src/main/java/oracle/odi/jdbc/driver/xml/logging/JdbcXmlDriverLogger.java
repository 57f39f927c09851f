/*
 * Holds the one shared logger for the XML driver, bound to the driver's message resource bundle.
 */
package oracle.odi.jdbc.driver.xml.logging;

import java.util.logging.Logger;

public class JdbcXmlDriverLogger {
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.jdbc.driver.xml",
        "oracle/odi/jdbc/driver/xml/logging/jdbc_xml_driver_logging");

    private JdbcXmlDriverLogger() {
        super();
    }
}
