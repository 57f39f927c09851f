package com.torrorix.dwg.snpreference;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger that template code reaches through odiRef.getLogger(): it writes the messages of the
 * knowledge module code to the "oracle.odi.km" logger.
 */
public class OdiRefLogger {

    private static final Logger LOGGER = Logger.getLogger("oracle.odi.km");

    public OdiRefLogger() {
    }

    public void log(Level pLevel, String pMessage) {
        LOGGER.log(pLevel, pMessage);
    }

    public void log(Level pLevel, String pMessage, Throwable pThrown) {
        LOGGER.log(pLevel, pMessage, pThrown);
    }

    public void log(Level pLevel, String pMessage, Throwable pThrown, Object... pParams) {
        if (pParams != null && pParams.length > 0) {
            pMessage = java.text.MessageFormat.format(pMessage, pParams);
        }
        LOGGER.log(pLevel, pMessage, pThrown);
    }
}
