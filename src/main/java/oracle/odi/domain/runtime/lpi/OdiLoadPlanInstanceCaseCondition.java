package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base of the WHEN and ELSE branches of a case step; each branch owns one root step.
 */
public abstract class OdiLoadPlanInstanceCaseCondition extends
		OdiLoadPlanInstanceElement {

	/**
	 * The LoadPlan step case that owns this condition
	 */
	private ValueHolderInterface loadPlanInstanceStepCase = new ValueHolder();

	/**
	 * The root step of the condition
	 */
	private ValueHolderInterface rootStep = new ValueHolder();

	/**
	 * The root step of the condition, as a list
	 */
	private List<OdiLoadPlanInstanceStepSerial> rootStepList = new ArrayList<OdiLoadPlanInstanceStepSerial>();

	/**
	 * Whether this condition is enabled
	 */
	private boolean enabled = true;

	public Serializable getInternalId() {
		return null;
	}

	/**
	 * Returns the parent load plan element
	 * @return the loadPlanInstanceStepCase
	 */
	protected OdiLoadPlanInstanceStepCase getLoadPlanStepCase() {
		return (OdiLoadPlanInstanceStepCase) loadPlanInstanceStepCase.getValue();
	}
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the rootStep or <code>null</code> if there's no root step defined
	 *         for this <code>OdiLoadPlanInstanceCaseCondition</code>
	 */
	public OdiLoadPlanInstanceStep getRootStep() {
		// The list is the source of truth; the holder is overwritten from its first element on
		// every call.
		if (rootStepList.isEmpty()) {
			return null;
		}
		
		rootStep.setValue(rootStepList.get(0));
		return (OdiLoadPlanInstanceStep) rootStep.getValue();
	}

	 /**
     * @return the loadPlanInstanceStepCase
     */
    public OdiLoadPlanInstanceElement getParentElement() {
        // Moves one level up the tree toward the case step, as used when walking to the plan root.
        return (OdiLoadPlanInstanceElement) getLoadPlanStepCase();
    }
}
