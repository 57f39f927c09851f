/*
 * Holds the single static logger for the LDAP driver, bound to its localized message bundle; the
 * class cannot be instantiated.
 */
package oracle.odi.jdbc.driver.ldap.logging;

import java.util.logging.Logger;

public class JdbcLdapDriverLogger {

    //  LDAP Driver Logger
    public final static Logger LOGGER = Logger.getLogger("oracle.odi.jdbc.driver.ldap", "oracle/odi/jdbc/driver/ldap/logging/jdbc_ldap_driver_logging");

    private JdbcLdapDriverLogger() {
        
    }
}
