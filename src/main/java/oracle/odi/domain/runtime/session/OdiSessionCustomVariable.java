package oracle.odi.domain.runtime.session;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeVariable;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Session variable based on a session blueprint variable.
 * 
 * <p>
 * The default value can be set for the session; the other properties are read
 * from the session blueprint variable.
 */
public class OdiSessionCustomVariable extends AbstractRuntimeVariable
{

    /**
     * class constructor
     */
    private OdiSessionCustomVariable()
    {
    }

    /**
     * Creates a session variable based on a session blueprint variable.
     * 
     * @param pSessionBlueprintVariable
     *            the session blueprint variable this session custom variable is based on.
     */
    public OdiSessionCustomVariable(OdiSessionBlueprintVariable pSessionBlueprintVariable)
    {
        // The blueprint variable is required here; getType and the other getters below dereference
        // it with no null check.
        Assert.notNull(pSessionBlueprintVariable, "pSessionBlueprintVariable"); //$NON-NLS-1$
        sessionBlueprintVariable.setValue(pSessionBlueprintVariable);
        // The name is copied and never re-read, so it keeps the blueprint name as of creation.
        this.name = pSessionBlueprintVariable.getName();
        // Throws NullPointerException if the blueprint variable has no session blueprint or the
        // blueprint has no ID.
        this.sessionBlueprintId = pSessionBlueprintVariable.getSessionBlueprint()
                .getSessionBlueprintId().intValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId()
    {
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

    /*
     * SESSION_ID: SessionId of the session including the variable.
     */
    private Number sessionId;

    public Number getSessionId()
    {
        return sessionId;
    }

    void setSessionId(Number pSessionId)
    {
        this.sessionId = pSessionId;
    }

    private ValueHolderInterface sessionBlueprintVariable = new ValueHolder();

    /**
     * Gets the session blue print variable that was used to create this variable.
     * 
     * @return The variable from the session blue print that was used to create this
     *         variable.
     */
    public OdiSessionBlueprintVariable getSessionBlueprintVariable()
    {
        return (OdiSessionBlueprintVariable) ValueHolderHelper.getValue(this.sessionBlueprintVariable);
    }

    /*
     * SB_ID : Blueprint ID of the blueprint variable this variable is based on.
     */
    private int sessionBlueprintId;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getDefaultValue()
    {
        // Only the default field matching the blueprint type is returned; values stored under
        // another type are not visible.
        switch(this.getSessionBlueprintVariable().getType())
        {
            case SHORT_TEXT:
            {
                return this.defaultShortText;
            } // SHORT_TEXT

            case LONG_TEXT:
            {
                return this.defaultLongText;
            } // LONG_TEXT

            case DATE:
            {
                return this.defaultDateValue;
            } // DATE

            case NUMERIC:
            {
                return this.defaultNumericValue;
            } // NUMERIC

            // Unrecognised types yield null here, while setDefaultValue throws for them.
            default:
            {
                return null;
            } // DEFAULT
        } // switch
    }

    /**
     * Sets the default value of the variable, or resets it when null.
     * 
     * @throws DomainRuntimeException
     *             with code Messages.ERR_RUNTIME_UNEXPECTED_VARIABLE_TYPE
     */
    public void setDefaultValue(Object pValue)
    {
        // Null resets the default instead of being type-checked, so it is accepted for every type.
        if (pValue == null)
        {
            this.resetDefaultValue();
            return;
        }

        if (this.getSessionBlueprintVariable().getType() == VariableType.SHORT_TEXT)
        {
            Assert.isTrue(pValue instanceof String, Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            this.defaultShortText = (String) pValue;
        } else if (this.getSessionBlueprintVariable().getType() == VariableType.LONG_TEXT)
        {
            Assert.isTrue(pValue instanceof String, Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            this.defaultLongText = (String) pValue;
        } else if (this.getSessionBlueprintVariable().getType() == VariableType.DATE)
        {
            Assert.isTrue(pValue instanceof Date, Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            this.defaultDateValue = (Date) pValue;
        } else if (this.getSessionBlueprintVariable().getType() == VariableType.NUMERIC)
        {
            // Numeric defaults must be Long exactly; Integer or Double values fail the check.
            Assert.isTrue(pValue instanceof Long, Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            this.defaultNumericValue = (Long) pValue;
        } else
        {
            // Reached only for a type outside the four handled ones.
            throw new DomainRuntimeException(Messages.ERR_RUNTIME_UNEXPECTED_VARIABLE_TYPE);
        } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VariableType getType()
    {
        return this.getSessionBlueprintVariable().getType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly()
    {
        return this.getSessionBlueprintVariable().isReadOnly();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValuePersistence getValuePersistence()
    {
        return this.getSessionBlueprintVariable().getValuePersistence();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return this.getSessionBlueprintVariable().getDescription();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Number getVariableOrder(){
        return this.getSessionBlueprintVariable().getVariableOrder();
    }

}
