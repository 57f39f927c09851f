package oracle.odi.domain.runtime.loadplan;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

/**
 * Base class for all load plan elements
 */
public abstract class OdiLoadPlanElement extends AbstractRepositoryEntity {

	private static final String PARAMETER_NAME = "Name";
	/**
	 * Names may be up to 400 characters. A 400-character name passes; 401 fails.
	 */
	public static final int NAME_MAX_LENGTH = 400;

	private Number stepId;

	/**
	 * Container load plan.
	 */
	private OdiLoadPlan loadPlan;

	/**
	 * The Load Plan Step name.
	 */
	private String name;


	/**
	 * Constructor for OdiLoadPlanElement.
	 * 
	 */
	protected OdiLoadPlanElement() {
	}


	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}


	/**
	 * Set the Load Plan Step name
	 * 
	 * @param pName
	 *          Name of the step
	 */

	public void setName(String pName) {

		// Rejects null, empty or blank names before the length check runs.
		Assert.hasText(pName, PARAMETER_NAME);
		Assert.isTrue(pName.length() <= NAME_MAX_LENGTH,
				Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
				new Object[]{PARAMETER_NAME, Integer.valueOf(NAME_MAX_LENGTH)});
		name = pName;
	}


	/**
	 * Returns the id.
	 * 
	 * @return Number
	 */
	public Number getStepId() {
		return stepId;
	}

	/**
	 * Returns the Load Plan containing this load plan step.
	 * 
	 * @return OdiLoadPlan
	 */
	public OdiLoadPlan getLoadPlan() {
		return loadPlan;
	}


	/**
	 * Sets the load plan.
	 * 
	 * @param loadPlan
	 *          The load plan to set
	 */
	protected void setLoadPlan(OdiLoadPlan loadPlan) {
		this.loadPlan = loadPlan;

	}


	/**
	 * Determine whether this lp element has a parent which is disabled
	 */
	public boolean hasDisabledParent() {
		// Walks upward from the parent and ignores this element's own flag. It stops at the first
		// element that has no parent, which includes every exception.
		final OdiLoadPlanElement element = getParentElement();
		if (element == null) {
			return false;
		} else if (! element.isEnabled()) {
			return true;
		}
		return element.hasDisabledParent();
	}


	/**
	 * Determine whether one of the parents of this element is an exception
	 */
	protected boolean isInExceptionTree() {
		// True as soon as any ancestor is an exception handler. The search stops at a null parent.
		final OdiLoadPlanElement element = getParentElement();
		if (element == null) {
			return false;
		} else if (element instanceof OdiLoadPlanException) {
			return true;
		}
		return element.isInExceptionTree();
	}

	/**
	 * Returns whether this specific element is enabled.
	 * 
	 * @return the enabled value of this element
	 */
	public abstract boolean isEnabled();


	/**
	 * Returns the parent of this instance.
	 * 
	 * @return OdiLoadPlanElement
	 */
	public abstract OdiLoadPlanElement getParentElement();



	@Override
	public IRepositoryEntity getSecurityContainer() {
		// Security checks go to the containing load plan. This returns null while no plan is set.
		return getLoadPlan();
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("OdiLoadPlanElement [stepId=");
		builder.append(stepId);
		builder.append(", name=");
		builder.append(name);
		builder.append("]");
		return builder.toString();
	}

}
