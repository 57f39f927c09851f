package oracle.odi.runtime.agent.invocation;

/**
 * This class contains ODI Runtime Agent load plan execution status information.
 */
public class LoadPlanStatusInfo {
	/** The LoadPlan instance id.*/
	private long mLoadPlanInstanceId;

	/** The run count of the LP*/
	private long mRunCount;

	/** The LP run status */
	private String mLoadPlanRunStatus;
	/** The LP return code */
	private String mLoadPlanRunRC;
	/** The LP run message */
	private String mLoadPlanRunMessage;
	/** Constructor
	 */
	public LoadPlanStatusInfo(long pLoadPlanInstanceId, long pRunCount, 
			String pLoadPlanRunStatus,
			String pLoadPlanRunRC,
	        String pLoadPlanRunMessage
			) {
		// The status, return code and message are kept as the strings received, with no mapping to
		// an enum.
		mLoadPlanInstanceId=pLoadPlanInstanceId;
		mRunCount=pRunCount;
		mLoadPlanRunStatus=pLoadPlanRunStatus;
		mLoadPlanRunRC=pLoadPlanRunRC;
		mLoadPlanRunMessage=pLoadPlanRunMessage;
	}
	/**
	 * The LP id.
	 * 
	 * @return the LP id.
	 */
	public long getLoadPlanInstanceId() {
		return mLoadPlanInstanceId;
	}
	/**
	 * Get the LP run count.
	 * 
	 * @return the run count
	 */
	public long getRunCount() {

		return mRunCount;
	}
	/**
	 * Get the LP status.
	 * 
	 * @return the LP status.
	 */
	public String getLoadPlanRunStatus() {
		return mLoadPlanRunStatus;
	}
	/**
	 * Get the LP run return code.
	 * 
	 * @return the LP runreturn code.
	 */
	public String getLoadPlanRunRC() {
		return mLoadPlanRunRC;
	}
	
	/**
	 * Get the LP run message.
	 * 
	 * @return the LP run message.
	 */
	public String getLoadPlanRunMessage() {
		return mLoadPlanRunMessage;
	}

}
