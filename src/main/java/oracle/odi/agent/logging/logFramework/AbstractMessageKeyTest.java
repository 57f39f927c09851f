package oracle.odi.agent.logging.logFramework;

import junit.framework.TestCase;

/**
 * Tests for the AbstractMessageKey implementation
 */
public class AbstractMessageKeyTest extends TestCase {
    private AbstractMessageKey msgKey;

    @Override
    public void setUp() {
        // MSGKEY_1_NOARG is rebuilt here with SEVERE, so this key does not share the WARNING level
        // of the static constant.
        msgKey =
            new StubMessageKey("MSGKEY_1_NOARG", java.util.logging.Level.SEVERE, MessageEventType.Agent);
    }

    /**
     * Test the message type has been correctly populated
     */
    public void testGetMessageType() {

        // The message type is compared with the enum's name, so getMessageType returns a String
        // rather than the enum.
        assertEquals("Message type matches", MessageEventType.Agent.name(),
                msgKey.getMessageType());
    }

    /**
     * Test the message key has been correctly populated
     */
    public void testKey() {
        assertEquals("key matches", "MSGKEY_1_NOARG", msgKey.key());
    }
}
