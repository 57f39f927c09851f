package oracle.odi.domain.runtime.lpi;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A instance Case step in a load plan.
 * 
 */
public class OdiLoadPlanInstanceStepCase extends OdiLoadPlanInstanceStep {
    
    private ValueHolderInterface testVariable = new ValueHolder();
    private ValueHolderInterface caseElse = new ValueHolder();
    private List<OdiCaseElseInstance> caseElseList = new ArrayList<OdiCaseElseInstance>();
    private List<OdiCaseWhenInstance> caseWhenLst = new ArrayList<OdiCaseWhenInstance>();    

    /**
     * Empty constructor
     */
    protected OdiLoadPlanInstanceStepCase() {
    }

    
    /**
     * Returns the list of CaseWhen in this step.
     * @return List of {@link OdiCaseWhenInstance}
     */
    public List<OdiCaseWhenInstance> getCaseWhenList() {
        return caseWhenLst;
    }

    /**
     * Returns the CaseElse associated with this Case step, if any. null otherwise.
     * @return {@link OdiCaseElseInstance} if any.
     */
    public OdiCaseElseInstance getCaseElseInstance() {
        // Only the first CaseElse in the list is used; any further ones are ignored.
        if (caseElseList.isEmpty()) {
            return null;
        }
        // Copies the list head into the value holder on every call so both always refer to the
        // same object.
        caseElse.setValue(caseElseList.get(0));        
        return (OdiCaseElseInstance) caseElse.getValue();
    }

    /**
     * Returns the associated load plan instance variable.
     * @return
     */
    public OdiLoadPlanInstanceVariable getTestVariable() {
        return (OdiLoadPlanInstanceVariable) testVariable.getValue();
    }

}
