/*
 * Ties the shared procedure and knowledge-module finder to ComponentKM through the support class
 * given to its constructor.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.finder.IComponentKMFinder;

public class ComponentKMFinderImpl
  extends AbstractOdiProcedureFinderImpl<ComponentKM>
  implements IComponentKMFinder
{
  public ComponentKMFinderImpl()
  {
    super(ComponentKM.class);
  }
}
