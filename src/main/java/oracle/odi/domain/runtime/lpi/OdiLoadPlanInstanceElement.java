package oracle.odi.domain.runtime.lpi;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

/**
 * Common base of steps, case branches and exceptions in a load plan instance.
 */
public abstract class OdiLoadPlanInstanceElement extends
		AbstractRepositoryEntity {

	 /** The maximum length of the step name. */
    public static final int NAME_MAX_LENGTH = 400;

    /**
     * The step identifier.
     */
    private Number stepId;

    /**
     * The load plan instance this step belongs to.
     */
    private OdiLoadPlanInstance loadPlanInstance;

	/**
     * The step name.
     */
    private String name;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the stepId
	 */
	public Number getStepId() {
		return stepId;
	}

	/**
	 * @return the loadPlanInstance
	 */
	protected OdiLoadPlanInstance getLoadPlanInstance() {
		return loadPlanInstance;
	}

	public IRepositoryEntity getSecurityContainer() {
		// Security checks go to the owning load plan instance, which may be null if none is set.
		return getLoadPlanInstance();
	}
}
