package oracle.odi.core.classloading;

import java.util.logging.Logger;

/**
 * Holds the shared logger, whose messages come from the package's resource bundle; not to be
 * instantiated.
 */
public class OdiClassPathResolutionLogger {
    /**
     * Single logging end point for use throughout {@code oracle.odi.core.classloading}. 
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.core.classloading",
                                    "oracle/odi/core/classloading/resources/messages"); 
    
    private OdiClassPathResolutionLogger(){}
}
