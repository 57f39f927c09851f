package oracle.odi.runtime.agent.invocation;

/**
 * This class contains ODI Runtime Agent session execution information.
 */
public class ExecutionInfo {

	/**
	 * Represents the session execution status.
	 */
	public enum SessionStatus {

		DONE, WARNING, ERROR, RUNNING, WAITING, QUEUED, UNKNOWN
	};

	/**
	 * The session execution globale status. see {@link SessionStatus}
	 */
	private SessionStatus mSessionStatus;

	/** The status message (return code ...) */
	private String mStatusMessage;

	/** The session status in the work repository */
	private String mSessionStatusInRepository;

	/** The session id. */
	private long mSessionId;

	/** The session thread creation tme. */
	private long mThreadCreationTime;

	/** The session thread id. */
	private int mSessionThreadId;

	/** The time stamp of the master repository */
	private String mMasterRepositoryTimestamp;

	/** The internal Id of the master repository */
	private int mMasterRepositoryId;

	/** The return code */
	private Integer mReturnCode;

	/**
	 * Get the session execution status.
	 * 
	 * @return the session execution status.
	 */
	public SessionStatus getSessionStatus() {
		return mSessionStatus;
	}

	/**
	 * Get the session status message.
	 * 
	 * @return the session status message.
	 */
	public String getStatusMessage() {
		return mStatusMessage;
	}

	/**
	 * Instantiates a new execution info.
	 */
	public ExecutionInfo(long pSessionId) {
		// Only the session id is set here; the status and message stay null, the return code stays
		// null and the numeric fields stay zero.
		mSessionId = pSessionId;
	}

	/**
	 * Instantiates a new execution info object for the given session id,
	 * session thread id, creation tme, etc... The session status is the
	 * status code as stored in the repository: D, E, M, W, R, Q; any other
	 * value maps to {@link SessionStatus#UNKNOWN}.
	 * 
	 * @param pSessionId
	 *            the id of the session
	 * @param pSessionThreadId
	 *            The session thread id
	 * @param pThreadCreationTime
	 *            The session thread creation time.
	 * @param pMasterRepId
	 *            The internal Id of the master repository
	 * @param pMasterRepTimestamp
	 *            The time stamp of the master repository
	 * @param pSessionStatusInRepo
	 *            The status of the session
	 * @param pStatusMessage
	 *            An additionnal message about the status (may contains the
	 *            return code)
	 * @param pReturnCode
	 *            The session return code
	 */
	public ExecutionInfo(long pSessionId, int pSessionThreadId,
			long pThreadCreationTime, int pMasterRepId, String pMasterRepTimestamp,
			String pSessionStatusInRepo, String pStatusMessage, Integer pReturnCode) {

		mSessionId = pSessionId;
		mSessionThreadId = pSessionThreadId;
		mThreadCreationTime = pThreadCreationTime;
		mMasterRepositoryId = pMasterRepId;
		mMasterRepositoryTimestamp = pMasterRepTimestamp;
		mStatusMessage = pStatusMessage;
		mSessionStatusInRepository = pSessionStatusInRepo;
		// Comparisons are made on the constant side, so a null repository status falls through to
		// UNKNOWN instead of throwing.
		if ("D".equals(pSessionStatusInRepo)) {
			mSessionStatus = SessionStatus.DONE;

		} else if ("E".equals(pSessionStatusInRepo)) {
			mSessionStatus = SessionStatus.ERROR;
		} else if ("M".equals(pSessionStatusInRepo)) {
			// The repository code M maps to WARNING, not to a status named after the letter.
			mSessionStatus = SessionStatus.WARNING;
		} else if ("W".equals(pSessionStatusInRepo)) {
			mSessionStatus = SessionStatus.WAITING;
		} else if ("R".equals(pSessionStatusInRepo)) {
			mSessionStatus = SessionStatus.RUNNING;
		} else if ("Q".equals(pSessionStatusInRepo)) {
			mSessionStatus = SessionStatus.QUEUED;
		} else {
			// Unexpected session status
			mSessionStatus = SessionStatus.UNKNOWN;
		}

		mReturnCode = pReturnCode;

	}

	/**
	 * Get the session return code.
	 * 
	 * @return the session return code.
	 */
	public Integer getReturnCode() {
		return mReturnCode;
	}

	/**
	 * Set the session return code.
	 * 
	 * @param pReturnCode
	 *            the session return code.
	 */
	public void setReturnCode(Integer pReturnCode) {
		this.mReturnCode = pReturnCode;
	}

	/**
	 * Get the session status in the work repository
	 * 
	 * @return the session status in the work repository
	 */
	public String getSessionStatusInRepository() {
		return mSessionStatusInRepository;
	}

	/**
	 * Set the session status in the work repository
	 * 
	 * @param pStatusInRepository the session status in the work repository
	 */
	public void setSessionStatusInRepository(String pStatusInRepository) {
		// Only the raw repository code changes here; mSessionStatus keeps the value derived in the
		// constructor.
		mSessionStatusInRepository = pStatusInRepository;
	}

	/**
	 * Get the session id.
	 * 
	 * @return the session id.
	 */
	public long getSessionId() {
		return mSessionId;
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

	/**
	 * Set the session status message.
	 * 
	 * @param pMessage the session status message
	 */
	public void setStatusMessage(String pMessage) {
		 mStatusMessage = pMessage;		
	}
}
