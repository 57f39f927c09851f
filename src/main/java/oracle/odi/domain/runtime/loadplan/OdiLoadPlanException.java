package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Exception triggered by load plan steps. Exceptions handles errors occurring
 * in an execution of a load plan.
 */
public class OdiLoadPlanException extends OdiLoadPlanElement {

	/**
	 * Top-level error handler of a load plan. It has no parent element; its steps sit under a
	 * serial root step that has the exception's own name.
	 */
	public static final int SESSION_KEYWORDS_MAX_LENGTH = 250;

	/**
	 * Specifies whether this exception must be executed or not.
	 */
	private boolean enabled = true;

	/**
	 * Session keywords as a String row.
	 */
	private String sessionKeywordsAsString;

	private ValueHolderInterface rootStep = new ValueHolder();
	private List<OdiLoadPlanStepSerial> rootStepList = new ArrayList<OdiLoadPlanStepSerial>();
	private List<OdiLoadPlanStep> referringSteps = new ArrayList<OdiLoadPlanStep>();
	private Object lp_except_dummy = null;


	protected OdiLoadPlanException() {
	}

	/**
	 * Constructor for OdiLoadPlanException given its name.
	 */
	OdiLoadPlanException(String pStepName) {
		// This form creates no root step, so getRootStep returns null for such instances.
		setName(pStepName);
	}

	/**
	 * Constructor for OdiLoadPlanException given its name and container load plan.
	 * 
	 */
	OdiLoadPlanException(String pStepName, OdiLoadPlan pLoadPlan) {
		setName(pStepName);
		setLoadPlan(pLoadPlan);

		// The root step shares the exception's name, unlike case branches, which use a "rootStep_"
		// prefix.
		OdiLoadPlanStepSerial pRootStep = new OdiLoadPlanStepSerial(getName());
		rootStepList.add(pRootStep);
		rootStep.setValue(pRootStep);
		getRootStep().setParentElement(this);
		// Because the root step is an OdiLoadPlanStep, setLoadPlan also adds it to the plan's step
		// list when the plan is not null.
		getRootStep().setLoadPlan(this.getLoadPlan());
	}

	/**
	 * Method getInternalId.
	 * 
	 * @return Serializable
	 */
	@Override
	public Serializable getInternalId() {
		return null;
	}


	/**
	 * Returns the rootStep.
	 * 
	 * @return OdiLoadPlanStepSerial
	 */
	public OdiLoadPlanStepSerial getRootStep() {
		if (rootStepList.isEmpty())
			return null;
		// Keeps the holder in step with the first list entry. Returns null when no root step was
		// created.
		rootStep.setValue(rootStepList.get(0));
		return ((OdiLoadPlanStepSerial) rootStep.getValue());
	}



	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Indicates whether this executable is enabled.
	 * @param enabled if set to <code>true</code> then this exception handler will be executed.  Otherwise, it will be ignored, though not deleted.                      
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSessionKeywordsAsString() {
		return sessionKeywordsAsString;
	}

	public void setSessionKeywordsAsString(String sessionKeywordsAsString) {
		this.sessionKeywordsAsString = sessionKeywordsAsString;
	}


	public Collection<OdiLoadPlanStep> getReferringSteps() {
		// Read-only view; changes go only through addReferringStep and removeReferringStep.
		return Collections.unmodifiableCollection(referringSteps);
	}

	public void addReferringStep(OdiLoadPlanStep referringStep) {
		Assert.notNull(referringStep, "referringStep");
		// The same step may be added more than once. A remove drops only its first occurrence.
		referringSteps.add(referringStep);
	}

	public void removeReferringStep(OdiLoadPlanStep referringStep) {
		Assert.notNull(referringStep, "referringStep");
		referringSteps.remove(referringStep);
	}



	/*
	 *  Move methods for rootStep 
	 */

	/**
	 * Move a step of the root step before another step
	 * 
	 * @param pStepToMove
	 * @param pBeforeThisStep
	 */
	public void moveBefore(OdiLoadPlanStep pStepToMove, OdiLoadPlanStep pBeforeThisStep) {
		// Every move, add and remove call delegates to the root step, so it needs an instance
		// built with a load plan.
		getRootStep().moveBefore(pStepToMove, pBeforeThisStep);
	}

	/**
	 * Add a new child step to the root step
	 *
	 * @param pStep
	 */
	public void addStepToEnd(OdiLoadPlanStep pStep) {
		getRootStep().addStepToEnd(pStep);
	}
	/**
	 * Move a step of the root step after another step
	 * @param pStepToMove
	 * @param pAfterThisStep
	 */
	public void moveAfter(OdiLoadPlanStep pStepToMove, OdiLoadPlanStep pAfterThisStep) {
		getRootStep().moveAfter(pStepToMove, pAfterThisStep);
	}


	/**
	 * Remove a child step from the root step
	 *
	 * @param pOdiLoadPlanStep
	 */
	public void removeStep(OdiLoadPlanStep pOdiLoadPlanStep) {
		getRootStep().removeStep(pOdiLoadPlanStep);

	}

	/**
	 * Duplicate this exception and its children
	 * @return  Duplicated Exception 
	 */
	public OdiLoadPlanException duplicate() {
		// The copy keeps the same name. It is registered with the plan before its children are
		// copied into its root step.
		OdiLoadPlanException copiedElement = new OdiLoadPlanException(getName(), getLoadPlan());
		copiedElement.setSessionKeywordsAsString(getSessionKeywordsAsString());
		copiedElement.setEnabled(isEnabled());
		getLoadPlan().addException(copiedElement);

		
		if (this.getRootStep() != null) {
			for (OdiLoadPlanStep step : this.getRootStep().getChildrenSteps()) {
				step.duplicate(copiedElement.getRootStep());
			}
		}
		if(this.getRootStep() !=null && copiedElement.getRootStep()!=null){
			// The restart type of the root step is carried over to the copy once the children are
			// in place.
			copiedElement.getRootStep().setRestartType(this.getRootStep().getRestartType());	
		}
		return copiedElement;
	}
	
	@Override
	public OdiLoadPlanElement getParentElement() {
		// Exceptions are roots, so the parent walks in OdiLoadPlanElement end here.
		return null;
	}

}
