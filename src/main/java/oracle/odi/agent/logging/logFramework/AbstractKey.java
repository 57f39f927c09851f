package oracle.odi.agent.logging.logFramework;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Location-dependent messaging key for publishing localized messages and errors.
 * Subclasses must implement support for the assigned level as well as a specific
 * message bundle.
 */
public abstract class AbstractKey
{

    private Level messageLevel = null;
    /**
     * -1 marks a key built without an error code.
     */
    private int errorCode = -1;

    protected AbstractKey(String key)
    {
        theKey = key;
    }

    protected AbstractKey(String key, Level level)
    {
        theKey = key;
        messageLevel = level;
    }

    protected AbstractKey(String key, Level level, int code)
    {
        theKey = key;
        messageLevel = level;
        errorCode = code;
    }

    public String getLocalizedMessage(String... msgArgs)
    {
        ResourceBundle r = getResourceBundle();
        String message = null;

        // See if a resource bundle loaded, and if so, read the key.  If the
        // key is missing, use the original key as the message.
        try
        {
            message = r.getString(theKey);
            String msgID=null;
            try
            {
                // The optional "<key>.MSGID" entry is prefixed to the message, e.g. "X123: text";
                // a missing entry just leaves the message bare.
                msgID = r.getString(theKey + ".MSGID");
            }
            catch (Exception e)
            {
               // ignore;
            }
            if (msgID == null)
                return (MessageFormat.format(message, (Object[])msgArgs));
            else 
                return (MessageFormat.format(msgID + ": " + message, (Object[])msgArgs));
        }
        catch (Exception e)
        {
            // Any failure, including a null bundle, a missing key or a bad format pattern, falls
            // back to the raw key, so this never throws for lookup problems.
            return theKey;
        }
    }
    
    private String theKey = null;

    public String key()
    {
        return theKey;
    }
    
    public abstract String getResourceBundleName();
    public abstract ResourceBundle getResourceBundle();
    
    public Level getLevel()
    {
        return messageLevel;
    }

    public int getErrorCode()
    {
    	return errorCode;
    }    
}
