package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An instance step in a load plan.
 * 
 */
public abstract class OdiLoadPlanInstanceStep extends OdiLoadPlanInstanceElement {

    private ValueHolderInterface parentLoadPlanInstanceElement = new ValueHolder();
    private boolean enabled = true;
    private String sessionKeywordsAsString;
    private int order;
    private int timeout = 0;
    private ValueHolderInterface exceptionStep = new ValueHolder();
    private List<OdiLoadPlanInstanceStepLog> logs = new ArrayList<OdiLoadPlanInstanceStepLog>();
    private OdiLoadPlanStep.ExceptionBehavior exceptionBehavior = OdiLoadPlanStep.ExceptionBehavior.RUN_EXCEPTION_AND_RAISE_ERROR;
    private Collection<OdiLoadPlanInstanceStepVariable> stepVariables = new ArrayList<OdiLoadPlanInstanceStepVariable>();
    private List<OdiLoadPlanInstanceException> exceptionSteps = new ArrayList<OdiLoadPlanInstanceException>();
    
    /**
     * Retrieves the list of load plan instance step variable entities of this step.
     * 
     * @return Collection of variable entity objects.
     */
    public Collection<OdiLoadPlanInstanceStepVariable> getLoadPlanInstanceStepVariables() {
        return stepVariables;
    }
    
    /**
     * Gets a log entry for a particular run of the load plan instance step.
     *
     * @param instanceRun Load plan instance run current step belongs to
     * @return
     */
    public OdiLoadPlanInstanceStepLog getLog(OdiLoadPlanInstanceRun instanceRun) {
        // Linear search over this step's logs, one for each run, matched by run count.
        if (logs.isEmpty())
            return null;

        for (int i=0; i<logs.size(); i++) {
            // Compares int values, so run counts above the int range would be truncated before
            // comparing. Throws if either run count is null.
            if (logs.get(i).getInstanceRun().getRunCount().intValue() == instanceRun.getRunCount().intValue()) {
                return logs.get(i);
            }
        }
        return null;
    }
    
    
    /**
     * Returns the session keywords, as a string.
     * @return
     */
    public String getSessionKeywordsAsString() {
        return sessionKeywordsAsString;
    }
    
    /**
     * Returns the exception behavior.
     * @return
     */
    public OdiLoadPlanStep.ExceptionBehavior getExceptionBehavior() {
        return exceptionBehavior;
    }
    
    /**
     * Returns if the step is enabled or not.
     * @return
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the order in the parent container.
     * @return
     */
    public int getOrder() {
        return order;
    }

    /**
     * Returns the timeout for the step.
     * @return
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the associated exception step. This is a {@link OdiLoadPlanInstanceException}.
     * @return
     */
    public OdiLoadPlanInstanceException getExceptionStep() {
        return (OdiLoadPlanInstanceException) exceptionStep.getValue();
    }

    /**
     * Return the instance step id
     */
    @Override
    public Serializable getInternalId() {
        // Instance steps expose no internal id.
        return null;
    }
    
    /**
     * Retrieve the parent element of this step.
     * 
     * @return the parent container of a step.
     */
    public OdiLoadPlanInstanceElement getParentLoadPlanInstanceElement() {
        return (OdiLoadPlanInstanceElement) parentLoadPlanInstanceElement.getValue();
    }
 
}
