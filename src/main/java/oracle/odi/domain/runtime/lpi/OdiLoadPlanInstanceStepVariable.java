package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Variable at load plan instance step level. This class stores references to all objects involved in a
 * relationship between load plan instances, load plan instance steps and load plan instance variables.
 * 
 */
public class OdiLoadPlanInstanceStepVariable extends AbstractRepositoryEntity {

    // Internal data
    private String value;
    private String longValue;
    private boolean refresh;

    // Relations
    private ValueHolderInterface loadPlanInstance = new ValueHolder();
    private ValueHolderInterface loadPlanInstanceStep = new ValueHolder();
    private ValueHolderInterface loadPlanInstanceVariable = new ValueHolder();
    private List<OdiLoadPlanInstanceVariableLog> loadPlanStepVariableLogs = new ArrayList<OdiLoadPlanInstanceVariableLog>();

    /**
     * Empty protected constructor
     */
    protected OdiLoadPlanInstanceStepVariable() {
    }

    /**
     * Get the internal ID of the entity.
     */
    @Override
    public Serializable getInternalId() {
        return null;
    }

    /**
     * Get the value associated with this variable.
     * 
     * @return The value of the variable.
     */
    public String getValue() {
        // The short value wins when present; longValue is the fallback only when value is null. A
        // null in both gives null.
        if (value == null) {
            return longValue;
        } else {
            return value;
        }
    }

    /**
     * Get the refresh flag.
     * 
     * @return The refresh flag.
     */
    public boolean isRefresh() {
        return refresh;
    }

    public OdiLoadPlanInstanceStep getLoadPlanStep() {
        return (OdiLoadPlanInstanceStep) loadPlanInstanceStep.getValue();
    }

    public OdiLoadPlanInstanceVariable getLoadPlanInstanceVariable() {
        return (OdiLoadPlanInstanceVariable) loadPlanInstanceVariable.getValue();
    }

    public List<OdiLoadPlanInstanceVariableLog> getLoadPlanInstanceStepVariableLogs() {
        return loadPlanStepVariableLogs;
    }

    /**
     * For security purposes, return the OdiLoadPlanInstanceStep
     * 
     * @return The load plan instance step
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Security is delegated to the owning instance step.
        return getLoadPlanStep();
    }

}
