package oracle.odi.agent.logging.logFramework;

import java.util.ResourceBundle;
import java.util.logging.Level;

import junit.framework.TestCase;

/**
 * Tests for the AbstractKey abstract implementation
 */
public class AbstractKeyTest extends TestCase
{
    /**
     * Test the message text by retrieving from the resource bundle
     */
    public void testGetLocalizedMessageNoArgs()
    {
        // The key must exist in StubExceptionResources, since the expected text comes from that
        // bundle.
        ConcreteKey key = new ConcreteKey("ERRORKEY_1_NOARG", java.util.logging.Level.INFO);
        String msg = key.getLocalizedMessage();
        assertEquals("Localized message match", msg, "Error 1 - No Arg");
    }

    /**
     * Test the message text by retrieving from the resource bundle
     */
    public void testGetLocalizedMessageArgs()
    {
        ConcreteKey key = new ConcreteKey("ERRORKEY_2_1ARG", Level.INFO);
        String msg = key.getLocalizedMessage("MyArg");
        assertEquals("Localized message match", "Error 2 - Argument1=MyArg", msg);
    }

    /**
     * Test that an unknown key returns the key itself as message text
     */
    public void testGetLocalizedMessageArgsBad()
    {
        // BADKEY is absent from the bundle, so the message falls back to the key string rather
        // than throwing a missing-resource error.
        ConcreteKey key = new ConcreteKey("BADKEY", Level.INFO);
        String msg = key.getLocalizedMessage("MyArg");
        assertEquals("Invalid key value returns key", "BADKEY", msg);
    }

    /**
     * Test the logging level has been correctly populated
     */
    public void testGetLevel()
    {
        ConcreteKey key = new ConcreteKey("ERRORKEY_2_1ARG", Level.SEVERE);
        assertEquals("Level matches", Level.SEVERE, key.getLevel());
    }

    /**
     * Test the key has been correctly populated
     */
    public void testKey()
    {
        ConcreteKey key = new ConcreteKey("KEY2_1ARG", Level.INFO);
        String keyString = key.key();

        assertEquals("Key matches", keyString, "KEY2_1ARG");
    }

    /**
     * Need to define a concrete class to test the abstract
     */
    public class ConcreteKey extends AbstractKey
    {
        /**
         * The inner class is non-static, so it can only be built from a test instance, which every
         * test here supplies.
         */
        public ConcreteKey(String key, java.util.logging.Level level)
        {
            super(key, level);
        }

        @Override
        public String getResourceBundleName()
        {
            // Must name the same bundle as StubExceptionKey so the expected texts match.
            return "oracle.odi.agent.logging.logFramework.StubExceptionResources";
        }

        @Override
        public ResourceBundle getResourceBundle()
        {
            // The bundle is looked up on every call, unlike the stub keys, which cache it once.
            return ResourceBundle.getBundle(getResourceBundleName());
        }
    }

}
