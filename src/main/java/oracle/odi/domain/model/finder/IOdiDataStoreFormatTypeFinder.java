/*
 * Looks up data store format types by name, or lists those flagged as Hive types or as generic
 * types.
 */
package oracle.odi.domain.model.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiDataStoreFormatType;

public abstract interface IOdiDataStoreFormatTypeFinder extends IFinder
{
  public abstract OdiDataStoreFormatType findByName(String pName);

  public abstract Collection<OdiDataStoreFormatType> findHiveFormatTypes();

  public abstract Collection<OdiDataStoreFormatType> findGenericFormatTypes();
}
