/*
 * Looks up a reference by its name within a data store, or lists references by their primary data
 * store or by a shortcut to it.
 */
package oracle.odi.domain.model.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiReference;

public abstract interface IOdiReferenceFinder extends IFinder
{
  public abstract OdiReference findByName(String pName, Number pDataStoreId);

  public abstract Collection<OdiReference> findByPrimaryDataStore(Number pDataStoreId);

  public abstract Collection<OdiReference> findByPrimaryDataStoreShortcut(Number pShortcutId);
}
