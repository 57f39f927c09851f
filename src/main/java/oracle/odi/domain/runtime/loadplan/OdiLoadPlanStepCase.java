/*
 * Models a Case step that tests one load plan variable and holds an ordered list of when-branches
 * plus an else-branch. Adding, removing and moving branches keeps each when-branch's order equal
 * to its index in the list. The else-branch is stored as the first element of a list and mirrored
 * in a value holder, which getCaseElse refreshes from the list on every call. Copying duplicates
 * every branch onto the new step. Regeneration walks the root step of each branch, passing along
 * the shared tag collection.
 */
package oracle.odi.domain.runtime.loadplan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.generation.IOdiScenarioGenerator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This root class of the Case step of loadplan
 */
public class OdiLoadPlanStepCase extends OdiLoadPlanStep {
	/** Variable as the subject of the test */
	private ValueHolderInterface testVariable = new ValueHolder();

	/**
	 * Mirrors the first element of caseElseList. Null after removeCaseElse and before any
	 * else-branch is set.
	 */
	private ValueHolderInterface caseElse = new ValueHolder();

	/**
	 * The public setCaseElse removes any previous entry before adding, so through that path the
	 * list holds one element. The protected variant only appends.
	 */
	private List<OdiCaseElse> caseElseList = new ArrayList<OdiCaseElse>();

	private List<OdiCaseWhen> caseWhenList = new ArrayList<OdiCaseWhen>();

	protected OdiLoadPlanStepCase() {
	}

	OdiLoadPlanStepCase(String pStepName, OdiLoadPlanVariable pVariable) {
		setName(pStepName);
		setTestVariable(pVariable);
	}

	public OdiCaseWhen addCaseWhen(OdiCaseWhen.ComparisonOperator pComparisonOperator, Object pValue) {
		// Every new branch gets the fixed name "caseWhen", whatever the operator or value.
		OdiCaseWhen caseWhen = new OdiCaseWhen("caseWhen", this);
		caseWhen.setTestOperator(pComparisonOperator);
		caseWhen.setValue(pValue);
		caseWhenList.add(caseWhen);
		// Set after the add, so the order equals the new index. With two branches already present,
		// the new one gets order 2.
		caseWhen.setOrder(caseWhenList.size() - 1);
		caseWhen.setLoadPlanStepCase(this);
		// The branch takes the load plan this step has now. If that plan is null, the branch's
		// plan is null too.
		caseWhen.setLoadPlan(getLoadPlan());
		return caseWhen;
	}

	public void removeCaseWhen(OdiCaseWhen pOdiCaseWhen) {
		caseWhenList.remove(pOdiCaseWhen);
		// Renumbers from zero. Removing the middle of three branches with orders 0, 1, 2 leaves
		// orders 0 and 1.
		for (int i = 0; i < caseWhenList.size(); i++) {
			caseWhenList.get(i).setOrder(i);
		}
		// The removed branch's root step is dropped from the load plan only when this step is
		// attached to a plan and the argument is non-null.
		if (this.getLoadPlan() != null && pOdiCaseWhen != null) {
			this.getLoadPlan().removeStep(pOdiCaseWhen.getRootStep());
		}
	}

	public List<OdiCaseWhen> getCaseWhenList() {
		return caseWhenList;
	}

	public OdiCaseElse getCaseElse() {
		// When the list has an element, the holder is reset from it before returning, so both
		// views agree.
		if (caseElseList.isEmpty()) {
			return null;
		}
		caseElse.setValue(caseElseList.get(0));
		return (OdiCaseElse) caseElse.getValue();
	}

	public void setCaseElse(String pName) {
		// Clears any existing else-branch, including its root step in the load plan, so a second
		// call replaces the first rather than adding to it.
		removeCaseElse();
		OdiCaseElse pCaseElse = new OdiCaseElse(pName, this);
		caseElse.setValue(pCaseElse);
		caseElseList.add(pCaseElse);
	}

	/**
	 * Appends without clearing. copy relies on this on a fresh step whose else list is still
	 * empty.
	 */
	protected void setCaseElse(OdiCaseElse pOdiCaseElse) {
		caseElse.setValue(pOdiCaseElse);
		caseElseList.add(pOdiCaseElse);
	}

	public void removeCaseElse() {
		if (getCaseElse() != null) {
			if (getLoadPlan() != null) {
				// The root step leaves the load plan before the list entry is removed. getCaseElse
				// still finds the branch at this point.
				this.getLoadPlan().removeStep(getCaseElse().getRootStep());
			}
			caseElse.setValue(null);
			caseElseList.remove(0);
		}
	}

	public OdiLoadPlanVariable getTestVariable() {
		return (OdiLoadPlanVariable) testVariable.getValue();
	}

	/**
	 * Sets the variable for this Case step. If the data type differs from the
	 * current variable, the values of the case-when branches are reset to null.
	 */
	public void setTestVariable(OdiLoadPlanVariable testVariable) {
		// Branch values are cleared only when a previous variable and a new variable exist and
		// their data types differ.
		if (getTestVariable() != null && testVariable != null
				&& getTestVariable().getDataType() != testVariable.getDataType()) {
			resetCaseWhenValuesToNull(testVariable);
		}
		this.testVariable.setValue(testVariable);
		if (testVariable != null) {
			// Registers this step as a usage of the new variable. Nothing is registered when the
			// variable is null.
			testVariable.addStepCaseUsage(this);
		}
	}

	/**
	 * Only the values are cleared; each branch keeps its operator and order.
	 */
	private void resetCaseWhenValuesToNull(OdiLoadPlanVariable testVariable) {
		for (OdiCaseWhen caseWhen : getCaseWhenList()) {
			caseWhen.setValue(null);
		}
	}

	public void moveCaseWhenAfter(OdiCaseWhen pCaseToMove, OdiCaseWhen pAfterThisCase) {
		caseWhenList.remove(pCaseToMove);
		// The index is taken after the removal. Example: branches A, B, C, moving A after C.
		// Removal leaves B, C, C is at index 1, and A is inserted at 2, giving B, C, A. An absent
		// target gives -1, so the branch lands at index 0.
		int index = caseWhenList.indexOf(pAfterThisCase);
		caseWhenList.add(index + 1, pCaseToMove);
		for (int i = 0; i < caseWhenList.size(); i++) {
			caseWhenList.get(i).setOrder(i);
		}
	}

	public void moveCaseWhenBefore(OdiCaseWhen pCaseToMove, OdiCaseWhen pBeforeThisCase) {
		caseWhenList.remove(pCaseToMove);
		// Example: branches A, B, C, moving C before A. Removal leaves A, B, A is at index 0, and
		// the result is C, A, B. An absent target gives -1, and add then throws
		// IndexOutOfBoundsException.
		int index = caseWhenList.indexOf(pBeforeThisCase);
		caseWhenList.add(index, pCaseToMove);
		for (int i = 0; i < caseWhenList.size(); i++) {
			caseWhenList.get(i).setOrder(i);
		}
	}

	@Override
	public OdiLoadPlanStepCase copy(boolean generateName) {
		// With generateName, the copy tries name_0, name_1 and so on until no sibling in the
		// parent container matches, ignoring case. "Case" with siblings "Case_0" and "case_1"
		// yields "Case_2". The parent must be an OdiLoadPlanStepContainer or the cast fails.
		int i = 0;
		String newName = getName();
		if (generateName) { // compile the unique name copy.
			boolean nameExists = true;
			newName = getName() + "_" + i++;
			OdiLoadPlanStepContainer parentStep = (OdiLoadPlanStepContainer) this
					.getParentElement();
			while (nameExists == true) {
				nameExists = false;
				for (OdiLoadPlanStep peerSteps : parentStep.getChildrenSteps()) {
					if (peerSteps.getName().equalsIgnoreCase(newName))
						nameExists = true;
				}
				if (nameExists == true)
					newName = getName() + "_" + i++;
			}
		}
		// The constructor registers the copy as another usage of the same test variable. The copy
		// points at the same parent but is not added to its children here.
		OdiLoadPlanStepCase copiedElement = new OdiLoadPlanStepCase(newName, getTestVariable());
		copiedElement.setLoadPlanNotOwn(getLoadPlan());
		copiedElement.setException(getException());
		copiedElement.setParentElement(getParentElement());
		copiedElement.setEnabled(isEnabled());
		copiedElement.setExceptionBehavior(getExceptionBehavior());
		copiedElement.setOrder(getOrder());
		copiedElement.setTimeout(getTimeout());
		copiedElement.setSessionKeywordsAsString(getSessionKeywordsAsString());
		copyVariableOverride(copiedElement);
		for (OdiCaseWhen copyCaseWhen : getCaseWhenList()) {
			copyCaseWhen.duplicate(copiedElement);
		}
		if (getCaseElse() != null) {
			// Uses the protected setter because the copy's else list starts empty.
			copiedElement.setCaseElse((OdiCaseElse) getCaseElse().duplicate(copiedElement));
		}
		return copiedElement;
	}

	@Override
	protected void regenerate(RegenerationMode pRegenerationMode,
			IOdiScenarioGenerator pScenarioGenerator, Collection<Tag> scenarioTagList) {
		// The same tag collection is passed to every branch, so a scenario already recorded by one
		// branch is skipped by the others.
		for (OdiCaseWhen odicaseWhen : this.getCaseWhenList()) {
			odicaseWhen.getRootStep().regenerate(pRegenerationMode, pScenarioGenerator,
					scenarioTagList);
		}
		if (this.getCaseElse() != null) {
			this.getCaseElse().getRootStep()
					.regenerate(pRegenerationMode, pScenarioGenerator, scenarioTagList);
		}
	}

}
