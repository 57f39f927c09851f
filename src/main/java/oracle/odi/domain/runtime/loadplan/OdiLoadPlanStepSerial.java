/*
 * Container step for children that run one after another, adding only a restart mode. The
 * container's copy carries that mode over to the duplicate.
 */
package oracle.odi.domain.runtime.loadplan;

/**
 * This root class of the Serial step of loadplan
 */
public class OdiLoadPlanStepSerial extends OdiLoadPlanStepContainer {
    public enum RestartType {
        SERIAL_STEP_ALL_CHILDREN,
        SERIAL_STEP_FROM_FAILURE
    }


    /**
     * Defaults to restarting from the failed child rather than from the first.
     */
    private RestartType restartType = RestartType.SERIAL_STEP_FROM_FAILURE;
    protected OdiLoadPlanStepSerial() {
    }

    OdiLoadPlanStepSerial(String pName) {
        setName(pName);
    }

    public RestartType getRestartType() {
        return restartType;
    }

    public void setRestartType(RestartType restartType) {
        this.restartType = restartType;
    }
}
