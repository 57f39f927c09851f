/*
 * Checks that a message built with an OdiAgentException cause takes its level from that exception
 * instead of its own INFO key.
 */
package oracle.odi.agent.logging.logFramework;

import java.util.logging.Level;

import junit.framework.TestCase;

public class OdiAgentMessageTest extends TestCase {
    public OdiAgentMessageTest(String sTestName) {
        super(sTestName);

    }

    public void testLevelWithCause() {
        OdiAgentException except =
            new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, "Arg1");
        StubOdiMessage msg =
            new StubOdiMessage(StubMessageKey.MSGKEY_3_INFO, except, "Arg1");

        assertEquals("Message level is WARNING", StubMessageKey.MSGKEY_3_INFO.getLevel(), Level.INFO);

        // Passes only if the message reports the exception's level; ERRORKEY_2_1ARG is declared
        // WARNING, not INFO.
        assertEquals("Levels overriden", msg.getLevel(), except.getLevel());
    }
}
