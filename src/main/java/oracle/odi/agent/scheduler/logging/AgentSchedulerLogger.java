package oracle.odi.agent.scheduler.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * {@link AgentSchedulerLogger} uses {@link Logger}'s localizing support and also provides full messages for keyed
 * messages logged at {@link Level#INFO}, {@link Level#WARNING} and {@link Level#SEVERE}.
 *
 *
 * @see Logger
 */
public class AgentSchedulerLogger {

    /**
     * Base name of the properties bundle, passed both to Logger.getLogger and to ErrorMessageUtils
     * so the two resolve keys from the same file.
     */
    private static final String RESOURCE_BUNDLE = "oracle/odi/agent/scheduler/logging/agent_scheduler_logging";

    /**
     * {@link Logger} object to log messages in agent_scheduler_logging.properties.
     *
     * @see Logger#getLogger(String, String)
     */
    public static final Logger LOGGER = Logger.getLogger("oracle.odi.agent.scheduler", RESOURCE_BUNDLE);

    /**
     * Holds only static members and is never instantiated.
     */
    private AgentSchedulerLogger() {
    }

    /**
     * Logs an agent_scheduler_logging.properties message and parameter values.
     *
     * @see Logger#log(Level, String)
     */
    public static void log(Level level, String key) {
        // build the full message only for messages whose key is defined in the properties
        if((level == Level.INFO || level == Level.WARNING || level == Level.SEVERE) && LOGGER.getResourceBundle().containsKey(key)) {
            // The key is replaced by the built text, so the logger gets that text as its message
            // instead of the bare key.
            key = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, key);
        }
        // always log the message, whether or not its key is in the properties file
        LOGGER.log(level, key);
    }

    /**
     * Logs an agent_scheduler_logging.properties message and parameter values.
     *
     * @see Logger#log(Level, String, Throwable)
     */
    public static void log(Level level, String key, Throwable thrown) {
        // build the full message only for messages whose key is defined in the properties
        if((level == Level.INFO || level == Level.WARNING || level == Level.SEVERE) && LOGGER.getResourceBundle().containsKey(key)) {
            key = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, key);
        }
        // always log the message, whether or not its key is in the properties file
        LOGGER.log(level, key, thrown);
    }

    /**
     * Logs an agent_scheduler_logging.properties message and parameter values.
     *
     * @see Logger#log(Level, String, Object)
     */
    public static void log(Level level, String msgKey, Object param1) {
        // build the full message only for messages whose key is defined in the properties
        if((level == Level.INFO || level == Level.WARNING || level == Level.SEVERE) && LOGGER.getResourceBundle().containsKey(msgKey)) {
            msgKey = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, msgKey);
        }
        // always log the message, whether or not its key is in the properties file
        LOGGER.log(level, msgKey, param1);
    }

    /**
     * Logs an agent_scheduler_logging.properties message and parameter values.
     *
     * @see Logger#log(Level, String, Object[])
     */
    public static void log(Level level, String msgKey, Object[] params) {
        // build the full message only for messages whose key is defined in the properties
        if((level == Level.INFO || level == Level.WARNING || level == Level.SEVERE) && LOGGER.getResourceBundle().containsKey(msgKey)) {
            msgKey = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, msgKey);
        }
        // always log the message, whether or not its key is in the properties file
        LOGGER.log(level, msgKey, params);
    }

    /**
     * Skips the level check the log overloads make, because INFO is one of the levels that get a
     * full message.
     */
    public static void info(String msgKey) {
        // build the full message only for messages whose key is defined in the properties
        if(LOGGER.getResourceBundle().containsKey(msgKey)) {
            msgKey = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, msgKey);
        }
        // always log the message, whether or not its key is in the properties file
        LOGGER.info(msgKey);
    }

    /**
     * Same as info: WARNING always qualifies for a full message, so only the bundle lookup
     * decides.
     */
    public static void warning(String msgKey) {
        // build the full message only for messages whose key is defined in the properties
        if(LOGGER.getResourceBundle().containsKey(msgKey)) {
            msgKey = ErrorMessageUtils.buildErrorMessage(RESOURCE_BUNDLE, msgKey);
        }
        // always log the message, whether or not its key is in the properties file
        LOGGER.warning(msgKey);
    }
}
