/*
 * Logs through one shared java.util.logging Logger tied to a resource bundle, and first tries to
 * turn the message into a localized text. When the level is INFO, WARNING or SEVERE and the
 * message is a key in the bundle, each log overload replaces it with the text from
 * ErrorMessageUtils.buildErrorMessage; otherwise the string is logged as given. logFinest and
 * getLocalizedMessage do the same lookup without checking the level.
 */
package oracle.odi.debugfwk.server.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * Agent Debugger logger
 */
public class AgentDebuggerLogger
{

    /**
     * The Logger and buildErrorMessage both use this same bundle path, so a key found by
     * containsKey can also be built from that bundle.
     */
    private static final String RESOURCE_BUNDLE = "oracle/odi/debugfwk/server/logging/agent_debugger_logging";

    /**
     * Public and also returned by getLogger, so callers can log on it directly, which skips the
     * key lookup.
     */
    public static final Logger LOGGER =
        Logger.getLogger("oracle.odi.agent.debugger", RESOURCE_BUNDLE);

    private AgentDebuggerLogger()
    {
        //private constructor to prevent instantiation
    }

    public static void log(Level level, String message)
    {
        // Resolve the error message from the resource bundle
        if ((level == Level.INFO) || (level == Level.WARNING) ||
            (level == Level.SEVERE))
        {
            // The bundle is only checked at these three levels; at FINE or lower a key is logged
            // as the raw key string.
            if (LOGGER.getResourceBundle().containsKey(message))
            {
                message = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, message);
            }
        }

        LOGGER.log(level, message);
    }

    public static void log(Level level, String message, Throwable thrown)
    {
        // Resolve the error message from the resource bundle
        if ((level == Level.INFO) || (level == Level.WARNING) ||
            (level == Level.SEVERE))
        {
            if (LOGGER.getResourceBundle().containsKey(message))
            {
                message = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, message);
            }
        }

        LOGGER.log(level, message, thrown);
    }

    public static void log(Level level, String message, Throwable thrown,
                           Object... params)
    {
        // Resolve the error message from the resource bundle
        if ((level == Level.INFO) || (level == Level.WARNING) ||
            (level == Level.SEVERE))
        {
            if (LOGGER.getResourceBundle().containsKey(message))
            {
                // Here params go to the message builder and are not passed to the Logger. If
                // message is not a key, params are dropped and the raw text is logged.
                message = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, message, params);
            }
        }

        LOGGER.log(level, message, thrown);
    }

    public static void log(Level level, String msg, Object param1)
    {
        // Resolve the error message from the resource bundle
        if ((level == Level.INFO) || (level == Level.WARNING) ||
            (level == Level.SEVERE))
        {
            if (LOGGER.getResourceBundle().containsKey(msg))
            {
                // param1 is not given to the builder; Logger.log passes it along with the record,
                // where a formatter can fill {0} placeholders.
                msg = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, msg);
            }
        }

        LOGGER.log(level, msg, param1);
    }


    public static void log(Level level, String msg, Object[] params)
    {
        // Resolve the error message from the resource bundle
        if ((level == Level.INFO) || (level == Level.WARNING) ||
            (level == Level.SEVERE))
        {
            if (LOGGER.getResourceBundle().containsKey(msg))
            {
                msg = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, msg);
            }
        }

        LOGGER.log(level, msg, params);
    }

    public static void logFinest(String message, Throwable thrown,
                                 Object... params)
    {
        // Resolve the error message from the resource bundle

        if (LOGGER.getResourceBundle().containsKey(message))
        {
            message = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, message, params);
        }

        LOGGER.log(Level.FINEST, message, thrown);
    }

    public static Logger getLogger()
    {
        return LOGGER;
    }

    public static String getLocalizedMessage(String msg, Object... params){

        // If msg is not a key, it is returned unchanged, for example a message that was already
        // localized.
        if (LOGGER.getResourceBundle().containsKey(msg))
        {
            return ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, msg, params);
        }

        return msg;
    }


}
