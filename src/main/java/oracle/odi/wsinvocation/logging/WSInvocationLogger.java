package oracle.odi.wsinvocation.logging;

import java.util.logging.Logger;

/**  
 * A logging helper class providing access to the web service invocation logger. 
 */
public class WSInvocationLogger {
    
    //* public logger instance. */
    public static final Logger LOGGER;
    
    static {
        // The second argument names a resource bundle, so messages logged here may be keys looked
        // up in that bundle.
        LOGGER = Logger.getLogger("oracle.odi.wsinvocation", "oracle/odi/wsinvocation/logging/wsinvocation_logging");
    }
    
    /**
     * Private so the class only serves as a holder for the static logger.
     */
    private WSInvocationLogger() {
    }
}
