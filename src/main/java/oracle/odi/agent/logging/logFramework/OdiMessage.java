package oracle.odi.agent.logging.logFramework;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Base class of the messages logged by the agent, holding the message key,
 * its arguments, an optional cause and the name value pairs sent with it.
 */
public abstract class OdiMessage implements LogRecordCreator
{
    private AbstractMessageKey messageKey     = null;
    private String[]              messageArgs    = null;
    private Throwable             causeException = null;

    /**
     * Reads getLevel() before the cause is set, so the first severity comes from the key alone;
     * key must not be null.
     */
    public OdiMessage(AbstractMessageKey key)
    {
        this.messageKey = key;
        addNameValuePair(MessageAttributes.MSG_KEY, key.key());
        addNameValuePair(MessageAttributes.EVENT_SEVERITY, getLevel().getName());
    }

    public OdiMessage(AbstractMessageKey key, String... msgArgs)
    {
        this(key);
        this.messageArgs = msgArgs;

        if (msgArgs != null)
        {
            for (int i = 0; i < msgArgs.length; i++)
            {
                // Each argument is stored as MSG_PARAM_0, MSG_PARAM_1 and so on, with a null
                // argument stored as the text "null".
                this.nameValuePairs.put("MSG_PARAM_" + i, (msgArgs[i] == null) ? "null" : msgArgs[i]);                
            }
        }
    }

    public OdiMessage(AbstractMessageKey key, Throwable cause, String... params)
    {
        // The severity set here is still the key's level, since the cause is not yet assigned.
        this(key, params);
        this.causeException = cause;
        // the cause may change the level, so the severity is set again
        addNameValuePair(MessageAttributes.EVENT_SEVERITY, getLevel().getName());
    }

    public String getLocalizedMessage()
    {
        return messageKey.getLocalizedMessage(this.messageArgs);     
    }

    @Override
    public final LogRecord createLogRecord(Level level)
    {
        // The record carries the key, not the formatted text; the bundle and parameters set below
        // let the handler localize it.
        LogRecord r = new LogRecord(level, messageKey.key());
        r.setParameters(messageArgs);
        r.setResourceBundleName(messageKey.getResourceBundleName());
        r.setResourceBundle(messageKey.getResourceBundle());

        if (getCause() != null)
        {
            r.setThrown(getCause());

            // The source class and method come from the cause's top frame, where it was thrown,
            // not from the caller of the logger.
            StackTraceElement[] stackElements = getCause().getStackTrace();
            if (stackElements != null && stackElements.length > 0)
            {
                StackTraceElement last = stackElements[0];
                r.setSourceClassName(last.getClassName());
                r.setSourceMethodName(last.getMethodName());
            }
        }
        return r;
    }

    public String[] getParameters()
    {
        return this.messageArgs;
    }

    public AbstractMessageKey getKey()
    {
        return this.messageKey;
    }

    public String getMessageType()
    {
        return this.messageKey.getMessageType();
    }

    /**
     * Each OdiMessage contains some specific name value pairs associated with that message. 
     *
     * @return Properties associated with name value pairs.
     */
    public Properties getNameValuePairs()
    {
        return this.nameValuePairs;
    }

    // holds name value pairs for ODI specific for MBean notification 
    protected Properties       nameValuePairs = new Properties();

    /**
     * Add name value pairs to <code>nameValuePairs</code> referenced by addNameValuePair.
     * @param name name of an ODI specific field
     * @param value value of an ODI specific field
     */
    public void addNameValuePair(MessageAttributes name, String value)
    {
        // Properties rejects null values, so a null value is stored as an empty string.
        nameValuePairs.put(name.name(), (value == null) ? "" : value);
    }


    public Level getLevel()
    {
        Level level = messageKey.getLevel();
        // An OdiAgentException cause overrides the key's level; any other cause leaves it
        // unchanged.
        if (causeException != null && causeException instanceof OdiAgentException)
        {
            level = ((OdiAgentException) causeException).getLevel();
        }
        return level;
    }

    public Throwable getCause()
    {
        return causeException;
    }

}
