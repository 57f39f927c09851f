/*
 * Models one branch of a case step in a load plan: it keeps a link to its parent case step, an
 * enabled flag and a serial root step under which the branch's child steps hang. The root step is
 * held both in a value holder and as the first entry of a list; getRootStep reads the list and
 * refreshes the holder from it. copy builds a new branch of the same concrete kind, either reusing
 * the name or picking one no peer uses, and duplicates each child step under the new root. The
 * duplicate methods then attach that copy to a case step.
 */
package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class OdiLoadPlanCaseCondition extends OdiLoadPlanElement {
	private ValueHolderInterface loadPlanStepCase = new ValueHolder();
	private ValueHolderInterface rootStep = new ValueHolder();
	private List<OdiLoadPlanStepSerial> rootStepList = new ArrayList<OdiLoadPlanStepSerial>();
	private boolean enabled = true;

	protected OdiLoadPlanCaseCondition() {}


	@Override
	public Serializable getInternalId() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected OdiLoadPlanStepCase getLoadPlanStepCase() {
		return (OdiLoadPlanStepCase) loadPlanStepCase.getValue();
	}


	protected void setLoadPlanStepCase(OdiLoadPlanStepCase pParentLoadPlanStepCase) {
		loadPlanStepCase.setValue(pParentLoadPlanStepCase);
	}


	/**
	 * Returns null until a root step has been added; otherwise the holder is reset to the first
	 * list entry before it is read, so the two never disagree.
	 */
	public OdiLoadPlanStepSerial getRootStep() {
		if (rootStepList.isEmpty())
			return null;
		rootStep.setValue(rootStepList.get(0));
		return ((OdiLoadPlanStepSerial) rootStep.getValue());
	}


	@Override
	public OdiLoadPlanElement getParentElement() {
		return getLoadPlanStepCase();
	}

	/**
	 * The name and load plan must be set first: the name forms the root step's name, and
	 * setLoadPlan on a step also registers it in the load plan's step list.
	 */
	protected void initializeRootStep() {
		OdiLoadPlanStepSerial pRootStep = new OdiLoadPlanStepSerial("rootStep_"+getName());
		rootStep.setValue(pRootStep);
		rootStepList.add(pRootStep);
		getRootStep().setParentElement(this);
		getRootStep().setLoadPlan(this.getLoadPlan());
	}

	public OdiLoadPlanCaseCondition copy(boolean generateName, OdiLoadPlanStepCase pParentStepCase) {
		int suffixIndex = 0;
		String newName = getName();
		OdiLoadPlanCaseCondition copiedElement = null;

		// Peers come from this branch's own case step, and names are compared ignoring case. For
		// example, with name W and peers W_0 and w_1, W_0 and W_1 are rejected and W_2 is chosen.
		if (generateName) {
			boolean nameExists = true;
			newName = getName() + "_" + suffixIndex++;
			OdiLoadPlanStepContainer parentStep = (OdiLoadPlanStepContainer) this.getParentElement();

			// try increasing suffixes until no peer step has the same name
			while (nameExists) {
				nameExists = false;
				for (OdiLoadPlanStep peerSteps : parentStep.getChildrenSteps()) {
					if (peerSteps.getName().equalsIgnoreCase(newName)) {
						nameExists = true;
					}
				}
				if (nameExists)
					newName = getName() + "_" + suffixIndex++;
			}

		}

		// setLoadPlanNotOwn gives the copy's root step its load plan without adding it to the load
		// plan's step list.
		if (this instanceof OdiCaseElse) {
			copiedElement = new OdiCaseElse(newName);
			copiedElement.setLoadPlanStepCase(pParentStepCase);
			copiedElement.setLoadPlan(pParentStepCase.getLoadPlan());
			copiedElement.getRootStep().setLoadPlanNotOwn(pParentStepCase.getLoadPlan());
		} else if (this instanceof OdiCaseWhen) {
			copiedElement = new OdiCaseWhen(newName, pParentStepCase);
			copiedElement.setLoadPlanStepCase(pParentStepCase);
			copiedElement.setLoadPlan(pParentStepCase.getLoadPlan());
			copiedElement.getRootStep().setLoadPlanNotOwn(pParentStepCase.getLoadPlan());
			((OdiCaseWhen) copiedElement).setTestOperator(((OdiCaseWhen) this).getTestOperator());
			((OdiCaseWhen) copiedElement).setValue(((OdiCaseWhen) this).getValue());
		}
		copiedElement.setEnabled(this.isEnabled());

		// Each child's parent differs from the copy's root, so duplicate appends every copy to the
		// end, which keeps the original order.
		for (OdiLoadPlanStep copyChild : this.getRootStep().getChildrenSteps()) {
			copyChild.duplicate(copiedElement.getRootStep());		
		}

		return copiedElement;
	}
	
	/**
	 * create a duplicate of the CaseWhen and add it to the end of all CaseWhens within the CaseStep 
	 */
	public void duplicate() {
		// Only a when branch is attached here. It goes to the end of its own case step's list and
		// gets the last index as its order, for example order 2 when the list now holds three.
		OdiLoadPlanCaseCondition copiedElement = copy(true, this.getLoadPlanStepCase());
		OdiLoadPlanStepContainer parentStep = (OdiLoadPlanStepContainer) this.getParentElement();
		if (this instanceof OdiCaseWhen) {
			this.getLoadPlanStepCase().getCaseWhenList().add((OdiCaseWhen) copiedElement);
			((OdiCaseWhen) copiedElement).setOrder((this.getLoadPlanStepCase().getCaseWhenList().size()-1));
		}

	}

	
	/**
	 * create a duplicate of the CaseWhen and add it to the end of all CaseWhens within the CaseStep.
	 * The caseStep to which we add this copy is passed as parameter.
	 * @param parentElement
	 */
	public OdiLoadPlanCaseCondition duplicate(OdiLoadPlanStepCase parentElement) {
		// The name is kept unchanged. A when copy is appended with the last index as its order,
		// and an else copy is set as the case step's else branch.
		OdiLoadPlanCaseCondition copiedElement = copy(false, parentElement);
		if (this instanceof OdiCaseWhen) {
			parentElement.getCaseWhenList().add((OdiCaseWhen) copiedElement);
			((OdiCaseWhen) copiedElement).setOrder((parentElement.getCaseWhenList().size()-1));
		} else if (this instanceof OdiCaseElse) {
			parentElement.setCaseElse((OdiCaseElse) copiedElement);
		}
		return copiedElement;
	}
}
