package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

/**
 * IOdiEntity implementation for the CEC_LOAD_PLAN table.
 */

public class OdiCecLoadPlan extends AbstractOdiEntity implements IWorkRuntimeOdiEntity
{
  private Number loadPlanId;

  /**
   * Default constructor.
   */
  public OdiCecLoadPlan()
  {
    super();
  }

  /**
   * Returns the internal id.
   *
   * @return internal id.
   */
  public Serializable getInternalId()
  {
    // The load plan id acts as the identity of this entity, and it stays null until it is
    // assigned.
    return getLoadPlanId();
  }

  public IRepositoryEntity getSecurityContainer() {
    return null;
  }
  
  /**
   * Gets the loadPlanId property.
   * <p>
   * UID of the Load Plan.
   * </p>
   *
   * @return Returns the loadPlanId property.
   */
  public Number getLoadPlanId()
  {
    return loadPlanId;
  }
}
