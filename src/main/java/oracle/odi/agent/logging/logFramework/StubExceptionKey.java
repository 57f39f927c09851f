/*
 * Concrete exception key for tests that ties every key to one resource bundle, loaded once and
 * shared, and defines the constant keys the tests use. A three-argument constructor turns a
 * one-letter trigger code into a Notify value.
 */
package oracle.odi.agent.logging.logFramework;

import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Acts as an extension of AbstractExceptionKey since this is abstract and cannot be instantiated for tests.
 */
public class StubExceptionKey extends AbstractExceptionKey
{
    private static final String bundleName = 
        "oracle.odi.agent.logging.logFramework.StubExceptionResources";
    
    /**
     * Loaded during class initialization, after bundleName because static initializers run in
     * textual order; if the bundle is missing, getBundle throws MissingResourceException and the
     * class cannot initialize.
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
    public StubExceptionKey(String key, Level level)
    {
        super(key, level);
    }
    

    public StubExceptionKey(String key, Level level, String trigger)
    {
        // Only an exact "E" or "W" selects ERROR or WARNING; any other code, including null, gives
        // NONE, so "N" for ERRORKEY_NOT_NOTIFY_TRIGGER yields NONE.
        super(key, level, 0, "E".equals(trigger) ? Notify.ERROR : ("W".equals(trigger) ? Notify.WARNING : Notify.NONE));
    }
    
    public static final StubExceptionKey ERRORKEY_1_NOARG = 
        new StubExceptionKey("ERRORKEY_1_NOARG", Level.WARNING);
    
    public static final StubExceptionKey ERRORKEY_2_1ARG = 
        new StubExceptionKey("ERRORKEY_2_1ARG", Level.WARNING);

    public static final StubExceptionKey ERRORKEY_NOTIFY_TRIGGER = 
        new StubExceptionKey("ERRORKEY_NOTIFY_TRIGGER", Level.WARNING, "E");

    public static final StubExceptionKey ERRORKEY_NOT_NOTIFY_TRIGGER = 
        new StubExceptionKey("ERRORKEY_NOT_NOTIFY_TRIGGER", Level.WARNING, "N");

}  // End class StubExceptionKey
