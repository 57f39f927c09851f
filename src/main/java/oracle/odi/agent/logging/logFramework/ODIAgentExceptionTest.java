package oracle.odi.agent.logging.logFramework;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import junit.framework.TestCase;

/**
 * Test for creating instances of ODIAgentException
 *
 */
public class ODIAgentExceptionTest extends TestCase {
    /**
     * OdiAgentException test for creating an instance of the class with a single parameter
     */
    public void testConstructorKey() {
        OdiAgentException exception = new OdiAgentException(StubExceptionKey.ERRORKEY_1_NOARG);
        assertNotNull(exception);
    }

    /**
     * OdiAgentException test for creating an instance of the class with more than one parameter
     */
    public void testConstructorKeyArgs() {
        OdiAgentException exception =
            new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, "arg1", "arg2", "arg3");
        assertNotNull(exception);
    }

    /**
     * OdiAgentException test for creating an instance of the class with an array of parameters
     */
    public void testConstructorKeyArgarray() {
        // Passes varargs like the test above, so it exercises the same constructor and not a
        // distinct array overload.
        OdiAgentException exception =
            new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, "arg1", "arg2", "arg3");

        assertNotNull(exception);
    }

    public void testConstructorKeyCauseArgs() {
        OdiAgentException exception =
            new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, new Throwable(), "MyArg");
        assertNotNull("Exception created", exception);
    }

    /**
     * Test the localised string generated from the resource bundle for one with no parameters
     */
    public void testGetLocalizedMessageNoArg() {
        OdiAgentException exception = new OdiAgentException(StubExceptionKey.ERRORKEY_1_NOARG);
        assertEquals("Localized error matches", "Error 1 - No Arg", exception.getLocalizedMessage());
    }

    /**
     * Test the localised string generated from the resource bundle for one with parameters
     */
    public void testGetLocalizedMessageArg() {
        OdiAgentException exception =
            new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, "MyArg");
        assertEquals("Localized error matches", "Error 2 - Argument1=MyArg",
                exception.getLocalizedMessage());
    }

    /**
     * OdiAgentException test that the createLogRecord method is functioning as expected
     */
    public void testCreateLogRecord() {
        Throwable throwable = new Throwable();
        OdiAgentException exception =
            new OdiAgentException(StubExceptionKey.ERRORKEY_1_NOARG, throwable, "Arg1");

        // The level passed here, not the key's WARNING, becomes the record level.
        LogRecord r = exception.createLogRecord(Level.SEVERE);

        assertEquals("Level match", Level.SEVERE, r.getLevel());
        // The record message is the raw key and the text is resolved later through the attached
        // bundle.
        assertTrue("Resource bundle match", r.getResourceBundle().containsKey(StubExceptionKey.ERRORKEY_1_NOARG.key()));
        assertEquals("Message match", "ERRORKEY_1_NOARG", r.getMessage());
        assertNotNull("Parameters exists", r.getParameters());
        assertEquals("One parameters", 1, r.getParameters().length);
        assertEquals("Parameter match", "Arg1", r.getParameters()[0]);
        assertEquals("Cause match", throwable, r.getThrown());
        // The source class and method must be those of the caller, so moving this call into a
        // helper method would fail these two assertions.
        assertEquals("Source class match", this.getClass().getName(), r.getSourceClassName());
        assertEquals("Source method match", "testCreateLogRecord", r.getSourceMethodName());
    }

    /**
     * OdiAgentException test of the getFullMessageText method for a cause
     */
    public void testGetFullMessageText() {
        OdiAgentException exception = new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, new Throwable(), "MyArg");

        String s = exception.getFullMessageText();

        // Only the prefix is checked because the stack trace continues with line numbers and
        // deeper frames that vary.
        assertTrue("Full Message text matches", s.startsWith("Error 2 - Argument1=MyArg\nCaused By: java.lang.Throwable\n\tat oracle.odi.agent.logging.logFramework.ODIAgentExceptionTest.testGetFullMessageText(ODIAgentExceptionTest"));
    }
}
