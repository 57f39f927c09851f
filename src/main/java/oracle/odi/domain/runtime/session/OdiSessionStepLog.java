/*
 * Holds the audit record of one execution of a session step: its status, timings, return code, row
 * counters, task logs and tracked variable values. Step-definition attributes such as name,
 * context, exit codes, retry settings and error thresholds are not stored here; getStep supplies
 * them, taking the session custom step when one is linked and otherwise the blueprint step. The
 * first call to either max-error-count setter creates that custom step, registers it with the
 * session and links it, so every later delegated getter reads it. Next-step navigation maps the
 * blueprint's success or failure successor to the sibling step log with the same execution count.
 */
package oracle.odi.domain.runtime.session;

import com.torrorix.res.SnpResObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p>
 * OdiSessionStepLog contains views on the audit data of the Session Step.
 * </p>
 * 
 */
public final class OdiSessionStepLog extends AbstractRepositoryEntity
{

    /**
     * The public constructor creates this list empty; addSessionTaskLog appends in arrival order
     * and getSessionTaskLogs sorts a copy, so the stored list itself is never reordered.
     */
    private List<OdiSessionTaskLog>    sessionTaskLogs;

    private Status                     status;
    
    private String                     errorMessage;

    private Date                       startTime;

    private Date                       endTime;
    
    private Integer                    duration;

    private int                        stepNumber;

    /**
     * Set once in the public constructor from the blueprint's big numeric id, alongside the direct
     * link held in sessionBlueprintStep.
     */
    private Number                     sessionBlueprintId; // Pointer to
                                                           // OdiSessionBlueprint

    private int                        executionCount;

    /**
     * The public constructor initializes this to "0".
     */
    private String                     returnCode;

    /**
     * Row counters are kept as Long; each int getter below narrows with a range check, and the
     * matching ...Long getter returns the full value.
     */
    private Long                       insertCount;

    private Long                       updateCount;

    private Long                       deleteCount;

    private Long                       recordCount;

    private Long                       errorCount;

    private String                     externalId;

    private String                     externalUrl;

    private String                     summaryMessage;

    private Date                       lastUpdated;

    private int                        executionOrder;

    /**
     * Lazy holder for the owning session; getSession, getSessionId, getInternalId and the variable
     * lookups all read through it.
     */
    private ValueHolderInterface       session;

    private ValueHolderInterface       sessionBlueprintStep;

    /**
     * Stays empty until a max-error-count setter creates a custom step; whether it holds a value
     * decides what getStep returns.
     */
    private ValueHolderInterface       sessionCustomStep;

    /**
     * Exposed only while trackingEnabled is true; otherwise getTrackedVariableValues hides it
     * behind an empty list.
     */
    private Collection<OdiTrackedVariableValue> trackedVariableValues;

    /**
     * False after the public constructor; only the package-private setTrackingEnabled turns it on,
     * and it gates both tracked variable and tracked sequence lookups.
     */
    private boolean trackingEnabled;
    
    private boolean cleanedUp;

    /**
     * Orders task logs by ascending scenario task number: for numbers 3 and 7 the result is -4, so
     * task 3 sorts first.
     */
    private static final Comparator<OdiSessionTaskLog> BY_TASK_ORDER_TASK_LOG_COMPARATOR = new Comparator<OdiSessionTaskLog>()
                                                                                          {
                                                                                              public int compare(
                                                                                                      OdiSessionTaskLog o1,
                                                                                                      OdiSessionTaskLog o2)
                                                                                              {
                                                                                                  return o1.getScenarioTaskNumber() -
                                                                                                      o2.getScenarioTaskNumber();
                                                                                              }
                                                                                          };

    /**
     * Default constructor used by persistence.
     */
    private OdiSessionStepLog()
    {
        // Empty holders let the getters return null instead of failing on a null holder before any
        // value is set.
        session = new ValueHolder();
        sessionBlueprintStep = new ValueHolder();
        sessionCustomStep = new ValueHolder();
        trackedVariableValues = new ArrayList<OdiTrackedVariableValue>();
    }

    /**
     * Constructor for Step Log initialization <br>
     * Adds itself to the session and links to the session and the blueprint
     * step.
     */
    public OdiSessionStepLog(OdiSession session, OdiSessionBlueprintStep step)
    {
        // Runs the private constructor first so the holders exist before setValue is called on
        // them below.
        this();
        // Registers this log in the session's step-log collection; the back-reference to the
        // session is stored on the next line.
        session.addSessionStepLog(this);
        this.session.setValue(session);
        stepNumber = step.getStepNumber();
        // A fresh log is execution 0; getInternalId and the next-step lookups compare on this
        // count.
        executionCount = 0;
        sessionTaskLogs = new ArrayList<OdiSessionTaskLog>();
        trackedVariableValues = new ArrayList<OdiTrackedVariableValue>();
        sessionBlueprintId = step.getSessionBlueprint().getBigNumericId();
        sessionBlueprintStep.setValue(step);
        // New logs start RUNNING, with counters set to zero rather than null so the int getters
        // return 0 instead of null.
        status = Status.RUNNING;
        returnCode = "0";
        updateCount = 0L;
        insertCount = 0L;
        deleteCount = 0L;
        errorCount = 0L;
        recordCount = 0L;
        errorMessage = null;
        // Captures the wall-clock start as a Timestamp, which is a Date subclass, at the moment
        // the log is built.
        startTime = new Timestamp(System.currentTimeMillis());
        trackingEnabled = false;
    }

    /**
     * @return an unmodifiable copy of the session task logs of this session
     * step log, sorted by scenario task number.
     */
    public List<OdiSessionTaskLog> getSessionTaskLogs()
    {
        // Sorts a copy so the stored list keeps insertion order; callers get an unmodifiable view
        // and cannot change either list.
        List<OdiSessionTaskLog> taskLogs = new ArrayList<OdiSessionTaskLog>(sessionTaskLogs);
        Collections.sort(taskLogs, BY_TASK_ORDER_TASK_LOG_COMPARATOR);
        return Collections.unmodifiableList(taskLogs);
    }

    /**
     * Get the context code for the step, from the custom step if there is one,
     * or else from the blueprint step.
     * 
     * @return the context code.
     */
    public String getContextCode()
    {
    	return getStep().getContextCode();
    }
    
    public Long getDeleteCountLong()
    {
        return deleteCount;
    }
    
    public Integer getDeleteCount()
    {
        // A null counter is returned as null. Otherwise a value above Integer.MAX_VALUE, such as
        // 3000000000 against 2147483647, throws and names getDeleteCountLong as the accessor to
        // use.
        if ( null != deleteCount )
        {
            if (deleteCount > Integer.MAX_VALUE)
            {
                throw new DomainRuntimeException( Messages.ERR_INTCOUNT_OUT_RANGE, "getDeleteCountLong()" ); //$NON-NLS-1$
            }
            return deleteCount.intValue();
        }
        
        return null;
    }

    /**
     * @return The duration of the step.
     */
    public Integer getDuration()
    {
        return duration;
    }

    /**
     * @return the time this step log was ended.
     */
    public Date getEndTime()
    {
        return endTime;
    }

    public Long getErrorCountLong()
    {
        return errorCount;
    }
    
    public Integer getErrorCount()
    {
        // Same narrowing rule as getDeleteCount: null passes through, and values above
        // Integer.MAX_VALUE throw and point to getErrorCountLong.
        if ( null != errorCount )
        {
            if (errorCount > Integer.MAX_VALUE)
            {
                throw new DomainRuntimeException( Messages.ERR_INTCOUNT_OUT_RANGE, "getErrorCountLong()" ); //$NON-NLS-1$
            }
            return errorCount.intValue();
        }
        
        return null;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public int getExecutionCount()
    {
        return executionCount;
    }

    public String getExternalId()
    {
        return externalId;
    }

    public String getExternalUrl()
    {
        return externalUrl;
    }

    public String getSummaryMessage()
    {
        return summaryMessage;
    }

    public Date getLastUpdated()
    {
        return lastUpdated;
    }

    public boolean isContextForced()
    {
        return getStep().isContextForced();
    }

    public Long getInsertCountLong()
    {
        return insertCount;
    }
    
    public Integer getInsertCount()
    {
        // Same narrowing rule: null passes through, and values above Integer.MAX_VALUE throw and
        // point to getInsertCountLong.
        if ( null != insertCount )
        {
            if (insertCount > Integer.MAX_VALUE)
            {
                throw new DomainRuntimeException( Messages.ERR_INTCOUNT_OUT_RANGE, "getInsertCountLong()" ); //$NON-NLS-1$
            }
            return insertCount.intValue();
        }
        
        return null;
    }

    /**
     * @return An internal ID made of the step number, the session id and the
     * execution count.
     */
    @Override
    public Serializable getInternalId()
    {
        // Builds the key from the step number, the session id and the execution count, so repeated
        // executions of one step get distinct ids; a session must already be linked.
        return new Serializable[] { stepNumber, this.getSession().getSessionId(), executionCount };
    }

    public String getName()
    {
        return getStep().getName();
    }

    public Long getRecordCountLong()
    {
        return recordCount;
    }
    
    public Integer getRecordCount()
    {
        // Same narrowing rule: null passes through, and values above Integer.MAX_VALUE throw and
        // point to getRecordCountLong.
        if ( null != recordCount )
        {
            if (recordCount > Integer.MAX_VALUE)
            {
                throw new DomainRuntimeException( Messages.ERR_INTCOUNT_OUT_RANGE, "getRecordCountLong()" ); //$NON-NLS-1$
            }
            return recordCount.intValue();
        }
        
        return null;
    }

    public String getReturnCode()
    {
        return returnCode;
    }

    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // Step logs report no security container.
        return null;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    /**
     * @return the status of the step log.
     */
    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status pStatus)
    {
        status = pStatus;
    }

    public int getStepNumber()
    {
        return stepNumber;
    }

    public StepType getStepType()
    {
        return getStep().getType();
    }

    public String getTargetLogicalSchemaName()
    {
        return getStep().getTargetLogicalSchemaName();
    }

    public String getTargetModelCode()
    {
        return getStep().getTargetModelCode();
    }

    public String getTargetResourceName()
    {
        return getStep().getTargetResourceName();
    }

    public String getTargetTableName()
    {
        return getStep().getTargetTableName();
    }

    public Long getUpdateCountLong()
    {
        return updateCount;
    }
    
    public Integer getUpdateCount()
    {
        // Same narrowing rule: null passes through, and values above Integer.MAX_VALUE throw and
        // point to getUpdateCountLong.
        if ( null != updateCount )
        {
            if (updateCount > Integer.MAX_VALUE)
            {
                throw new DomainRuntimeException( Messages.ERR_INTCOUNT_OUT_RANGE, "getUpdateCountLong()" ); //$NON-NLS-1$
            }
            return updateCount.intValue();
        }
        
        return null;
    }
    
    public boolean isMaxErrorCountAsPercentage()
    {
        return getStep().isMaxErrorCountAsPercentage();
    }

    public void setMaxErrorCountAsPercentage(boolean pMaxErrorCountAsPercentage)
    {
        // An existing custom step is updated in place. Otherwise one is created from the blueprint
        // step, added to the session and linked, after which getStep and all delegated getters
        // read the custom step.
        if (getSessionCustomStep() != null)
            getSessionCustomStep().setMaxErrorCountAsPercentage(pMaxErrorCountAsPercentage);
        else
        {
            OdiSessionCustomStep restartStep = OdiSessionCustomStep.createSessionCustomStep(getSessionBlueprintStep());
            restartStep.setMaxErrorCountAsPercentage(pMaxErrorCountAsPercentage);
            // Copies the current effective max error count, still read from the blueprint step
            // here, so creating the custom step changes only the percentage flag.
            restartStep.setMaxErrorCount(getMaxErrorCount());
            getSession().addSessionCustomStep(restartStep);
            sessionCustomStep.setValue(restartStep);
        }
    }

    public Integer getMaxErrorCount()
    {
        return getStep().getMaxErrorCount();
    }

    public void setMaxErrorCount(Integer pMaxErrorCount)
    {
        // Mirrors setMaxErrorCountAsPercentage: it updates an existing custom step, or creates,
        // registers and links a new one.
        if (getSessionCustomStep() != null)
            getSessionCustomStep().setMaxErrorCount(pMaxErrorCount);
        else
        {
            OdiSessionCustomStep restartStep = OdiSessionCustomStep.createSessionCustomStep(getSessionBlueprintStep());
            restartStep.setMaxErrorCount(pMaxErrorCount);
            // Carries over the current percentage flag so the new custom step differs from the
            // blueprint step only in the count.
            restartStep.setMaxErrorCountAsPercentage(isMaxErrorCountAsPercentage());
            getSession().addSessionCustomStep(restartStep);
            sessionCustomStep.setValue(restartStep);
        }
    }

    public Number getSessionId()
    {
        return getSession().getSessionId();
    }

    /**
     * Returns the sibling log whose blueprint step is this step's failure successor and whose
     * execution count equals this one's. For example, execution 2 only matches successor logs with
     * count 2. It returns null when there is no blueprint step, no successor, or no matching log.
     */
    public OdiSessionStepLog getNextStepAfterFailure()
    {
        OdiSessionBlueprintStep nextKoBpStep = null;
        if (getSessionBlueprintStep() != null && 
            (nextKoBpStep = getSessionBlueprintStep().getNextStepAfterFailure()) != null)
        {
            OdiSession session = getSession();
            for (OdiSessionStepLog stepLog : session.getSessionStepLogs())
            {
                if (nextKoBpStep.equals(stepLog.getSessionBlueprintStep()) && stepLog.getExecutionCount() == getExecutionCount())
                    return stepLog;
            }
        }
        return null;
    }

    /**
     * Same lookup as getNextStepAfterFailure, but follows the blueprint step's success successor.
     */
    public OdiSessionStepLog getNextStepAfterSuccess()
    {
        OdiSessionBlueprintStep nextOkBpStep = null;
        if (getSessionBlueprintStep() != null && 
            (nextOkBpStep = getSessionBlueprintStep().getNextStepAfterSuccess()) != null)
        {
            OdiSession session = getSession();
            for (OdiSessionStepLog stepLog : session.getSessionStepLogs())
            {
                if (nextOkBpStep.equals(stepLog.getSessionBlueprintStep()) && stepLog.getExecutionCount() == getExecutionCount())
                    return stepLog;
            }
        }
        return null;
    }

    public String getKoExitCode()
    {
        return getStep().getKoExitCode();
    }

    public String getOkExitCode()
    {
        return getStep().getOkExitCode();
    }

    public boolean isOkExit()
    {
        return getStep().isOkExit();
    }

    public boolean isKoExit()
    {
        return getStep().isKoExit();
    }

    public int getFailureRetryNumber()
    {
        return getStep().getFailureRetryNumber();
    }

    public int getFailureRetryDelay()
    {
        return getStep().getFailureRetryDelay();
    }

    public String getVariableName()
    {
        return getStep().getVariableName();
    }

    public String getVariableValue()
    {
        // Looks up the session variable whose name matches the effective step's variable name; the
        // first match decides how the value is persisted.
        Collection<OdiSessionVariable> sessionVariables = getSession().getSessionVariables();
        String varName = getStep().getVariableName();
        
        ValuePersistence valuePersist = null;
        for (OdiSessionVariable sessionVar : sessionVariables)
        {
            if (sessionVar.getName().equals(varName))
            {
                valuePersist = sessionVar.getValuePersistence();
                break;
            }
        }
        // For a NON_TRACKABLE variable, the value is replaced by a localized message formatted
        // with the variable name, so the stored value is never returned.
        if (valuePersist != null && valuePersist == ValuePersistence.NON_TRACKABLE)
        {
            return MessageFormat.format(SnpResObject.getString("secure_var_value"), varName);
        }
        else
            return getStep().getVariableValue();
    }

    public Number getVariableIncrement()
    {
        return getStep().getVariableIncrement();
    }

    public VariableOperator getVariableOperator()
    {
        return getStep().getVariableOperator();
    }

    public int getExecutionOrder()
    {
        return executionOrder;
    }

    /**
     * When tracking is on, this returns the field's own collection rather than a copy; when off,
     * it returns an immutable empty list.
     */
    public Collection<OdiTrackedVariableValue> getTrackedVariableValues()
    {
        if (isTrackingEnabled())
            return trackedVariableValues;
        else
            return Collections.<OdiTrackedVariableValue>emptyList();
    }

    public boolean isTrackingEnabled()
    {
        return trackingEnabled;
    }

    void setTrackingEnabled(boolean pEnabled)
    {
        trackingEnabled = pEnabled;
    }

    /**
     * Walks the task logs in ascending task-number order and returns the first tracked value for
     * the sequence's blueprint sequence. It returns null when tracking is off or no task log has a
     * value.
     */
    public OdiTrackedSequenceValue getFirstTrackedSequenceValue(OdiSessionSequence pSequence)
    {
        if (isTrackingEnabled())
        {
            for (OdiSessionTaskLog taskLog : getSessionTaskLogs())
            {
                OdiTrackedSequenceValue val = taskLog.getTrackedSequenceValue(pSequence.getSessionBlueprintSequence());
                if (val != null)
                    return val;
            }
        }
        return null;
    }

    /**
     * Same search as the overload above, taking the blueprint sequence directly instead of
     * deriving it from a session sequence.
     */
    public OdiTrackedSequenceValue getFirstTrackedSequenceValue(
            OdiSessionBlueprintSequence pSessionBlueprintSequence)
    {
        if (isTrackingEnabled())
        {
            for (OdiSessionTaskLog taskLog : getSessionTaskLogs())
            {
                OdiTrackedSequenceValue val = taskLog.getTrackedSequenceValue(pSessionBlueprintSequence);
                if (val != null)
                    return val;
            }
        }
        return null;
    }

    public OdiTrackedSequenceValue getLastTrackedSequenceValue(OdiSessionSequence pSequence)
    {
        if (isTrackingEnabled())
        {
            // getSessionTaskLogs returns an unmodifiable list, so a mutable copy is needed before
            // reversing; the reversal puts the highest task number first.
            List<OdiSessionTaskLog> logs = new ArrayList<OdiSessionTaskLog>(getSessionTaskLogs());
            Collections.reverse(logs);
            for (OdiSessionTaskLog taskLog : logs)
            {
                OdiTrackedSequenceValue val = taskLog.getTrackedSequenceValue(pSequence.getSessionBlueprintSequence());
                if (val != null)
                    return val;
            }
        }
        return null;
    }

    public OdiTrackedSequenceValue getLastTrackedSequenceValue(
            OdiSessionBlueprintSequence pSessionBlueprintSequence)
    {
        if (isTrackingEnabled())
        {
            // Same reversed scan as the overload above, taking the blueprint sequence directly, so
            // the value from the latest task wins.
            List<OdiSessionTaskLog> logs = new ArrayList<OdiSessionTaskLog>(getSessionTaskLogs());
            Collections.reverse(logs);
            for (OdiSessionTaskLog taskLog : logs)
            {
                OdiTrackedSequenceValue val = taskLog.getTrackedSequenceValue(pSessionBlueprintSequence);
                if (val != null)
                    return val;
            }
        }
        return null;
    }

    public OdiSession getSession()
    {
        return (OdiSession) session.getValue();
    }

    public OdiSessionBlueprintStep getSessionBlueprintStep()
    {
        return (OdiSessionBlueprintStep) ValueHolderHelper.getValue(sessionBlueprintStep);
    }

    public OdiSessionCustomStep getSessionCustomStep()
    {
        return (OdiSessionCustomStep) ValueHolderHelper.getValue(sessionCustomStep);
    }

    /**
     * The custom step, once linked, takes precedence over the blueprint step for every delegated
     * attribute.
     */
    public AbstractRuntimeStep getStep()
    {
        if (getSessionCustomStep() != null)
            return getSessionCustomStep();
        else
            return getSessionBlueprintStep();
    }

    public boolean isCleanedUp()
    {
        return cleanedUp;
    }

    public void setCleanedUp(boolean pCleanedUp)
    {
        cleanedUp = pCleanedUp;
    }

    public void addSessionTaskLog(OdiSessionTaskLog pSessTaskLog)
    {
        // Appends with no duplicate check; display order is restored by the sort in
        // getSessionTaskLogs.
        sessionTaskLogs.add(pSessTaskLog);
    }
}
