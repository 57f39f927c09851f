/*
 * Container step for children that may run in parallel, adding a restart mode and a maximum count
 * of failed children. The container's copy reads both settings and carries them over to the
 * duplicate.
 */
package oracle.odi.domain.runtime.loadplan;

/**
 * Parallel step is used to group steps that could be executed in parallel.
 */
public class OdiLoadPlanStepParallel extends OdiLoadPlanStepContainer{
     public enum RestartType {
        PARALLEL_STEP_ALL_CHILDREN,
        PARALLEL_STEP_FAILED_CHILDREN
    }

    /**
     * Defaults: a count of zero and restarting all children.
     */
    private int maxErrorChildCount = 0;

    private RestartType restartType = RestartType.PARALLEL_STEP_ALL_CHILDREN;

    private OdiLoadPlanStepParallel() {
    }

    OdiLoadPlanStepParallel(String pName) {
        setName(pName);
    }

    public int getMaxErrorChildCount() {
        return maxErrorChildCount;
    }

    public void setMaxErrorChildCount(int maxErrorChildCount) {
        this.maxErrorChildCount = maxErrorChildCount;
    }

    public RestartType getRestartType() {
        return restartType;
    }

    public void setRestartType(RestartType restartType) {
        this.restartType = restartType;
    }
}
