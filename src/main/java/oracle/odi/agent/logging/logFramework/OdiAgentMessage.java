package oracle.odi.agent.logging.logFramework;

/**
 * A message about the agent itself. The agent name is the first message parameter and is also
 * kept as the AGENT_NAME attribute.
 */
public class OdiAgentMessage extends OdiMessage
{
    public OdiAgentMessage(AbstractMessageKey key, String agentName, Object... params)
    {
        super(key, toParameters(agentName, params));
        addNameValuePair(MessageAttributes.AGENT_NAME, agentName);
    }

    public OdiAgentMessage(AbstractMessageKey key, Throwable cause, String agentName, Object... params)
    {
        super(key, cause, toParameters(agentName, params));
        addNameValuePair(MessageAttributes.AGENT_NAME, agentName);
    }

    /**
     * The agent name goes first and the params are shifted by one. For example, "A" with (5, null)
     * gives ["A", "5", null]. A null params array gives just ["A"].
     */
    private static String[] toParameters(String agentName, Object[] params)
    {
        int count = params == null ? 0 : params.length;
        String[] result = new String[count + 1];
        result[0] = agentName;
        for (int i = 0; i < count; i++)
        {
            // A null param stays null rather than becoming "null".
            result[i + 1] = params[i] == null ? null : params[i].toString();
        }
        return result;
    }
}
