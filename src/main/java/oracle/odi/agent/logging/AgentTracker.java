package oracle.odi.agent.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.agent.logging.logFramework.MessageAttributes;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.logFramework.OdiMessage;
import oracle.odi.agent.logging.mbean.AgentStatus;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.runtime.agent.IAgentNameAware;

/**
 * This class is a more generic implementation of the Agent reporting mechanism
 * for messages and exceptions that are sent via the Agent MBean.
 * 
 * This class should be instantiated by any class that has taken ownership of
 * notifying/reporting about events/messages/exceptions/etc. It is
 * instantiated with a reference to the Agent's AgentStatus MBean.
 * 
 */

public class AgentTracker implements IAgentNameAware
{

    /** A reference to the AgentStatus MBean object. */
    private static AgentStatus mbean = null;

    // Just using the agent name
    private static String agentName = "";
    
	/**
	 * Separate logger name, so publishing to the MBean is enabled through this logger's level
	 * alone.
	 */
	private static Logger NotificationsLogger = Logger
			.getLogger("oracle.odi.agent.notifications");

	@Override
	public void setAgentName(String agent)
	{		
		initAgentName(agent);	
	}
    
    /**
     * Only the first non-empty name is kept; later calls are ignored.
     */
    public static void initAgentName(String agent)
	{
		//only allow the agent name to be set once
		if (agentName == null || agentName.equals(""))
			agentName = agent;
	}
    
    public static String getAgentName()
	{
		return agentName;
	}

    /**
     * Constructor which takes the reference to the AgentStatus MBean
     * @param agentBean 
     */
    public AgentTracker(AgentStatus agentBean)
    {
        // Stored in a static field, so each new tracker replaces the MBean for all callers.
        mbean = agentBean;
    }

    
    /**
     * Log the message using the agent logger and publish the message using the
     * Agent's AgentStatus MBean. The message is only published under the
     * following conditions:
     * <ol>
     * <li> The NotificationsLogger is loggable at the Message Level </li>
     * <li> The AgentStatus MBean has been set </li>
     * </ol>
     * 
     * @param message
     */
	public static void notify(final OdiMessage message)
	{
		// continue to use odi logger, but also get access to this information
		AgentLogger.log(message);
		// if message meets the criteria then publish
		publishMessage(message);

	}

	private static void publishMessage(final OdiMessage message)
	{

		if (NotificationsLogger.isLoggable(message.getLevel()))
		{
			// Records how many parameters the message has alongside the agent name.
			message.addNameValuePair(MessageAttributes.MSG_NPARAMS,""+message.getParameters().length);
			message.addNameValuePair(MessageAttributes.AGENT_NAME,agentName);
	        try
	        {
	        	// Before an MBean is set the message is only logged, not published.
	        	if (mbean != null) {
	        		mbean.logMessage(message);
	        	}
	        }
	        catch (Exception e)
	        {
	        	AgentLogger.log(Level.INFO, "An exception occured during notification", e);
	        }
		}
	}

  /**
   * This report would be used to report on session events.
   * 
   * @param e
   */
	public static void reportSession(final Exception e)
	{
		internalReport(e, AgentEventKey.ODI_AGENT_SESSION_ERROR);

	}

  public static void reportAgent(final Exception e)
  {
	// Only an OdiAgentException flagged as a warning trigger reports as a warning; everything else
	// is an error.
	if (e instanceof OdiAgentException && ((OdiAgentException)e).isWarningTrigger()) {
		internalReport(e, AgentEventKey.ODI_AGENT_WARNING);
	}
    else {
		internalReport(e, AgentEventKey.ODI_AGENT_ERROR);
    }
  }
  
  
	private static void internalReport(final Exception e, AgentEventKey key)
	{
		if (e instanceof OdiAgentException)
		{
			final OdiMessage message = new OdiAgentMessage(key, e, getAgentName(), ((OdiAgentException)e).getLongMessage());
			// Exceptions without the notify flag are only logged, never published to the MBean.
			if (((OdiAgentException)e).isNotifyTrigger()) {
				notify(message);
			}
			else {
				AgentLogger.log((OdiAgentException) e);
			}
		}
		else
		{
			// A plain exception is always published, with its localized message as the text.
			final OdiMessage message = new OdiAgentMessage(key, e, getAgentName(), e.getLocalizedMessage());
        	notify(message);
		}

	}

}
