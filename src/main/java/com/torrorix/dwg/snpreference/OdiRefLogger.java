package com.torrorix.dwg.snpreference;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger that template code reaches through odiRef (trace, debug, info...): it writes the
 * messages of the knowledge module code to the "oracle.odi.km" logger, prefixed by their message
 * id when they have one, with their {0} {1} ... arguments put in.
 */
public class OdiRefLogger {

    private static final Logger LOGGER = Logger.getLogger("oracle.odi.km");

    public OdiRefLogger() {
    }

    public void log(Level pLevel, String pMessage) {
        LOGGER.log(pLevel, pMessage);
    }

    public void log(Level pLevel, String pMessage, Object[] pArgs) {
        // The level check skips the formatting when the message would not be written.
        if (LOGGER.isLoggable(pLevel)) {
            // Without arguments the message is logged as given, braces and quotes included. With
            // arguments, MessageFormat rules apply, so a single quote must be doubled to show.
            LOGGER.log(pLevel, pArgs == null ? pMessage : MessageFormat.format(pMessage, pArgs));
        }
    }

    public void log(Level pLevel, String pMessageId, String pMessage) {
        // A null message id is written as "[null]".
        LOGGER.log(pLevel, "[" + pMessageId + "] " + pMessage);
    }

    public void log(Level pLevel, String pMessageId, String pMessage, Object[] pArgs) {
        if (LOGGER.isLoggable(pLevel)) {
            LOGGER.log(pLevel, "[" + pMessageId + "] " + (pArgs == null ? pMessage : MessageFormat.format(pMessage, pArgs)));
        }
    }
}
