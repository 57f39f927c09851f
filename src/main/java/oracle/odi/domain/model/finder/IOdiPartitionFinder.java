/*
 * Partition lookups shared by main and sub partitions through the type parameter: one by name
 * within a data store, or all of a data store.
 */
package oracle.odi.domain.model.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiPartition;

public abstract interface IOdiPartitionFinder<T extends OdiPartition> extends IFinder
{
  public abstract T findByName(String pName, Number pDataStoreId);

  public abstract Collection<T> findByDataStore(Number pDataStoreId);
}
