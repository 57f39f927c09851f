package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p>OdiLoadPlanInstanceException represents an Exception definition of a load plan instance.
 * This process is a sequence of steps.</p> 
 */
public class OdiLoadPlanInstanceException extends OdiLoadPlanInstanceElement {

	/**
	 * If this exception is enabled
	 */
	private boolean enabled = true;

	/**
	 * The session keywords at the exception definition level.
	 */
	private String sessionKeywordsAsString;

	/**
	 * The root step.
	 */
	private ValueHolderInterface rootStep = new ValueHolder();

	protected OdiLoadPlanInstanceException() {
		super();
	}

	private Object lp_except_dummy = null;

	public Serializable getInternalId() {
		return null;
	}

    /**
     * @return the rootStep or <code>null</code> if there's no root step defined
     *         for this exception
     */
    public OdiLoadPlanInstanceStepSerial getRootStep() {
    	// The root step may be held as a vector; its first element is the root
    	Object o = rootStep.getValue();
    	// Persistence may store the root as a Vector; its first element is taken as the root step.
    	if (o instanceof Vector) {
    		Vector<?> v = (Vector<?>) o;

    		if (v.size() > 0) {
    			return (OdiLoadPlanInstanceStepSerial) v.get(0);

    		} else {
    			// An empty Vector means no root step is defined, so null is returned.
    			return null;

    		}
    	} else {
    		return (OdiLoadPlanInstanceStepSerial) rootStep.getValue();
    	}
    }

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the session keywords for the exception
	 * 
	 * @return session keywords.
	 */
	public String getSessionKeywordsAsString() {
		return sessionKeywordsAsString;
	}

	/**
	 * Returns the list of referring steps. 
	 * @return an unmodifiable list of the referring steps
	 */
	List<OdiLoadPlanInstanceStep> getReferringSteps() {
		// Callers get a read-only view, so referring steps cannot be added or removed through it.
		return Collections.unmodifiableList(referringSteps);
	}

	/**
	 * The backward reference to steps using the exception.
	 */

	private List<OdiLoadPlanInstanceStep> referringSteps = new ArrayList<OdiLoadPlanInstanceStep>();

}
