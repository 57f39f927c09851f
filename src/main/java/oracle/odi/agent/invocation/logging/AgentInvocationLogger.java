package oracle.odi.agent.invocation.logging;

import java.util.logging.Logger;

/**
 * This class defines a logger object that can be used by the Agent
 * invocation logic to publish Agent invocation log messages.
 */
public class AgentInvocationLogger {

	/**
	 * Define a static instance of a Logger that resides under an Agent
	 * Invocation namespace. This will allow configuration of agent invocation
	 * specific log levels.
	 */
	public final static Logger LOGGER = Logger.getLogger(
			"oracle.odi.agent.invocation",
			"oracle/odi/agent/invocation/logging/agent_invocaction_logging");

	/**
	 * Private so the class holds only the shared logger.
	 */
	private AgentInvocationLogger() {
	}
}
