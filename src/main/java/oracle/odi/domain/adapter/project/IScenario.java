package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Interface for a scenario.
 * 
 */
public interface IScenario extends IModelObject
{

  /**
   * Returns the scenario version.
   * 
   * @return The scenario version.
   */
  public String getVersion();

  /**
   * Returns the snapshot associated with this scenario.
   * 
   * @return The snapshot associated with this scenario.
   */
  public int getSnapshotNumber();
}
