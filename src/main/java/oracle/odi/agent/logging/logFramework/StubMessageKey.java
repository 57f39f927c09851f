/*
 * Concrete message key for tests that ties every key to one shared resource bundle and supplies
 * the constant keys, each of event type Agent, used by the message tests.
 */
package oracle.odi.agent.logging.logFramework;

import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Acts as an extension of AbstractMessageKey-> this is abstract and cannot be instantiated for tests.
 */

public class StubMessageKey extends AbstractMessageKey
{
    private static final String bundleName = 
        "oracle.odi.agent.logging.logFramework.StubMessageResources";
    
    /**
     * Initialized before the key constants below because static initializers run in textual order;
     * a missing bundle makes getBundle throw MissingResourceException during class initialization.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
    
    @Override
    public String getResourceBundleName()
    {
        return bundleName;
    }
    
    @Override
    public ResourceBundle getResourceBundle()
    {
        return bundle;
    }
    
    // Constructor for a very basic key
    public StubMessageKey(String key, Level level, MessageEventType messageEventType)
    {
        super(key, level, messageEventType);
    }
    
    public static final StubMessageKey MSGKEY_1_NOARG = 
        new StubMessageKey("MSGKEY_1_NOARG", Level.WARNING, MessageEventType.Agent);
    
    public static final StubMessageKey MSGKEY_2_1ARG = 
        new StubMessageKey("MSGKEY_2_1ARG", Level.WARNING, MessageEventType.Agent);
    
    /**
     * The only constant at INFO, so tests can tell its level apart from a WARNING level taken from
     * a cause.
     */
    public static final StubMessageKey MSGKEY_3_INFO = 
        new StubMessageKey("MSGKEY_3_INFO", Level.INFO, MessageEventType.Agent);
    
}  // End class StubMessageKey
