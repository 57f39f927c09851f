package oracle.odi.runtime.agent.invocation;

/**
 * This class contains ODI Runtime Agent session execution status information.
 */
public class SessionStatusInfo {

	/** The session id.*/
	private long mSessionId;
		
	/** The session status*/
	private String mSessionStatus;
	
	/** The session return code*/
	private String mSessionRC;
	
	/** The session Message*/
	private String mSessionMessage;

	/** Constructor
	 */
	public SessionStatusInfo(long pSessionId, String pSessionStatus, String pSessionRC, String pSessionMessage) {
		// The status and return code stay as raw strings; no mapping to
		// ExecutionInfo.SessionStatus is done here.
		mSessionId=pSessionId;
		mSessionStatus=pSessionStatus;
		mSessionRC=pSessionRC;
		mSessionMessage=pSessionMessage;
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
	 * Get the session status.
	 * 
	 * @return the session status.
	 */
	public String getSessionStatus() {

		return mSessionStatus;
	}
	/**
	 * Get the session return code.
	 * 
	 * @return the session return code
	 */
	public String getSessionReturnCode() {

		return mSessionRC;
	}
	
	/**
	 * Get the session return message.
	 * 
	 * @return the session return message
	 */
	public String getSessionMessage() {

		return mSessionMessage;
	}

}
