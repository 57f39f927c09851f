/*
 * Model object that also lists the model objects held under it.
 */
package oracle.odi.domain.adapter;

import java.util.List;

public abstract interface IContainer
  extends IModelObject
{
  public abstract List<IModelObject> getChildren();
}
