package oracle.odi.domain.runtime.lpi;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepSerial;

/**
 * An instance serial step in a load plan.
 * 
 */
public class OdiLoadPlanInstanceStepSerial extends OdiLoadPlanInstanceStepContainer {

    /**
     * Serial steps restart from the failed child by default.
     */
    private OdiLoadPlanStepSerial.RestartType restartType = OdiLoadPlanStepSerial.RestartType.SERIAL_STEP_FROM_FAILURE;
    
    /**
     * Empty constructor
     */
    protected OdiLoadPlanInstanceStepSerial() {
    }
    
    /**
     * Returns the restart type.
     * @return
     */
    public OdiLoadPlanStepSerial.RestartType getRestartType() {
        return restartType;
    }

}
