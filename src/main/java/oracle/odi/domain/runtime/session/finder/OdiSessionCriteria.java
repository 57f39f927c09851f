package oracle.odi.domain.runtime.session.finder;

import java.util.Date;

import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.runtime.session.Status;

/**
 * Search filter for findByCriteria. A null or unset field adds no condition; every set field
 * narrows the result (AND).
 */
public class OdiSessionCriteria implements IOdiSearchCriteria
{
    private Number              sessionId;
    private String              name;
    private String              contextCode;
    private String              submitterName;
    private Status[]            statuses;
    private String              errorMessage;
    private String[]            keywords;    
    private Date                startTime;
    private Date                endTime;
    private Tag                 scenarioTag;
    private String              scenarioName;
    private Long                essJobId;
    private String[]            agentNames;
    /**
     * Primitive, so it is always set; when true the search also matches the internal agent even if
     * agentNames is null.
     */
    private boolean             includeInternalAgent;
    /**
     * Boxed so null means "do not filter"; the setter can only set true or false.
     */
    private Boolean             hasRecordErrors; 
    private Integer             duration;
    private boolean             displayOnlyRootSessions = false;
    private ExecutionMode       logLevel = null;
    private boolean             checkDateRangeOrStatusQueued = false;
    private boolean             useCaseSensitiveComparisons = false;
    private boolean             useEqualityComparisons = false;

    public Number getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(Number sessionId)
    {
        this.sessionId = sessionId;
    }

    public String[] getAgentNames()
    {
        return agentNames;
    }

    /**
     * Names and the internal-agent flag are set together because findByCriteria ORs them into one
     * agent condition.
     */
    public void setAgentNames(String[] pAgentNames, boolean pIncludeInternalAgent)
    {
        this.agentNames = pAgentNames;
        this.includeInternalAgent = pIncludeInternalAgent;
    }

    public boolean isIncludeInternalAgent()
    {
        return includeInternalAgent;
    }
    
    public String getName()
    {
        return name;
    }

    public void setName(String pName)
    {
        this.name = pName;
    }

    public String getContextCode()
    {
        return contextCode;
    }

    public void setContextCode(String pContextCode)
    {
        this.contextCode = pContextCode;
    }

    public String getSubmitterName()
    {
        return submitterName;
    }

    public void setSubmitterName(String pSubmitterName)
    {
        this.submitterName = pSubmitterName;
    }

    public Status[] getStatuses()
    {
        return statuses;
    }

    public void setStatuses(Status[] pStatuses)
    {
        this.statuses = pStatuses;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String pErrorMessage)
    {
        this.errorMessage = pErrorMessage;
    }

    public String[] getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String[] pKeywords)
    {
        this.keywords = pKeywords;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date pStartTime)
    {
        this.startTime = pStartTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date pEndTime)
    {

        this.endTime = pEndTime;
    }

    public Tag getScenarioTag()
    {
        return scenarioTag;
    }

    public void setScenarioTag(Tag pScenarioTag)
    {
        this.scenarioTag = pScenarioTag;
    }

    public String getScenarioName()
    {
        return scenarioName;
    }

    public void setScenarioName(String pScenarioName)
    {
        this.scenarioName = pScenarioName;
    }

    public Long getEssJobId()
    {
        return essJobId;
    }

    public void setEssJobId(Long pEssJobId)
    {
        this.essJobId = pEssJobId;
    }

    /**
     * Null means no record-error filter; an unboxed read of this value would throw on null.
     */
    public Boolean isHasRecordErrors()
    {
        return hasRecordErrors;
    }

    public void setHasRecordErrors(boolean pHasRecordErrors)
    {
        this.hasRecordErrors = pHasRecordErrors;
    }

    public Integer getDuration()
    {
        return duration;
    }
    
    /**
     * Minimum duration; findByCriteria keeps sessions whose duration is greater than or equal to
     * it. Passing null unboxes in the check and throws NullPointerException, so null cannot be set
     * back once a value is stored.
     */
    public void setDuration(Integer duration)
    {
        if(duration< 0)
            throw new IllegalArgumentException("duration should not be negative. The wrong value is "+duration);
        
        this.duration = duration;
    }
    /**
     * Returns true if only root sessions are displayed.
     * @return the displayOnlyRootSessions
     */
    public boolean isDisplayOnlyRootSessions()
    {
        return displayOnlyRootSessions;
    }
    /**
     * Sets to true if only root sessions are to be retrieved in the search. By default it is false.
     * @param displayOnlyRootSessions the displayOnlyRootSessions
     */
    public void setDisplayOnlyRootSessions(boolean displayOnlyRootSessions)
    {
        this.displayOnlyRootSessions = displayOnlyRootSessions;
    }

    /**
     * Returns the log-level sessions. 
     * @return the logLevel
     */
    public ExecutionMode getLogLevel()
    {
        return logLevel;
    }

    /**
     * Sets the log level of sessions to be returned. The default is null. If the log level set to STANDARD_MODE_OFF, 
     * set logLevel to null instead, i.e. setLogLevel(null);
     * @param logLevel the logLevel to set
     */
    public void setLogLevel(ExecutionMode logLevel)
    {
        if(logLevel !=null && logLevel.equals(ExecutionMode.STANDARD_MODE_OFF))
      	throw new IllegalArgumentException("LogLevel is default to be null, There is no need of setting this to ExecutionMode.STANDARD_MODE_OFF.");
        this.logLevel = logLevel;
    }
    /**
     * Returns true if the date range between startTime and endTime need to be verified along with queued status checking OR'ed together
     * @return the checkDateRangeOrStatusQueued
     */
    public boolean isCheckDateRangeOrStatusQueued()
    {
        return checkDateRangeOrStatusQueued;
    }
    /**
     * Sets to true if the date range between startTime and endTime need to be verified along with queued status checking OR'ed together
     * @param checkDateRangeOrStatusQueued the checkDateRangeOrStatusQueued to set and default is false
     */
    public void setCheckDateRangeOrStatusQueued(boolean checkDateRangeOrStatusQueued)
    {
        this.checkDateRangeOrStatusQueued = checkDateRangeOrStatusQueued;
    }
    /**
     * Returns true if case sensitive comparisons are used for string fields.
     * @return the useCaseSensitiveComparisons
     */
    public boolean isUseCaseSensitiveComparisons()
    {
        return useCaseSensitiveComparisons;
    }
    /**
     * Sets to true if case sensitive comparisons need be used for string fields.
     * @param useCaseSensitiveComparisons the useCaseSensitiveComparisons to set
     */
    public void setUseCaseSensitiveComparisons(boolean useCaseSensitiveComparisons)
    {
        this.useCaseSensitiveComparisons = useCaseSensitiveComparisons;
    }
    /**
     * isUseEqualityComparisons
     * @return the useEqualityComparisons
     */
    public boolean isUseEqualityComparisons()
    {
        return useEqualityComparisons;
    }
    /**
     * Sets to true if "Equality comparison" comparisons need be used for string fields.
     * @param useEqualityComparisons the useEqualityComparisons to set
     */
    public void setUseEqualityComparisons(boolean useEqualityComparisons)
    {
        this.useEqualityComparisons = useEqualityComparisons;
    }
}
