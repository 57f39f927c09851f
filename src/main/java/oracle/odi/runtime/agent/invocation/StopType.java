package oracle.odi.runtime.agent.invocation;

/**
 * The stop type of a session: normal or immediate.
 */
public enum StopType {
	/**
	 * The session is stopped in either NORMAL or IMMEDIATE mode.
	 */
	NORMAL, IMMEDIATE;
}
