/*
 * Specializes the shared procedure finder for AbstractComponentKM by handing that class up as the
 * support class the inherited searches read.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.finder.IAbstractComponentKMFinder;

public class AbstractComponentKMFinderImpl
  extends AbstractOdiProcedureFinderImpl<AbstractComponentKM>
  implements IAbstractComponentKMFinder
{
  public AbstractComponentKMFinderImpl()
  {
    super(AbstractComponentKM.class);
  }
}
