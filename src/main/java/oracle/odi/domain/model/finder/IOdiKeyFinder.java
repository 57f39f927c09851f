/*
 * Looks up one key by its name within a data store given by id.
 */
package oracle.odi.domain.model.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiKey;

public abstract interface IOdiKeyFinder extends IFinder
{
  public abstract OdiKey findByName(String pName, Number pDataStoreId);
}
