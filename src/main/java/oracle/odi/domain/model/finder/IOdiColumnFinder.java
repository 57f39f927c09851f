/*
 * Looks up one column by its name within a data store given by id.
 */
package oracle.odi.domain.model.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiColumn;

public abstract interface IOdiColumnFinder extends IFinder
{
  public abstract OdiColumn findByName(String pName, Number pDataStoreId);
}
