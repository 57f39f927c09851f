package oracle.odi.license.logging;

import java.util.logging.Logger;

/**
 * This class holds the logger for license framework.
 * 
 */
public class LicenseLogger
{
    /**
     * Logger for license framework.
     */
    public static final Logger LOGGER = Logger.getLogger(
            "oracle.odi.license", 
            "oracle/odi/license/logging/license_logging");
    
    /**
     * Constructor - no need to instantiate this module.
     */
    private LicenseLogger() {
    }

}
