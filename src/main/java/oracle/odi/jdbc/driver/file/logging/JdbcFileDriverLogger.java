/*
 * Holds the single static logger for the file driver, bound to its localized message bundle; the
 * class cannot be instantiated.
 */
package oracle.odi.jdbc.driver.file.logging;

import java.util.logging.Logger;

public class JdbcFileDriverLogger {


    //  FILE Driver Logger
    public final static Logger LOGGER = Logger.getLogger("oracle.odi.jdbc.driver.file", "oracle/odi/jdbc/driver/file/logging/jdbc_file_driver_logging");

    
    private JdbcFileDriverLogger() {
        
    }
    
}
