/*
 * Looks up one condition by its name within a model given by code.
 */
package oracle.odi.domain.model.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiCondition;

public abstract interface IOdiConditionFinder extends IFinder
{
  public abstract OdiCondition findByName(String pName, String pModelCode);
}
