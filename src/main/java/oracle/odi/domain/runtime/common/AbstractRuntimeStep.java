package oracle.odi.domain.runtime.common;

import oracle.odi.domain.runtime.session.VariableOperator;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Abstract Runtime Step that manages all common properties on scenario and blueprint side.
 */
public abstract class AbstractRuntimeStep extends AbstractRepositoryEntity
{
    protected int stepNumber;

    protected String name;

    protected StepType type;

    protected String contextCode;

    protected String variableName;

    protected VariableOperator variableOperator;

    protected Number variableIncrement;

    protected String variableValue;

    /**
     * Lazily resolved link to the step run next on success; the number field below holds the same
     * target by step number.
     */
    protected ValueHolderInterface nextStepAfterSuccess = new ValueHolder();

    /**
     * Defaults to "0" while koExitCode has no default and may be null.
     */
    protected String okExitCode = "0";

    protected boolean okExit;

    /**
     * Lazily resolved link to the step run next on failure.
     */
    protected ValueHolderInterface nextStepAfterFailure = new ValueHolder();

    protected String koExitCode;

    protected boolean koExit;

    protected Number nextStepAfterSuccessNumber;

    protected Number nextStepAfterFailureNumber;

    protected int failureRetryNumber;

    protected int failureRetryDelay;

    /**
     * Max errors in cells, as a count OR as a percentage of the number of cells.
     */
    protected Integer maxErrorCount;

    protected boolean maxErrorCountAsPercentage;

    protected String targetLogicalSchemaName;

    protected String targetModelCode;

    protected String targetTableName;

    protected String targetResourceName;

    protected String forcedContextCode;

    protected StepLoggingMethod logMethod;

    protected boolean cleanupOnError;

    /**
     * XML form of the GenerationInfo, kept as a string for persistence.
     */
    protected String genInfo;

    /**
     * Gets the step number .
     * 
     * @return step number.
     */
    public int getStepNumber()
    {
        return stepNumber;
    }

    /**
     * Gets the step name
     * 
     * @return step name
     */

    public String getName()
    {
        return name;
    }

    /**
     * Gets the step type.
     * 
     * @return step type.
     */

    public StepType getType()
    {
        return type;
    }

    /**
     * Indicates whether the context is forced or not.
     * 
     * @return true in case of a forced context. If not default context is applied.
     */
    public boolean isContextForced()
    {
        // Any non-null forced code, even an empty string, counts as forcing the context.
        return forcedContextCode != null;
    }

    /**
     * Gets the context code.
     * 
     * @return context code.
     */

    public String getContextCode()
    {
        // A forced context always wins over the step's own context code.
        if (isContextForced())
        {
            return forcedContextCode;
        }
        return contextCode;
    }

    /**
     * Gets the variable name associated with this step.
     * 
     * @return variable name associated to this step in case of variable step type.
     */

    public String getVariableName()
    {
        return variableName;
    }

    /**
     * Gets the variable operator associated with this step.
     * 
     * @return variable operator.
     */

    public VariableOperator getVariableOperator()
    {
        return variableOperator;
    }

    /**
     * Gets the variable increment value associated with this step.
     * 
     * @return variable increment value.
     */

    public Number getVariableIncrement()
    {
        return variableIncrement;
    }

    /**
     * Gets the variable value associated with this step.
     * 
     * @return variable value.
     */

    public String getVariableValue()
    {
        return variableValue;
    }

    /**
     * Gets the exit code when the step execution is successful
     * 
     * @return exit code when the step execution is successful.
     */
    public String getOkExitCode()
    {
        return okExitCode;
    }

    /**
     * Gets the exit code when the step execution is not successful.
     * 
     * @return exit code when the step execution is not successful.
     */
    public String getKoExitCode()
    {
        return koExitCode;
    }

    /**
     * Gets the number of re tries in case of failure.
     * 
     * @return number of re tries in case of failure.
     */

    public int getFailureRetryNumber()
    {
        return failureRetryNumber;
    }

    /**
     * Gets the delay in seconds when re trying in case of failure.
     * 
     * @return delay in seconds when re trying in case of failure.
     */

    public int getFailureRetryDelay()
    {
        return failureRetryDelay;
    }

    /**
     * Gets the maximum number of errors after which an error is raised.
     * 
     * @return Maximum number of errors after which an error is raised.
     */
    public Integer getMaxErrorCount()
    {
        return maxErrorCount;
    }

    /**
     * Indicates whther the number of errors is a fixed count or as a percentage of the number of
     * lines.
     * 
     * @return true in case the number of errors is a percentage.
     */
    public boolean isMaxErrorCountAsPercentage()
    {
        return maxErrorCountAsPercentage;
    }

    /**
     * Gets the name of the target logical schemas.
     * 
     * @return the name of the target logical schema.
     */

    public String getTargetLogicalSchemaName()
    {
        return targetLogicalSchemaName;
    }

    /**
     * Gets the code of the target model.
     * 
     * @return the code of the target model.
     */

    public String getTargetModelCode()
    {
        return targetModelCode;
    }

    /**
     * Gets the name of the target table.
     * 
     * @return the name of the target table.
     */

    public String getTargetTableName()
    {
        return targetTableName;
    }

    /**
     * Gets the name of the target resource.
     * 
     * @return the name of the target resource.
     */

    public String getTargetResourceName()
    {
        return targetResourceName;
    }

    /**
     * Gets the at which level the exported doc will be shows in the execution log ODIRetrieveLog.
     * 
     * @return the logging method.
     */
    public StepLoggingMethod getLogMethod()
    {
        return logMethod;
    }

    /**
     * Indicates whether the step exits successfully or not.
     * 
     * @return true whether the step exits successfully.
     */
    public boolean isOkExit()
    {
        return okExit;
    }

    /**
     * Indicates whether the step exits successfully with errors.
     * 
     * @return true whether the step exits successfully with errors.
     */
    public boolean isKoExit()
    {
        return koExit;
    }

    /**
     * Indicates whether cleanup actions will be executed upon errors.
     * 
     * @return true whether cleanup actions will be executed upon errors.
     */

    public boolean isCleanupOnError()
    {
        return cleanupOnError;
    }

    public void setGenerationInfo(GenerationInfo generationInfo)
    {
        // Stored as XML text; a null argument throws before genInfo is touched.
        genInfo = generationInfo.convertObjectToXml();
    }

    public GenerationInfo getGenerationInfo()
    {
        // Rebuilt from the XML on every call, so each call returns a new object and edits to it
        // are not kept unless set back.
        return GenerationInfo.convertXmlToObject(genInfo);
    }
}
