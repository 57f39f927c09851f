package oracle.odi.domain.runtime.common;

import java.util.Date;

import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This entity represents basic variable information used by ODI during the execution of a step of
 * a scenario. The actual values of variables for a given session is represented by a
 * SessionVariable.
 */
public abstract class AbstractRuntimeVariable extends AbstractRepositoryEntity
{
    protected String name;

    protected VariableType type;

    protected Long defaultNumericValue;

    protected Date defaultDateValue;

    protected String defaultShortText;

    protected String defaultLongText;

    protected boolean readOnly;

    protected ValuePersistence valuePersistence;

    /**
     * Lazily resolved text entity, read through ExpText.
     */
    protected ValueHolderInterface description = new ValueHolder();

    protected Number variableOrder;

    /**
     * Gets the name of this Variable.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the type of this Variable.
     */
    public VariableType getType()
    {
        return type;
    }

    /**
     * Gets the default value of this variable. The actual value must be casted depending on the type
     * of the variable
     */
    public Object getDefaultValue()
    {
        // Only the field matching the type is returned; values in the other default fields are
        // ignored.
        if (getType() == VariableType.DATE)
        {
            return defaultDateValue;
        }
        else if (getType() == VariableType.NUMERIC)
        {
            return defaultNumericValue;
        }
        else if (getType() == VariableType.LONG_TEXT)
        {
            return defaultLongText;
        }
        else
        {
            // Any type other than DATE, NUMERIC or LONG_TEXT, including a null type, falls back to
            // the short text.
            return defaultShortText;
        }
    }

    /**
     * Indicates whether the variable is read only during a scenario run
     * 
     * @return true if arguments passed at scenario runtime are ignored.
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * The kind of value persistence for this variable
     */
    public ValuePersistence getValuePersistence()
    {
        return valuePersistence;
    }

    /**
     * Gets the description of this variable.
     */
    public String getDescription()
    {
        return ExpText.getText(description);
    }

    /**
     * Gets the variable order.
     */
    public Number getVariableOrder()
    {
        return variableOrder;
    }

    /**
     * Clears all four slots so a later assignment leaves only one typed default set.
     */
    protected void resetDefaultValue()
    {
        defaultDateValue = null;
        defaultNumericValue = null;
        defaultShortText = null;
        defaultLongText = null;
    }
}
