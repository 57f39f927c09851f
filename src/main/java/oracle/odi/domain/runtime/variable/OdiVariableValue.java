/*
 * Read-only persisted record of one variable value in one context, holding numeric, date, short
 * text and long text slots that are exposed through getters only. Its identity is a composite key
 * of context code, variable name and value id, rebuilt as a new OdiVariableValueId on each call
 * and returned as the internal id. The nested key class compares and hashes all three parts,
 * treating two nulls as equal.
 */
package oracle.odi.domain.runtime.variable;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

public final class OdiVariableValue extends AbstractOdiEntity {

    private static final long   serialVersionUID = 7193592948008760126L;

    private String              variableName;

    private String              contextCode;

    private Number              valueId;

    private Number              numericValue;

    /**
     * Returned by getDateValue.
     */
    private Date                dataValue;

    private String              shortTextValue;

    private String              longTextValue;

    @Override
    public Serializable getInternalId() {
        return getVariableValueId();
    }

    public OdiVariableValueId getVariableValueId() {
        // A fresh key object is built on each call; equal keys still compare equal because
        // OdiVariableValueId overrides equals and hashCode.
        return new OdiVariableValueId(contextCode, variableName, valueId);
    }

    public String getVariableName() {
        return variableName;
    }

    public String getContextCode() {
        return contextCode;
    }

    public Number getNumericValue() {
        return numericValue;
    }

    public Date getDateValue() {
        return dataValue;
    }

    public String getShortTextValue() {
        return shortTextValue;
    }

    public String getLongTextValue() {
        return longTextValue;
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Always null, so no repository entity is offered as this value's security container.
        return null;
    }

    public final static class OdiVariableValueId implements Serializable {

        private static final long serialVersionUID = 5281602074537241687L;

        private String            contextCode;

        private String            variableName;

        private Number            valueId;

        /**
         * Private, so keys are built only by the enclosing class through getVariableValueId.
         */
        private OdiVariableValueId(String pContextCode, String pVariableName, Number pValueId) {
            contextCode = pContextCode;
            variableName = pVariableName;
            valueId = pValueId;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Combines the same three fields that equals compares with the usual 31 multiplier, a
            // null field contributing 0, so equal keys get equal hashes.
            result = prime * result + ((contextCode == null) ? 0 : contextCode.hashCode());
            result = prime * result + ((valueId == null) ? 0 : valueId.hashCode());
            result = prime * result + ((variableName == null) ? 0 : variableName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Requires an exact class match, so only another OdiVariableValueId can be equal.
            if (getClass() != obj.getClass())
                return false;
            OdiVariableValueId other = (OdiVariableValueId) obj;
            if (contextCode == null) {
                if (other.contextCode != null)
                    return false;
            }
            else if (!contextCode.equals(other.contextCode))
                return false;
            // valueId is a Number whose equality uses the concrete class's equals, so an Integer 5
            // and a Long 5 are not equal.
            if (valueId == null) {
                if (other.valueId != null)
                    return false;
            }
            else if (!valueId.equals(other.valueId))
                return false;
            if (variableName == null) {
                if (other.variableName != null)
                    return false;
            }
            else if (!variableName.equals(other.variableName))
                return false;
            return true;
        }

    }

}
