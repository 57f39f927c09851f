/*
 * Looks up one sub-model by its code within a model given by code.
 */
package oracle.odi.domain.model.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiSubModel;

public abstract interface IOdiSubModelFinder extends IFinder
{
  public abstract OdiSubModel findByCode(String pCode, String pModelCode);
}
