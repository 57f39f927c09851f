/*
 * Declares a model object that can return its location for a given context.
 */
package oracle.odi.domain.adapter;

import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;

public interface IModelObjectWithLocation extends IModelObject
{
  ILocation getObjectLocation(IContext context);
}
