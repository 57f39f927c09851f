package oracle.odi.domain.runtime.lpi.finder;

import java.util.Date;

import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;

/**Search criteria for load plan instance runs.
 *
 */
public final class OdiLoadPlanInstanceRunCriteria implements
        IOdiSearchCriteria {

    /**
     * Matched by equality against the id of the run's load plan instance.
     */
    private Number lpInstId;

    private String agentName;

    private String loadPlanName;

    /**
     * Compared directly with the CONTEXT_CODE column using equal, unaffected by the comparison
     * flags.
     */
    private String contextCode;

    private String submitterName;

    /**
     * Null or an empty array adds no status filter; otherwise a run matches any listed status.
     */
    private OdiLoadPlanInstanceRun.Status[] statuses;

    /**
     * Start and end both bound the run's start time, inclusive; the end time is not compared with
     * the run's end.
     */
    private Date startTime;

    private Date endTime;
    
    private String errorMessage;
    
    /**
     * A run must carry every keyword, each as a whole entry of its comma-separated keyword list.
     */
    private String[] keywords;
    
    /**
     * Compared as text with the EssRequestId run parameter.
     */
    private Long essJobId;
    
    /**
     * Null means no filter; true keeps runs with a step log whose errorCount is above zero, false
     * keeps runs with none.
     */
    private Boolean hasRecordErrors;
    
    /**
     * Compared exactly with the ParentSessionGuid run parameter.
     */
    private String parentSessGuid;
    /**
     * Total duration
     */
    private Integer duration;

    /**
     * When true and both dates are set, runs with a null start time also match the range.
     */
    private boolean checkDateRangeOrNullStartDate = false;
    
    // the following two parameters are for case sensitive and equality comparisons in search
    private boolean useCaseSensitiveComparisons = false;
    
	/**
	 * Both flags reach only the agent name, load plan name, submitter name and error message
	 * filters; context code always uses equal.
	 */
	private boolean useEqualityComparisons = false;
	

    public Number getLpInstId() {
        return lpInstId;
    }

    /**
     * set lpInstId;
     * @param lpInstId lpInstId
     */
    public void setLpInstId(Number lpInstId) {
        this.lpInstId = lpInstId;
    }

    /**
     * get agent name
     * @return agent name
     */
    public String getAgentName() {
        return agentName;
    }

    /**
     * set agent name;
     * @param agentName agent name
     */
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * get load plan name
     * @return load plan name
     */
    public String getLoadPlanName() {
        return this.loadPlanName;
    }

    /**
     * set load plan name
     * @param loadPlanName load plan name
     */
    public void setLoadPlanName(String loadPlanName) {
        this.loadPlanName = loadPlanName;
    }

    /**
     * get context code
     * @return context code
     */
    public String getContextCode() {
        return contextCode;
    }

    /**
     * set context code
     * @param contextCode context code
     */
    public void setContextCode(String contextCode) {
        this.contextCode = contextCode;
    }

    /**
     * get submitter name
     * @return submitter name
     */
    public String getSubmitterName() {
        return submitterName;
    }
    /**
     * set submitter name
     * @param submitterName submitter name
     */
    public void setSubmitterName(String submitterName) {
        this.submitterName = submitterName;
    }

    /**
     * get statuses
     * @return statuses
     */
    public OdiLoadPlanInstanceRun.Status[] getStatuses() {
        // The array is returned as held, not copied, so changes through it change the criteria.
        return statuses;
    }

    /**
     * set statuses
     * @param statuses statuses
     */
    public void setStatuses(OdiLoadPlanInstanceRun.Status[] statuses) {
        // Kept by reference; later changes to the caller's array change the search.
        this.statuses = statuses;
    }

    /**
     * get start time
     * @return start time
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * set start time
     * @param startTime start time
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * get end time
     * @return end time
     */
    public Date getEndTime() {
        return endTime;
    }
    /**
     * set end time
     * @param endTime end time
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    
	/**
	 * Sets the search criteria for the error message
	 *
	 * @param errorMessage The error message.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Gets the search criteria for the error message
	 *
	 * @return String the error message string
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
    /**
     * set keywords;
     * @param keywords keywords
     */
    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }
    /**
     * get keywords;
     * @return keywords
     */
    public String[] getKeywords() {
        return keywords;
    }
    
	/**
	 * Sets the search criteria for the ESS Job ID
	 *
	 * @param essJobId ESS Job ID
	 */
	public void setEssJobId(Long essJobId) {
		this.essJobId = essJobId;
	}
	
	/**
	 * Gets the search criteria for the ESS Job ID.
	 *
	 * @return Long containing the ESS Job ID.
	 */
	public Long getEssJobId() {
		return essJobId;
	}

    /**
     * @return the hasRecordErrors
     */
    public Boolean isHasRecordErrors() {
        return hasRecordErrors;
    }

    /**
     * @param pHasRecordErrors the hasRecordErrors to set
     */
    public void setHasRecordErrors(boolean pHasRecordErrors) {
        // Takes a primitive, so once set this filter cannot be reset to null through this method.
        this.hasRecordErrors = pHasRecordErrors;
    }
    
    /**
	 * @return the Parent Session GUID
	 */
	public String getParentSessGuid() {
		return parentSessGuid;
	}

	/**
	 * @param pParentSessGuid the Parent Session GUID to set
	 */
	public void setParentSessGuid(String pParentSessGuid) {
		this.parentSessGuid = pParentSessGuid;
	}

	/**
	 * Returns the duration
	 *
	 * @return the duration
	 */
	public Integer getDuration() {
		return duration;
	}

	/**
	 * Set the duration
	 *
	 * @param duration the duration, must not be negative
	 */
	public void setDuration(Integer duration) {
		// Runs are kept when their duration is at least this value; zero is allowed and negatives
		// are rejected.
		if (duration < 0)
			throw new IllegalArgumentException("duration should not be negative. The wrong value is "+duration);
		this.duration = duration;
	}

	/**
	 * Indicates whether the method should check the date range or if the
	 * start date is null
	 *
	 * @return boolean indicating whether to check if start time is null or not
	 */
	public boolean isCheckDateRangeOrNullStartDate() {
		// Only has effect when both start and end times are set.
		return checkDateRangeOrNullStartDate;
	}

	/**
	 * Specifies whether to check the date range or if the start date is null.
	 * 
	 * @param checkDateRangeOrNullStartDate boolean indicating whether to check if start time is null or not
	 */
	public void setCheckDateRangeOrNullStartDate(boolean checkDateRangeOrNullStartDate) {
		this.checkDateRangeOrNullStartDate = checkDateRangeOrNullStartDate;
	}

	/*****************************************************************************
	 * Getter for use case sensitive comparisons in search
	 * 
	 * @return whether comparisons are case sensitive
	 */
    public boolean isUseCaseSensitiveComparisons() {
        return useCaseSensitiveComparisons;
    }

	/*****************************************************************************
	 * Setter for use case sensitive comparisons in search
	 * 
	 * @param useCaseSensitiveComparisons whether comparisons are case sensitive
	 */
    public void setUseCaseSensitiveComparisons(boolean useCaseSensitiveComparisons) {
        this.useCaseSensitiveComparisons = useCaseSensitiveComparisons;
    }
	
	/*****************************************************************************
	 * Getter for use equality comparisons in search
	 * 
	 * @return whether equality comparisons are used
	 */
	public boolean isUseEqualityComparisons() {
		return useEqualityComparisons;
	}
	
	/*****************************************************************************
	 * Setter for use equality comparisons in search
	 * 
	 * @param useEqualityComparisons whether equality comparisons are used
	 */
	public void setUseEqualityComparisons(boolean useEqualityComparisons) {
		this.useEqualityComparisons = useEqualityComparisons;
	}

}
