package oracle.odi.agent.logging;

import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import junit.framework.TestCase;

import oracle.odi.agent.logging.logFramework.AbstractKey;
import oracle.odi.agent.logging.logFramework.MessageAttributes;
import oracle.odi.agent.logging.logFramework.MessageEventType;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.StubExceptionKey;
import oracle.odi.agent.logging.logFramework.StubMessageKey;
import oracle.odi.agent.logging.logFramework.StubOdiMessage;
import oracle.odi.agent.logging.mbean.AgentStatus;
import oracle.odi.agent.logging.resources.AgentEventKey;

/**
 * Tests for the AgentTracker class
 */
public class AgentTrackerTest extends TestCase 
{
	/**
	 * A fresh AgentStatus is registered in setUp and unregistered in tearDown, so each test sees
	 * only its own notifications.
	 */
	private AgentStatus mbean;	
	private TestHandler logHandler;
	private TestNotificationListener notificationListsner;

	private static final String AGENTNAME = "TestAgent";
	private static final int RETRIES = 5;
	private static final int TIMEOUT = 1000;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	public void setUp() throws Exception 
	{
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		// The same ObjectName must be used in setUp and tearDown, or registering in the next test
		// fails because the name is still taken.
		ObjectName name = new ObjectName("oracle.odi.agent:type=ODI Agent");
		mbean = new AgentStatus();
		mbs.registerMBean(mbean, name);
		// The agent name set here is the one the tests expect in notification user data and
		// message text.
		AgentTracker tracker = new AgentTracker(mbean);		
		tracker.setAgentName(AGENTNAME);
		
		logHandler = new TestHandler();
		notificationListsner = new TestNotificationListener();
		// The listener is registered after the MBean so it can be bound by name.
		mbs.addNotificationListener(name, notificationListsner, null, null);
		// Log handlers are added each setUp and never removed, so later tests may see records on
		// every handler attached so far.
		Logger.getLogger("oracle.odi.agent").addHandler(logHandler);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	public void tearDown() throws Exception 
	{
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("oracle.odi.agent:type=ODI Agent");
		mbs.unregisterMBean(name);
	}

	/*
	 * Wait to make sure we got at least one notifications 
	 */
	private void waitForNotification()
	{
		// Waits up to RETRIES × TIMEOUT, about 5 seconds, for delivery; a timeout shows up as a
		// failed assertion, not an exception.
		int retries = RETRIES;
		while (!notificationListsner.hasNotification() && retries-- > 0)
		{
			try
			{
				Thread.sleep(TIMEOUT);
			}
			catch (Exception e)
			{
				/* ignore */
			}
		}		
	}

	/*
	 * Wait to make sure we got at least one log entry
	 */
	private void waitForHandler()
	{
		int retries = RETRIES;
		while (!logHandler.hasLogMessage() && retries-- > 0)
		{
			try
			{
				Thread.sleep(TIMEOUT);
			}
			catch (Exception e)
			{
				/* ignore */
			}
		}		
	}
	
	/**
	 * Test to confirm a message with an argument can be correctly
	 * logged and trigger notifications
	 */
	public void testLogMessageArg()
	{
		AgentTracker.notify(new StubOdiMessage(StubMessageKey.MSGKEY_2_1ARG, "Arg1"));
		
		// Notifications are awaited before log records, so total waiting can reach about 10
		// seconds.
		waitForNotification();
		waitForHandler();

		Vector notifications = notificationListsner.getNotifications();
		Vector log = logHandler.getLog();

		assertTrue("Notification received", notifications.size() > 0);
		assertTrue("Log received", log.size() > 0);
		
		testMessage((Notification) notifications.elementAt(0), 
			StubMessageKey.MSGKEY_2_1ARG, "Message 2 - Argument1=Arg1", "Arg1", 
			MessageEventType.Agent);	
	}

	/**
	 * As above but for a message without arguments
	 */
	public void testLogMessageNoArg()
	{
		AgentTracker.notify(new StubOdiMessage(StubMessageKey.MSGKEY_1_NOARG));

		waitForNotification();
		waitForHandler();

		Vector notifications = notificationListsner.getNotifications();
		Vector log = logHandler.getLog();

		assertTrue("Notification received", notifications.size() > 0);
		assertTrue("Log received", log.size() > 0);
		
		testMessage((Notification) notifications.elementAt(0), 
			StubMessageKey.MSGKEY_1_NOARG, "Message 1 - No Arg", null, 
			MessageEventType.Agent);	
	}
	
	/*
	 * Private routine to test a notification against a list of requirements
	 * @param notif The notification to test
	 * @param key The expected message key
	 * @param text The expected message text
	 * @param msgArg The expected message parameter
	 * @param type The expected event type;
	 */
	private void testMessage(Notification notif, AbstractKey key, String text, 
		String msgArg, MessageEventType type)
	{
		assertEquals("Message text match", text, notif.getMessage());
		assertEquals("Message type match", type.name(), notif.getType());
		// assertNotNull gets a Boolean here, which is never null, so this check always passes; the
		// instanceof check below is the real test.
		assertNotNull("Message userdata set", notif.getUserData() != null);
		assertTrue("Userdata is Properties", notif.getUserData() instanceof Properties);
		
		Properties msgAttribs = (Properties) notif.getUserData();
		assertTrue("Message userdata has entries", msgAttribs != null && msgAttribs.size() > 0);
		// The message key is stored under the MSG_KEY enum name in the Properties user data.
		assertEquals("Message key in userdata", key.key(), msgAttribs.get(MessageAttributes.MSG_KEY.name()));		
		
		// Parameter and agent name checks run only when an argument is expected.
		if (msgArg != null)
		{
			assertTrue("Message has params", msgAttribs.get(MessageAttributes.MSG_PARAM_0.name()) != null);
			assertEquals("Message param match", msgArg, msgAttribs.get(MessageAttributes.MSG_PARAM_0.name()));
			assertEquals("Agent name match", AGENTNAME, msgAttribs.get(MessageAttributes.AGENT_NAME.name()));
		}
	}	

	/**
	 * Test to confirm that an exception flagged for notification is
	 * reported correctly (through the AgentTracker)
	 */
	public void testReportSessionError()
	{
		AgentTracker.reportSession(new OdiAgentException(StubExceptionKey.ERRORKEY_NOTIFY_TRIGGER));
		waitForNotification();
		waitForHandler();

		Vector notifications = notificationListsner.getNotifications();
		Vector log = logHandler.getLog();
		
		assertTrue("Notification received", notifications.size() > 0);
		assertTrue("Log received", log.size() > 0);
		testMessage((Notification) notifications.elementAt(0), AgentEventKey.ODI_AGENT_SESSION_ERROR, 
			"Agent TestAgent encountered an error: Notify and log", null,  
			MessageEventType.Agent);						
	}

	/**
	 * Test to confirm that a Java exception flagged for notification is
	 * reported correctly (through the AgentTracker)
	 */
	public void testReportSessionJavaError()
	{
		AgentTracker.reportSession(new Exception("Something bad"));
		waitForNotification();
		waitForHandler();

		Vector notifications = notificationListsner.getNotifications();
		Vector log = logHandler.getLog();
		
		assertTrue("Notification received", notifications.size() > 0);
		assertTrue("Log received", log.size() > 0);
		testMessage((Notification) notifications.elementAt(0), AgentEventKey.ODI_AGENT_SESSION_ERROR, 
			"Agent TestAgent encountered an error: Something bad", null,  
			MessageEventType.Agent);						
	}

	/**
	 * Test to confirm that an exception not flagged for notification is
	 * reported correctly (no notification triggered)
	 */
	public void testReportSessionErrorNoNotify()
	{
		AgentTracker.reportSession(new OdiAgentException(StubExceptionKey.ERRORKEY_NOT_NOTIFY_TRIGGER));
		// The wait runs out its full timeout here because no notification should come; the test
		// then asserts that none arrived.
		waitForNotification();
		waitForHandler();

		Vector notifications = notificationListsner.getNotifications();
		Vector log = logHandler.getLog();
		
		assertTrue("Notification received", notifications.size() == 0);
		assertTrue("Log received", log.size() > 0);
	}
}
