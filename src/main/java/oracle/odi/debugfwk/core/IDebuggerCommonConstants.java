package oracle.odi.debugfwk.core;

/**
 * Constants shared by the debugger client and the agent.
 */
public interface IDebuggerCommonConstants
{
    /**
     * Property to indicate if the client (standalone/local) agent needs to be run in debug mode or not
     */
    public final String LOCAL_AGENT_DEBUG_ENABLE = "oracle.odi.agent.debug.enabled";
}
