package oracle.odi.domain.runtime.lpi;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepParallel;

/**
 * An instance parallel step in a load plan.
 * 
 */
public class OdiLoadPlanInstanceStepParallel extends OdiLoadPlanInstanceStepContainer {

    /**
     * By default one child in error puts the whole parallel step in error.
     */
    private int maxErrorChildCount = 1;
    private OdiLoadPlanStepParallel.RestartType restartType = OdiLoadPlanStepParallel.RestartType.PARALLEL_STEP_ALL_CHILDREN;

    /**
     * Empty constructor
     */
    protected OdiLoadPlanInstanceStepParallel() {
    }

    /**
     * Return the maximum number of child steps that can be in error before the whole parallel step is
     * considered in error.
     * 
     * @return The max number of error child.
     */
    public int getMaxErrorChildCount() {
        return maxErrorChildCount;
    }

    /**
     * Returns the restart type.
     * @return
     */
    public OdiLoadPlanStepParallel.RestartType getRestartType() {
        return restartType;
    }

}
