package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;

/**
 * Store the behavior to execute the content of this Case/When step (as in the case of a else statement in java language).
 * This class is used in a CASE step and defines the behavior to execute when none of the {@link OdiCaseWhen} conditions are met.
 */
public class OdiCaseElse extends OdiLoadPlanCaseCondition {

    private OdiCaseElse() {
        super();
    }

    OdiCaseElse(String pName) {
        setName(pName);
        initializeRootStep();
    }

    /**
     * This constructor is used when a Case/Else step is added to a case step
     *
     * @param pName                           the name
     * @param parentStep                      the parent step
     */
    OdiCaseElse(String pName, OdiLoadPlanStepCase parentStep) {
        setName(pName);
        // The parent must be set before the root step is created and bound to the parent's load
        // plan, since the root step takes the plan from the parent step.
        setLoadPlanStepCase(parentStep);
        setLoadPlan(parentStep.getLoadPlan());
        initializeRootStep();
        getRootStep().setLoadPlan(parentStep.getLoadPlan());
    }

    /**
     * Returns null, so this condition has no persistent id of its own.
     */
    public Serializable getInternalId() {
        return null;
    }
}
