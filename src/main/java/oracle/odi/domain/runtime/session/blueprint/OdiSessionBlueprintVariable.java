package oracle.odi.domain.runtime.session.blueprint;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeVariable;
import oracle.odi.domain.runtime.common.IExecutableVariable;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a variable of a session blueprint.  
 */
public class OdiSessionBlueprintVariable extends AbstractRuntimeVariable 
    implements IExecutableVariable {
        
    /**
     * Lazily resolved link to the owning blueprint; only set from within this package.
     */
    private ValueHolderInterface sessionBlueprint = new ValueHolder();
    
    /**
     * Used by persistence framework only
     */
    private OdiSessionBlueprintVariable() {}

    /**
     * Creates a new OdiSessionBlueprintVariable
     * 
     * @param pName name of the variable
     * @param pType type of variable
     */
    public OdiSessionBlueprintVariable(String pName,
        VariableType pType) {
        // Goes through the setters so the name must contain text and the type must not be null.
        this.setName(pName);
        this.setType(pType);
    }
    
    /**
     * The {@link OdiSessionBlueprint} object that contains this variable.
     * 
     * @return a {@link OdiSessionBlueprint} object.
     */
    public OdiSessionBlueprint getSessionBlueprint() {
        return (OdiSessionBlueprint)ValueHolderHelper.getValue(this.sessionBlueprint);
    }
    
    void setSessionBlueprint(OdiSessionBlueprint pSessionBlueprint) {
        this.sessionBlueprint.setValue(pSessionBlueprint);
    }
    
    
    /**
     * Sets the default value of this variable according to its type.
     * A null value resets the default value.
     *
     * @param pDefaultValue Initial value of the variable.
     *      Must match the variable's type.
     *
     * @throws DomainRuntimeException if the variable type is not supported.
     */
    public void setDefaultValue(Object pDefaultValue) {

        // Null clears the default instead of being stored, so it bypasses the type check below.
        if ( pDefaultValue == null ) {
            resetDefaultValue();
            return;
        }
        
        // The value's class must match the variable's type: String for both text types, Date for
        // DATE, Long for NUMERIC; an Integer for a NUMERIC variable fails the assertion.
        if ( type == VariableType.SHORT_TEXT ) {
            
            Assert.isTrue ( pDefaultValue instanceof String, 
                            Messages.ERR_SESSION_INVALID_VALUE_TYPE );
            this.defaultShortText = (String) pDefaultValue;
        
        } else if ( type == VariableType.LONG_TEXT ) {
            
            Assert.isTrue ( pDefaultValue instanceof String, 
                            Messages.ERR_SESSION_INVALID_VALUE_TYPE );
            this.defaultLongText = (String) pDefaultValue;
        
        } else if ( type == VariableType.DATE ) {
            
            Assert.isTrue ( pDefaultValue instanceof Date, 
                            Messages.ERR_SESSION_INVALID_VALUE_TYPE );
            this.defaultDateValue = (Date) pDefaultValue;
        
        } else if ( type == VariableType.NUMERIC ) {
            
            Assert.isTrue ( pDefaultValue instanceof Long, 
                            Messages.ERR_SESSION_INVALID_VALUE_TYPE );
            this.defaultNumericValue = (Long) pDefaultValue;
            
        } else {
            
            // Any other type, including one added later to VariableType, is rejected rather than
            // silently ignored.
            throw new DomainRuntimeException (
                    Messages.ERR_RUNTIME_UNEXPECTED_VARIABLE_TYPE );
        }
    }

    /**
     * Sets the name of the variable.
     *
     * @param pName Name of the variable
     */
    public void setName(String pName) {
        
        Assert.hasText(pName, "Name");
        
        this.name = pName;
    }

    /**
     * Sets the type of this variable.   For details, see {@link VariableType}
     *
     * @param pType Type of variable
     */
    public void setType(VariableType pType) {
        
        Assert.notNull( pType, "Type" );
        
        this.type = pType;
    }
    

    /**
     * Sets whether the variable is read only in the context of the session or not.
     * 
     * @param pReadOnly True to make the variable read-only. False otherwise.
     */
    public void setReadOnly(boolean pReadOnly) {
        this.readOnly = pReadOnly;
    }

    /**
     * Sets how the value is persisted with a session.
     *
     * @param pValuePersistence Persistence of the value
     */
    public void setValuePersistence(ValuePersistence pValuePersistence) {
        this.valuePersistence =  pValuePersistence;
    }

    /**
     * Sets the description of the variable.
     *
     * @param pDescription Value of the description
     */
    public void setDescription(String pDescription) {
        // Written into the existing description text object instead of replacing the field.
        ExpText.setText(this.description, pDescription);
    }
    

    /**
     * Number to indicate the order in which the variables are listed after sort.
     *
     * @param pVariableOrder The sort order
     */
    public void setVariableOrder(Number pVariableOrder) {
        this.variableOrder = pVariableOrder;
    }


    @Override
    public Serializable getInternalId() {
        // Throws if the variable is not yet attached to a blueprint, since the id needs the
        // blueprint's id.
        return new OdiSessionBlueprintVariableId(getSessionBlueprint().getSessionBlueprintId(), name);
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Blueprint variables have no security container.
        return null;
    }
    
    /**
     * Value key for a blueprint variable: blueprint id plus name, so names must be unique within
     * one blueprint for ids to be distinct.
     */
    private static class OdiSessionBlueprintVariableId implements Serializable {
        
        private Number sessionBlueprintId; 
        private String name;
        
        private OdiSessionBlueprintVariableId(Number pSessionBlueprintId,
                                              String pName) {
            this.sessionBlueprintId = pSessionBlueprintId;
            this.name = pName;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result =
                    prime * result + ((sessionBlueprintId == null) ? 0 : sessionBlueprintId.hashCode());
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            OdiSessionBlueprintVariableId other = (OdiSessionBlueprintVariableId)obj;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (sessionBlueprintId == null) {
                if (other.sessionBlueprintId != null)
                    return false;
            } else if (!sessionBlueprintId.equals(other.sessionBlueprintId))
                return false;
            return true;
        }
    }
}
