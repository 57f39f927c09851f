package oracle.odi.domain.runtime.session;

/**
 * Each mode maps to a log level threshold; TRACKING_MODE and STANDARD_MODE_5 share level 5.
 */
public enum ExecutionMode
{
	/**
	 * Level 5 with tracking
	 */
	TRACKING_MODE(LogLevel.LEVEL_5),

	/**
	 * Level 0
	 */
	STANDARD_MODE_0(LogLevel.LEVEL_0),

	/**
	 * Level 1
	 */
	STANDARD_MODE_1(LogLevel.LEVEL_1),

	/**
	 * Level 2
	 */
	STANDARD_MODE_2(LogLevel.LEVEL_2),

	/**
	 * Level 3
	 */
	STANDARD_MODE_3(LogLevel.LEVEL_3),

	/**
	 * Level 4
	 */
	STANDARD_MODE_4(LogLevel.LEVEL_4),

	/**
	 * Level 5 with no tracking.
	 */
	STANDARD_MODE_5(LogLevel.LEVEL_5),

	/**
	 * No logging mode. Logging is disabled in this mode.
	 */
	STANDARD_MODE_OFF(null);

	// Contains the LogLevel Threshold
	private LogLevel mLevelThreshold = null;
	
	/**
	 * Returns null for STANDARD_MODE_OFF, so callers must handle a missing threshold.
	 */
	public LogLevel levelThreshold ()
	{
		return this.mLevelThreshold;
	}

	/**
	 * Private Constructor of the class
	 */
	private ExecutionMode(LogLevel pLevel)
	{
		this.mLevelThreshold = pLevel;
	}

}
