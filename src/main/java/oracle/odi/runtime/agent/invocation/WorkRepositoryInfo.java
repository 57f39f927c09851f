package oracle.odi.runtime.agent.invocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class contains ODI Runtime Agent work repository information.
 */
public class WorkRepositoryInfo{

	/** The the name of the work repository */
	protected String name;
	/** The list of cleaned session ids. */
	protected List<Long> cleanedStaleSessions;
	/** The error code. */
	protected Integer errorCode;
	/** The error message. */
	protected String errorMessage;
	
	/**
	 * Constructor. 
	 * @param pName the name of the work repository
	 * @param pCleanedStaleSessionIds the cleaned session ids
	 * @param pErrorCode the error code
	 * @param pErrorMessage the error message
	 */
	public WorkRepositoryInfo(String pName, List<Long> pCleanedStaleSessionIds, Integer pErrorCode, String pErrorMessage){
		this.name=pName;
		// The list is stored as given, not copied, and may be null.
		this.cleanedStaleSessions=pCleanedStaleSessionIds;
		this.errorCode=pErrorCode;
		this.errorMessage=pErrorMessage;
	
	}

	/**
	 * returns the stale cleaned sessions for the given work repository. 
	 * @return the stale cleaned sessions for the given work repository.
	 */
	public List<Long> getcleanedStaleSessions() {
		if(cleanedStaleSessions==null){
			// A null list is replaced once with an empty one, so this getter never returns null.
			cleanedStaleSessions = new ArrayList<Long>();
		}
		// The view is read-only, but changes the caller makes to the original list still show
		// through it.
		return Collections.unmodifiableList(cleanedStaleSessions);
	}

	/**
	 * Get the error code.
	 * @return the error code.
	 */
	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * Get the error message.
	 * @return the error message.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Get the name of the work repository.
	 * @return the name of the work repository.
	 */
	public String getName() {
		return name;
	}

	
	
}
