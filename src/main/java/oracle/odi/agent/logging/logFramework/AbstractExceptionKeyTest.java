package oracle.odi.agent.logging.logFramework;

import junit.framework.TestCase;

/**
 * Tests for the AbstractExceptionKey concrete implementation
 */
public class AbstractExceptionKeyTest extends TestCase
{
    /**
     * Test the keys have been correctly populated
     */
    public void testKey()
    {
        // The level passed here is INFO, not the WARNING carried by the shared ERRORKEY_1_NOARG
        // constant, so the assertion proves the constructor argument is stored.
        AbstractExceptionKey key = new StubExceptionKey("ERRORKEY_1_NOARG", java.util.logging.Level.INFO);
        assertEquals("Key match", "ERRORKEY_1_NOARG", key.key());
        assertEquals("Level match", java.util.logging.Level.INFO, key.getLevel());
    }
}
