package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Instance Container step in a load plan.
 * 
 */
public abstract class OdiLoadPlanInstanceStepContainer extends OdiLoadPlanInstanceStep {
    
    private List<OdiLoadPlanInstanceStep> childrenSteps = new ArrayList<OdiLoadPlanInstanceStep>();

    /**
     * Containers expose no internal id, the same as other instance steps.
     */
    @Override
    public Serializable getInternalId() {
        return null;
    }

    /**
     * Returns the list of children steps from the specific container process.
     * @return {@link List} of {@link OdiLoadPlanInstanceStep}
     */
    public List<OdiLoadPlanInstanceStep> getChildrenSteps() {
        return childrenSteps;
    }
    

}
