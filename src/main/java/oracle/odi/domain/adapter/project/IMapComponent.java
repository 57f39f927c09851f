package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Adapter view of a mapping component type, as returned by
 * IGlobalObjectHelper.findMapComponentsByType.
 */
public interface IMapComponent extends IModelObject
{

  /**
   * Returns The Persistent Class Name.
   * Defining the persitent class that implements the functionality 
   * of a given Mapping Component (SourceSet, JoinOrdered..)
   */
  public String getPersistentClassName();

}
