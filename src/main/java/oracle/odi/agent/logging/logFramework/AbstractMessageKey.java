/*
 * Message key that adds an event type and an ODI-prefixed code string to the localized key and
 * level.
 */
package oracle.odi.agent.logging.logFramework;

import java.util.logging.Level;

/**
 * 
 * Locale-dependent key for OdiMessage.  Requires a corresponding properties
 * file for each resource.
 * 
 */
public abstract class AbstractMessageKey extends AbstractKey
{
	private static final String MSG_CODE_PREFIX = "ODI-";
	private MessageEventType messageType = null;

	public AbstractMessageKey(String key, Level level, MessageEventType type,
			int code)
	{
		super(key, level, code);
		messageType = type;
	}

	public AbstractMessageKey(String key, Level level, MessageEventType type)
	{
		super(key, level);
		messageType = type;
	}

	public String getMessageType()
	{
		// Returns the constant name, such as "Session", not the localized toString text.
		return messageType.name();

	}

	public String getStringErrorCode()
	{

		return MSG_CODE_PREFIX + getErrorCode();
	}

}
