package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeVariable;
import oracle.odi.domain.runtime.common.IExecutableVariable;
import oracle.odi.domain.runtime.variable.Action;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.util.Assert;

/**
 * Business object model class for the Oracle Data Integrator OdiScenarioVariable.
 */
public final class OdiScenarioVariable extends AbstractRuntimeVariable implements IExecutableVariable {

    // Association with the parent scenario
    private OdiScenario scenario;

    /**
     * No-argument constructor for the persistence layer; it bypasses the name and type checks.
     */
    private OdiScenarioVariable() {
        super();
    }

    /**
     * Constructs and initializes the ODI Runtime scenario variable.
     * 
     * @param pName The name of this variable.
     * @param pType The type of this variable.
     */
    public OdiScenarioVariable(String pName, VariableType pType) {
        // Type must be set here because setDefaultValue chooses its target field by type.
        setName(pName);
        setType(pType);
    }

    // ****************************************************************************
    // Public getters/setters
    // ****************************************************************************

    /**
     * Returns the scenario to which this scenario variable is attached.
     */
    public OdiScenario getScenario() {
        return scenario;
    }

    public void setReadOnly(boolean pReadOnly)
    {
      readOnly = pReadOnly;
    }

    /**
     * Return the 'Action' linked to this scenario's variable. The "Action" is an alternate enumeration of the
     * 'valuePersistence' property.
     * 
     * @return An action object.
     */
    public Action getAction() {
        // Maps each value persistence to its Action; note LATEST_VALUE becomes LAST_VALUE. A null
        // persistence makes the switch throw NullPointerException, and an unlisted value returns
        // null.
        switch (this.getValuePersistence()) {
        case HISTORIZE:
            return Action.HISTORIZE;
        case LATEST_VALUE:
            return Action.LAST_VALUE;
        case NON_PERSISTENT:
            return Action.NON_PERSISTENT;
        case NON_TRACKABLE:
            return Action.NON_TRACKABLE;

        }
        return null;
    }

    // ****************************************************************************
    // Business keys
    // ****************************************************************************

    @Override
    public Serializable getInternalId() {
        // The id is null until the scenario has its own id, and a variable with no scenario would
        // throw here; once set, the id is the scenario id plus the variable name.
        if (scenario.getScenarioId() != null) {
            return new Serializable[] { scenario.getScenarioId(), name };
        } else {
            return null;
        }
    }

    // ****************************************************************************
    // Getter/setter perspective
    // ****************************************************************************

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Returns its parent scenario (if any)
        return scenario;
    }

    /**
     * Mutator on the internal name of the variable.
     */
    public void setName(String pName) {
        // Name must contain text because it is half of the internal id.
        Assert.hasText(pName, "Name");
        name = pName;
    }

    /**
     * Mutator on the internal type of the variable.
     */
    public void setType(VariableType pType) {
        Assert.notNull(pType, "Type");
        type = pType;
    }

    /**
     * Mutator on the persistence of the variable.
     */
    public void setValuePersistence(ValuePersistence pValuePersistence) {
        valuePersistence = pValuePersistence;
    }

    /**
     * Mutator on the description of the variable.
     */
    public void setDescription(String pDescription) {
        ExpText.setText(description, pDescription);
    }

    /**
     * Mutator on the order in the scenario of this variable.
     */
    public void setVariableOrder(Number pVariableOrder) {
        this.variableOrder = pVariableOrder;
    }

    /**
     * Null clears the default; any other value must match the variable type exactly, with NUMERIC
     * taking only Long, so an Integer is rejected.
     */
    public void setDefaultValue(Object pDefaultValue) {
        if (pDefaultValue == null) {
            resetDefaultValue();
            return;
        }
        if (type == VariableType.SHORT_TEXT) {
            Assert.isTrue((pDefaultValue instanceof String), Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            defaultShortText = (String) pDefaultValue;
        } else if (type == VariableType.LONG_TEXT) {
            Assert.isTrue((pDefaultValue instanceof String), Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            defaultLongText = (String) pDefaultValue;
        } else if (type == VariableType.DATE) {
            Assert.isTrue((pDefaultValue instanceof Date), Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            defaultDateValue = (Date) pDefaultValue;
        } else if (type == VariableType.NUMERIC) {
            Assert.isTrue((pDefaultValue instanceof Long), Messages.ERR_SESSION_INVALID_VALUE_TYPE, new Object[0]);
            defaultNumericValue = (Long) pDefaultValue;
        } else {
            // Reached for any type without a default field, including a type left unset by the
            // no-argument constructor.
            throw new DomainRuntimeException(Messages.ERR_RUNTIME_UNEXPECTED_VARIABLE_TYPE);
        }
    }

    /**
     * Mutator for the parent scenario.
     */
    void setScenario(OdiScenario pScenario) {
        // Package-private so the link is set from within this package, which also decides the
        // security container.
        scenario = pScenario;
    }

}
