package oracle.odi.agent.logging.logFramework;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import junit.framework.TestCase;

/**
 * Tests for the OdiMessage instantiation and behaviours
 *
 */
public class ODIMessageTest extends TestCase {
    private StubOdiMessage defaultMessage;

    @Override
    public void setUp() throws Exception {
        // Rebuilt before every test, so pairs added in one test do not carry over to another.
        defaultMessage = new StubOdiMessage(StubMessageKey.MSGKEY_2_1ARG, "Arg1");
    }

    /**
     * OdiMessage test for creating an instance of the class with no parameters
     */
    public void testConstructorKey() {
        StubOdiMessage message = new StubOdiMessage(StubMessageKey.MSGKEY_1_NOARG);
        assertNotNull("Message created", message);
    }

    /**
     * OdiMessage test for creating an instance of the class with a single parameter
     */
    public void testConstructorKeyArg() {
        StubOdiMessage message = new StubOdiMessage(StubMessageKey.MSGKEY_2_1ARG, "Arg1");
        assertNotNull("Message created", message);
    }

    /**
     * OdiMessage test for creating an instance of the class with more than one parameter
     */
    public void testConstructorKeyArgs() {
        StubOdiMessage message =
            new StubOdiMessage(StubMessageKey.MSGKEY_2_1ARG, "Arg1", "Arg2");

        assertNotNull("Message created", message);
    }

    /**
     * OdiMessage test for creating an instance of the class with an array of parameters
     */
    public void testConstructorKeyArgarray() {
        // Passes varargs like the test above, so it exercises the same constructor and not a
        // distinct array overload.
        StubOdiMessage message =
            new StubOdiMessage(StubMessageKey.MSGKEY_2_1ARG, "Arg1", "Arg2");

        assertNotNull("Message created", message);
    }

    /**
     * OdiMessage test that the localised message is built from the resource bundle
     */
    public void testGetLocalizedMessage() {
        assertEquals("Localized message match", "Message 2 - Argument1=Arg1", defaultMessage.getLocalizedMessage());
    }

    /**
     * OdiMesage test that the createLogRecord method is functioning as expected
     */
    public void testCreateLogRecord() {
        // Only one argument was given, so the parameter array has exactly one element.
        LogRecord r = defaultMessage.createLogRecord(Level.SEVERE);

        assertEquals("Message Level match", Level.SEVERE, r.getLevel());
        assertTrue("Resource bundle match", r.getResourceBundle().containsKey(StubMessageKey.MSGKEY_2_1ARG.key()));
        assertEquals("Message text match", "MSGKEY_2_1ARG", r.getMessage());
        assertNotNull("Parameters exist", r.getParameters());
        assertEquals("At least one parameter", 1, r.getParameters().length);
        assertEquals("Parameter value match", "Arg1", r.getParameters()[0]);
    }

    /**
     * OdiMesage test that the getParameter method is functioning as expected
     */
    public void testGetParameters() {
        assertNotNull("Parameters exist", defaultMessage.getParameters());
        assertEquals("At least one parameter", 1, defaultMessage.getParameters().length);
        assertEquals("parameter match", "Arg1", defaultMessage.getParameters()[0]);
    }

    /**
     * OdiMesage test that the getKey method is functioning as expected
     */
    public void testGetKey() {
        assertEquals("Key match", StubMessageKey.MSGKEY_2_1ARG, defaultMessage.getKey());
    }

    /**
     * OdiMesage test that the getLevel method is functioning as expected
     */
    public void testGetLevel() {
        // WARNING comes from the MSGKEY_2_1ARG constant, since no cause is given to override it.
        assertEquals("Level match", Level.WARNING, defaultMessage.getLevel());
    }
    /**
     * OdiMesage test that the getMessageType method is functioning as expected
     */
    public void testGetMessageType() {
        assertEquals("Event type match", MessageEventType.Agent.name(), defaultMessage.getMessageType());
    }

    /**
     * OdiMesage test that the name/value pairs are populated correctly
     */
    public void testGetNameValuePair() {
        defaultMessage.addNameValuePair(MessageAttributes.AGENT_NAME, "RED");
        defaultMessage.addNameValuePair(MessageAttributes.EVENT_TYPE, "LARGE");

        assertEquals(defaultMessage.getNameValuePairs().get(MessageAttributes.AGENT_NAME.name()), "RED");
        // Five entries means three pairs were already present before the two added here; changing
        // what the message prefills changes this count.
        assertEquals(defaultMessage.getNameValuePairs().size(), 5);
    }

    /**
     * Message test for a message associated with an OdiAgentException that levels are overriden correctly
     */
    public void testLevelWithCause() {
        // The exception key is WARNING, so its level differs from the message key's INFO.
        OdiAgentException except =
            new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, "Arg1");
        StubOdiMessage msg =
            new StubOdiMessage(StubMessageKey.MSGKEY_3_INFO, except, "Arg1");

        assertEquals("Message level is WARNING", StubMessageKey.MSGKEY_3_INFO.getLevel(), Level.INFO);

        // With a cause attached, the message takes the exception's level instead of its own key's
        // INFO.
        assertEquals("Levels overriden", msg.getLevel(), except.getLevel());
    }
}
