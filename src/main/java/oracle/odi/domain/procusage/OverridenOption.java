/*
 * Holds the value that one procedure user, the owner, sets for one procedure option in place of
 * its default. setValue checks the value against the option's type through OptionHelper. It then
 * stores short text in shortValue and, for long text and choice options, an expression in the
 * longValue holder. getValue and getOptionValue read these back according to the same type. The
 * key combines the option id, the owner's instance id and origineId in OverridenOptionId.
 */
package oracle.odi.domain.procusage;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.ProcedureOption.OptionType;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OverridenOption extends AbstractRepositoryEntity {

    /** le user qui possede cette valeur */
    private IProcedureUser owner;
    
    /** option d'origine */
    private ProcedureOption procedureOption;

    /** Texts qui contients les valeurs des options */
    private String shortValue;
    
    /**
     * Lazily holds the expression for long text and choice options; it is written and read through
     * ExpressionUtils with the overridden-option origin.
     */
    private ValueHolderInterface longValue = new ValueHolder();
    
    /** identification PK de l'objet */
    private Long origineId;
    /**
     * Default constructor
     */
    private OverridenOption() {
    }
    
    /**
     * The value starts unset. The option must not be null before setValue or getValue is called,
     * since both read its type.
     */
    public OverridenOption( IProcedureUser pOwner, ProcedureOption pProcedureOption ){
        this.procedureOption = pProcedureOption;
        this.owner = pOwner;

    }
    
    public IProcedureUser getOwner() {
        return owner;
    }
    
    private String getShortValue() {
        return shortValue;
    }
    private void setShortValue(String pShortValue) {
        shortValue = pShortValue;
    }
    
    public void setValue(Object pValue) {
        
        // Example: a SHORT_TEXT value is checked as a String, cut to 250 characters for
        // shortValue, and the expression is cleared to null; a CHECKBOX true is stored as "1". An
        // unknown type throws DomainRuntimeException before anything is stored.
        OptionType optionType = getProcedureOption().getOptionType();
        Object checkedValue = OptionHelper.checkValueType(pValue, optionType);
        setShortValue(OptionHelper.getShortValue(checkedValue, optionType));
        setExpressionValue(OptionHelper.getExpressionValue(checkedValue, optionType));
    }
    
    public Object getValue() {
        // Long text comes from the stored expression as a string, or null when none is stored.
        // Other types are rebuilt from shortValue, so a checkbox reads true only for "1" and
        // missing text reads as "". Choice options are read from the truncated short value, not
        // from the expression.
        if (getProcedureOption().getOptionType() == OptionType.LONG_TEXT)
        {
            Expression expr = getExpressionValue();
            if (expr == null)
            {
                return null;
            }
            return expr.getAsString();
        }
        return OptionHelper.getValue(getShortValue(), null, getProcedureOption().getOptionType());
    }
    
    /**
     * Like getValue, but for long text it returns the Expression itself rather than its text.
     */
    public Object getOptionValue() {
        if (getProcedureOption().getOptionType() == OptionType.LONG_TEXT)
        {
            return getExpressionValue();
        }
        return OptionHelper.getValue(getShortValue(), null, getProcedureOption().getOptionType());
    }
    
    private String getLongValue() {
        return WorkText.getText(longValue);
    }

    private void setLongValue(String pLongValue) {
        WorkText.setText(longValue, WorkTextOrig.OVERRIDEN_OPTION_LONG_VALUE, pLongValue);
    }
    
    private void setExpressionValue(Expression pExpressionValue)
    {
        ExpressionUtils.setExpression(longValue, WorkTextOrig.OVERRIDEN_OPTION_LONG_VALUE, pExpressionValue);
    }
    
    private Expression getExpressionValue()
    {
        return ExpressionUtils.getExpression(longValue);
    }
    
    public Long getOrigineId() {
        return origineId;
    }
    
    ProcedureOption getProcedureOption() {
        return procedureOption;
    }
    
    /**
     * Composite key; the user id must be a Number or the constructor throws ClassCastException.
     * equals and hashCode use all three fields and treat two nulls as equal.
     */
    public static class OverridenOptionId implements Serializable {

        private Number procedureOption;
        private Number owner;
        private Number origineId;
        
        public OverridenOptionId(Number pProcedureOptionId,
                Serializable pUserId, Number pOverridenOptionOrigId) {
            procedureOption = pProcedureOptionId;
            owner  = (Number)pUserId;
            origineId = pOverridenOptionOrigId;
        }
        
        public Number getOwner() {
            return owner;
        }
        
        public Number getOriginId() {
            return origineId;
        }
        
        public Number getProcedureOption() {
            return procedureOption;
        }
        
        /**
         * Default constructor
         */
        private OverridenOptionId(){
            
        }

        /**
         * Combines the fields with a multiplier of 31; a null field contributes 0.
         */
        @Override
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((origineId == null) ? 0 : origineId.hashCode());
            result = PRIME * result + ((procedureOption == null) ? 0 : procedureOption.hashCode());
            result = PRIME * result + ((owner == null) ? 0 : owner.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires the exact same class, so a subclass instance never equals this one.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final OverridenOptionId other = (OverridenOptionId) obj;
            if (origineId == null) {
                if (other.origineId != null) {
                    return false;
                }
            } else if (!origineId.equals(other.origineId)) {
                return false;
            }
            if (procedureOption == null) {
                if (other.procedureOption != null) {
                    return false;
                }
            } else if (!procedureOption.equals(other.procedureOption)) {
                return false;
            }
            if (owner == null) {
                if (other.owner != null) {
                    return false;
                }
            } else if (!owner.equals(other.owner)) {
                return false;
            }
            return true;
        }

         
    }

    @Override
    public Serializable getInternalId() {
        // procedureOption and owner must be set; origineId may be null, which the key's equals and
        // hashCode handle.
        return new OverridenOptionId(
                        procedureOption.getProcedureOptionId()
                        , owner.getInstanceId()
                        , origineId
                        );
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        return null;
    }
}
