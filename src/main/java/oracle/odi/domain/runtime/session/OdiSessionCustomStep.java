package oracle.odi.domain.runtime.session;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Session step based on a session blueprint step. Properties are read from the
 * blueprint step when one is set.
 */
public class OdiSessionCustomStep extends AbstractRuntimeStep
{

    /**
     * class constructor.
     */
    private OdiSessionCustomStep()
    {
    }

    /**
     * Create a new session step from a blue print step. The default properties
     * of the blue print are set in the new step. But those values can be
     * changed on session basis. The new step is not yet in the collection of
     * steps of the session blue print.
     * 
     * @param pSessionBlueprintStep
     *            The step from the blue print on which we base this session
     *            step.
     * @return the new session step.
     */
    public static OdiSessionCustomStep createSessionCustomStep(
            OdiSessionBlueprintStep pSessionBlueprintStep)
    {
        // A null blueprint step is rejected here, since every getter below would otherwise fall
        // back to its local defaults and the step would silently lose its blueprint link.
        Assert.notNull(pSessionBlueprintStep, "pSessionBlueprintStep"); //$NON-NLS-1$

        OdiSessionCustomStep rstStep = new OdiSessionCustomStep();
        // The blueprint link is set first; once it is set, getType, getName and the other getters
        // read from the blueprint step, not from local fields.
        rstStep.sessionBlueprintStep.setValue(pSessionBlueprintStep);
        // Step number and blueprint ID are copied so the step stays keyed to its blueprint
        // position even when the value holder is not loaded.
        rstStep.stepNumber = pSessionBlueprintStep.getStepNumber();
        // Throws NullPointerException if the blueprint step has no session blueprint or the
        // blueprint has no ID yet.
        rstStep.sessionBlueprintId = pSessionBlueprintStep.getSessionBlueprint().getSessionBlueprintId()
                .intValue();
        // The error limit is copied rather than delegated, so it can be changed per session
        // through the setters below.
        rstStep.maxErrorCount = pSessionBlueprintStep.getMaxErrorCount();
        rstStep.maxErrorCountAsPercentage = pSessionBlueprintStep
                .isMaxErrorCountAsPercentage();
        return rstStep;
    }

    /**
     * Create the "On Connect" step.
     * 
     * @return the new "On Connect" step for this session.
     */
    public static OdiSessionCustomStep createOnConnectStep()
    {
        // No blueprint step is set here, so every getter below returns its local field or fixed
        // default for this step.
        OdiSessionCustomStep onConnStep = new OdiSessionCustomStep();
        onConnStep.type = StepType.ON_CONNECT;
        // -1 sorts this step before every blueprint step, whose numbers are expected to be
        // non-negative.
        onConnStep.stepNumber = -1;
        return onConnStep;
    }

    /**
     * Create the "On Disconnect" step.
     * 
     * @return the new "On Disconnect" step for this session.
     */
    public static OdiSessionCustomStep createOnDisconnectStep()
    {
        OdiSessionCustomStep onDisconnStep = new OdiSessionCustomStep();
        onDisconnStep.type = StepType.ON_DISCONNECT;
        // Integer.MAX_VALUE sorts this step after every blueprint step.
        onDisconnStep.stepNumber = Integer.MAX_VALUE;
        return onDisconnStep;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId()
    {
        // Custom steps expose no internal ID; they are identified through their session and step
        // number.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return null;
    }

    public void setMaxErrorCount(int pMaxErrorCount)
    {
        // Zero is accepted; only negative limits are rejected.
        Assert.isTrue(pMaxErrorCount >= 0,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_BE_NEGATICE,
                new Object[] { "pMaxErrorCount" }); //$NON-NLS-1$
        maxErrorCount = pMaxErrorCount;
    }

    /**
     * When true, the max error count is read as a percentage instead of an absolute count.
     */
    public void setMaxErrorCountAsPercentage(boolean pMaxErrorCountAsPercentage)
    {
        maxErrorCountAsPercentage = pMaxErrorCountAsPercentage;
    }

    /*
     * SESSION_ID: SessionId of the session including the step.
     */
    private Number sessionId;

    /**
     * Get the attr.
     * 
     * @return the sessionId property.
     */
    public Number getSessionId()
    {
        return this.sessionId;
    }

    private ValueHolderInterface sessionBlueprintStep = new ValueHolder();

    /**
     * Gets the session blue print step that was used to create this step.
     * 
     * @return The step from the session blue print that was used to create this
     *         step.
     */
    public OdiSessionBlueprintStep getSessionBlueprintStep()
    {
        // Returns null for On Connect and On Disconnect steps, which is the case every getter
        // below checks for.
        return (OdiSessionBlueprintStep) ValueHolderHelper.getValue(this.sessionBlueprintStep);
    }

    /*
     * SB_ID : Blueprint ID of the blueprint step this step is based on. Not set
     * for the On Connect and On Disconnect steps.
     */
    private int sessionBlueprintId;

    void setSessionId(Number pSessionId)
    {
        this.sessionId = pSessionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StepType getType()
    {
        // A blueprint step always wins; the local type only applies to On Connect and On
        // Disconnect steps.
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getType();
        } // if

        return this.type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getName();
        } // if

        // Used only when no blueprint step is set; setName has no effect on the value read for
        // blueprint-based steps.
        return this.name;
    }

    public void setName(String pName)
    {
        this.name = pName;
    }

    @Override
    public boolean isContextForced()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().isContextForced();
        } // if

        // Steps with no blueprint step never force a context.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContextCode()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getContextCode();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVariableName()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getVariableName();
        } // if

        return null;
    }

    @Override
    public VariableOperator getVariableOperator()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getVariableOperator();
        } // if

        return null;
    }

    @Override
    public Number getVariableIncrement()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getVariableIncrement();
        } // if

        return null;
    }

    @Override
    public String getVariableValue()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getVariableValue();
        } // if

        return null;
    }

    public OdiSessionBlueprintStep getNextStepAfterSuccess()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getNextStepAfterSuccess();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOkExitCode()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getOkExitCode();
        } // if

        return null;
    }

    public OdiSessionBlueprintStep getNextStepAfterFailure()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getNextStepAfterFailure();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKoExitCode()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getKoExitCode();
        } // if

        return null;
    }

    /**
     * Steps with no blueprint step get 0 retries and 0 delay.
     */
    @Override
    public int getFailureRetryNumber()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getFailureRetryNumber();
        } // if

        return 0;
    }

    @Override
    public int getFailureRetryDelay()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getFailureRetryDelay();
        } // if

        return 0;
    }

    @Override
    public String getTargetLogicalSchemaName()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getTargetLogicalSchemaName();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTargetModelCode()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getTargetModelCode();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTargetTableName()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getTargetTableName();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTargetResourceName()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getTargetResourceName();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StepLoggingMethod getLogMethod()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().getLogMethod();
        } // if

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOkExit()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().isOkExit();
        } // if

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isKoExit()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().isKoExit();
        } // if

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCleanupOnError()
    {
        if (getSessionBlueprintStep() != null)
        {
            return getSessionBlueprintStep().isCleanupOnError();
        } // if

        return false;
    }

}
