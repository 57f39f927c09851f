package oracle.odi.debugfwk.server.api;

/**
 * Interface class for ODI Debuggable Components (like Execution units, Execution steps etc.)
 */
public interface IDebuggableComponent {

	/**
	 * Prefix applied to every ODI component's id
	 * <p>
	 * All ODI debugger specific ids must be prefixed with "O_D_I_DBG_" to avoid any potential namespace conflicts
	 */
	String ODI_DEBUG_PREFIX = "O_D_I_DBG_";

	/**
	 * ODI-Session's unique id prefix
	 * <p>
	 * For an ODI session with id SESSION01 {@link #getIdentifier()} would return SESSION01
	 */
	String SESSION_IDENTIFIER_PREFIX = ODI_DEBUG_PREFIX + "SESSION.";

	/**
	 * Standard prefix for Step component's identifier
	 * <p>
	 * For a step with name Load_data whose parent component's (normal parent component, NOT the parent session) prefixed
	 * identifier is "O_D_I_DBG_TASK.LDI_MODEL.TASK001" and if the position of step is 002, the step's identifier will be
	 * returned as O_D_I_DBG_STEP.LDI_MODEL.TASK001.LOAD_DATA.002
	 *
	 */
	String STEP_IDENTIFIER_PREFIX = ODI_DEBUG_PREFIX + "STEP.";

	/**
	 * Standard prefix for a Task component's identifier
	 */
	String TASK_IDENTIFIER_PREFIX = ODI_DEBUG_PREFIX + "TASK.";

	/**
	 * Standard prefix for a parallel branch of task component's identifier
	 */
	String PARALLEL_TASK_IDENTIFIER_PREFIX = ODI_DEBUG_PREFIX + "PARALLEL_TASK.";

	/**
	 * Standard prefix for variable scoped to the scenario component's identifier
	 */
	String VAR_IDENTIFIER_PREFIX = ODI_DEBUG_PREFIX + "VARIABLE.";

	/**
	 * Returns a unique identifier for the ODI component, the identifier should be prefixed with respect to the component
	 * type compatible for tracing in runtime
	 */
	String getIdentifier();

	/**
	 * Returns a unique fully qualified identifier for the ODI component. Usually this will be set to whatever the
	 * getIdentifier return's however few case like for scenario components the exec node fq id will be to east IDE side
	 * to show proper runtime stack trace with perspect to development objects
	 */
	String getExecNodeFQId();

}
