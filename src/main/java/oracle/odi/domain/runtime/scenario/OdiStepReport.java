package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.support.AbstractRepositoryEntity;

/**
 * Business object model class for the Oracle Data Integrator OdiStepReport.
 * <P>
 * The individual ODI Scenario elements can only be viewed (read only) from the central Java domain model API.
 * 
 */
public final class OdiStepReport extends AbstractRepositoryEntity {
    // Association with the parent scenario.
    private OdiScenario scenario;

    // Scenario step status
    private Status stepStatus;

    // Scenario step name
    private String stepName;

    // Scenario step number
    private int stepNumber;

    // Counter of the step executions
    private int stepExecutionCount;

    // Step start time
    private Date stepStartTime;

    // Step end time
    private Date stepEndTime;

    // Step duration
    private Integer stepDuration;

    // Step error message if any
    private String stepErrorMessage;

    // Step return code if any
    private String stepReturnCode;

    // Step insert count
    private Integer stepInsertCount;

    // Step update count
    private Integer stepUpdateCount;

    // Step delete count
    private Integer stepDeleteCount;

    // Step error count
    private Integer stepErrorCount;

    // Step row count
    private Integer stepRowCount;

    /**
     * Run number of the scenario execution; together with the step number and execution count it
     * tells reports of repeated runs apart.
     */
    private Number scenarioRunNumber;

    // context code for this step
    private String stepContextCode;

    // logical schema name for this step
    private String stepLogicalSchemaName;

    // model code for this step
    private String stepModelCode;

    // table name in the step, if any
    private String stepTableName;

    // resource name in the step
    private String stepResourceName;

    // forced context code in this step
    private String stepForcedContextCode;

    // Execution order of this step in the session
    private int executionOrder;

    // ****************************************************************************
    // Constructors
    // ****************************************************************************
    private OdiStepReport() {
        // Only the persistence layer creates instances; no setters exist, so reports are read-only
        // through this API.
        super();
    }

    // ****************************************************************************
    // Public getters/setters
    // ****************************************************************************

    /**
     * Returns the status of this step.
     */
    public Status getStepStatus() {
        return stepStatus;
    }

    /**
     * Returns the name of this report step
     */
    public String getStepName() {
        return stepName;
    }

    /**
     * Returns the number of this step.
     */
    public int getStepNumber() {
        // Step number alone is not unique; a step run several times yields one report per
        // execution count.
        return stepNumber;
    }

    /**
     * Returns the start date of this step report.
     */
    public Date getStepStartTime() {
        return stepStartTime;
    }

    /**
     * Returns the end of execution of this step report.
     */
    public Date getStepEndTime() {
        return stepEndTime;
    }

    /**
     * @return the duration of the step report.
     */
    public Integer getStepDuration() {
        // Boxed, so null can mean no duration was recorded, unlike the primitive step number and
        // count.
        return stepDuration;
    }

    /**
     * Returns the error message (if any) for this step report.
     */
    public String getStepErrorMessage() {
        return stepErrorMessage;
    }

    /**
     * Returns the return code of this step report.
     */
    public String getStepReturnCode() {
        return stepReturnCode;
    }

    /**
     * Returns the execution counter of this step.
     */
    public int getStepExecutionCount() {
        return stepExecutionCount;
    }

    /**
     * @return this step number of inserts (or null if it does not relate to any kind of inserts)
     */
    public Integer getStepInsertCount() {
        return stepInsertCount;
    }

    /**
     * @return this step number of updates (or null if it does not relate to any kind of updates)
     */
    public Integer getStepUpdateCount() {
        return stepUpdateCount;
    }

    /**
     * @return this step number of deleted rows (or null if it does not relate to Deletion)
     */
    public Integer getStepDeleteCount() {
        return stepDeleteCount;
    }

    /**
     * @return this step error count
     */
    public Integer getStepErrorCount() {
        return stepErrorCount;
    }

    /**
     * @return this step row count
     */
    public Integer getStepRowCount() {
        return stepRowCount;
    }

    // ****************************************************************************
    // Business keys
    // ****************************************************************************

    @Override
    public Serializable getInternalId() {
        // Null until the scenario has an id; otherwise the key is scenario id, run number, step
        // number and execution count, in that order. A report with no scenario would throw here.
        if (scenario.getScenarioId() != null) {
            return new Serializable[] { scenario.getScenarioId(), scenarioRunNumber, stepNumber, stepExecutionCount };
        } else {
            return null;
        }
    }

    // ****************************************************************************
    // Getter/setter perspective
    // ****************************************************************************

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Access to a report is governed by its parent scenario.
        return scenario;
    }

    public String getStepContextCode() {
        return stepContextCode;
    }

    public String getStepLogicalSchemaName() {
        return stepLogicalSchemaName;
    }

    public String getStepModelCode() {
        return stepModelCode;
    }

    public String getStepTableName() {
        return stepTableName;
    }

    public String getStepResourceName() {
        return stepResourceName;
    }

    public String getStepForcedContextCode() {
        return stepForcedContextCode;
    }

    /**
     * Order in which the step ran within the session, which can differ from the step number when
     * steps repeat or branch.
     */
    public int getExecutionOrder() {
        return executionOrder;
    }

}
