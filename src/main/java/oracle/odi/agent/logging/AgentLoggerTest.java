package oracle.odi.agent.logging;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import junit.framework.TestCase;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.StubExceptionKey;

/**
 * Tests for the AgentLogger class
 */
public class AgentLoggerTest extends TestCase 
{
	private TestHandler logHandler = null;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	public void setUp() throws Exception 
	{
		logHandler = new TestHandler();
		// The handler is attached to the "oracle.odi.agent" logger and never removed, so handlers
		// pile up on that logger across tests.
		Logger.getLogger("oracle.odi.agent").addHandler(logHandler);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	public void tearDown() throws Exception 
	{
		
	}

	/**
	 * Test to confirm that an exception with arguments
	 * can be correctly logged
	 */
	public void testLog() 
	{
		AgentLogger.log(new OdiAgentException(StubExceptionKey.ERRORKEY_2_1ARG, "Arg1"));
		// Waiting allows for records that reach the handler after log returns, since the tests
		// read the handler right after it.
		waitForHandler();
		
		Vector log = logHandler.getLog();
		assertTrue("Log received", log != null && log.size() > 0);
		
		// Only the first record is checked, so it must be the one produced by this test.
		LogRecord record = (LogRecord) log.elementAt(0);
		assertEquals("Text match", "ERRORKEY_2_1ARG", record.getMessage());
		assertTrue("Has parameters", record.getParameters() != null && record.getParameters().length > 0);
		assertEquals("Parameter match", "Arg1", record.getParameters()[0]);
		assertEquals("Level match", Level.WARNING, record.getLevel());						
	}

	/**
	 * Test to confirm that an exception without arguments
	 * can be correctly logged
	 */
	public void testLogNoArg() 
	{
		AgentLogger.log(new OdiAgentException(StubExceptionKey.ERRORKEY_1_NOARG));
		waitForHandler();

		Vector log = logHandler.getLog();
		assertTrue("Log received", log != null && log.size() > 0);
		
		LogRecord record = (LogRecord) log.elementAt(0);
		assertEquals("Text match", "ERRORKEY_1_NOARG", record.getMessage());
		assertTrue("Has no parameters", 
			record.getParameters() == null || record.getParameters().length == 0);
		assertEquals("Level match", Level.WARNING, record.getLevel());								
	}

	/**
	 * Test to confirm that a JDK log level with a String
	 * message can be logged
	 */
	public void testLog2() 
	{
		// A plain String message should reach the record unchanged, with no parameters.
		AgentLogger.log(Level.WARNING, "Untranslated Message");
		waitForHandler();
		
		Vector log = logHandler.getLog();
		assertTrue("Log received", log != null && log.size() > 0);
		
		LogRecord record = (LogRecord) log.elementAt(0);
		assertEquals("Text match", "Untranslated Message", record.getMessage());
		assertTrue("No parameters", record.getParameters() == null || record.getParameters().length == 0);
	}

	/*
	 * wait to make sure the log handler gets an entry
	 */
	private void waitForHandler()
	{
		// Polls at most 10 times, one second apart, then gives up quietly; the assertions that
		// follow report any missing record.
		int retries = 10;
		while (!logHandler.hasLogMessage() && retries-- > 0)
		{
			try
			{
				// Interruptions are ignored and the loop keeps counting down.
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
				/* ignore */
			}
		}		
	}
}
