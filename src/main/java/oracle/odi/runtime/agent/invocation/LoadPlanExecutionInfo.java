package oracle.odi.runtime.agent.invocation;

/**
 * This class contains ODI Runtime Agent load plan execution information.
 */
public class LoadPlanExecutionInfo {
	/** The LoadPlan instance Id. */
	private long mLoadPlanInstanceId;

	/** The run count */
	private long mRunCount;

	/** The time stamp of the master repository */
	private String mMasterRepositoryTimestamp;

	/** The internal Id of the master repository */
	private int mMasterRepositoryId;

	/** Instantiates a new execution info object for the given parameters.
	 * @param pLoadPlanInstanceId - The LoadPlan instance Id of the load plan run
	 * @param pRunCount - The run count of the load plan run
	 * @param pMasterRepId - The internal Id of the master repository
	 * @param pMasterRepTimestamp - The Timestamp of the master repository
	 */
	public LoadPlanExecutionInfo(long pLoadPlanInstanceId,
			long pRunCount, int pMasterRepId, String pMasterRepTimestamp) {
		
		// This is a plain value holder; the instance id, run count and master repository values
		// are set once and have no setters.
		mLoadPlanInstanceId = pLoadPlanInstanceId;
		mRunCount =pRunCount;
		mMasterRepositoryId = pMasterRepId;
		// The timestamp is kept as the string received, with no parsing or checking.
		mMasterRepositoryTimestamp = pMasterRepTimestamp;
	}
	/**
	 * Get the LoadPlan instance Id.
	 * 
	 * @return the LoadPlan instance Id.
	 */
	public long getLoadPlanInstanceId() {
		return mLoadPlanInstanceId;
	}
	/**
	 * Get the run count.
	 * 
	 * @return the run count.
	 */
	public long getRunCount() {
		return mRunCount;
	}
	/**
	 * Get the master repository timestamp used for the execution
	 * @return String master repository timestamp
	 */
	public String getMasterRepositoryTimestamp(){
		return mMasterRepositoryTimestamp;
	}	
	/**
	 * Get the master repository Id used for the execution
	 * @return the master repository Id
	 */
	public int getMasterRepositoryId(){
		return mMasterRepositoryId;
	}	

}
