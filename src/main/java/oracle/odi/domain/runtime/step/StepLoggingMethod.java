package oracle.odi.domain.runtime.step;

/**
 * How a step's log is kept after execution.
 */
public enum StepLoggingMethod {

	/**
	 * Always keep log
	 */
	ALWAYS_KEEP_LOG,

	/**
	 * Keep log on error
	 */
	KEEP_LOG_ON_ERROR,

	/**
	 * Always remove log
	 */
	ALWAYS_REMOVE_LOG;
}
