/*
 * Binds the shared partition queries to main partitions; all the lookups are inherited.
 */
package oracle.odi.domain.model.finder.toplink;

import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.finder.IOdiMainPartitionFinder;

public class OdiMainPartitionFinderImpl extends AbstractOdiPartitionFinderImpl<OdiMainPartition> implements IOdiMainPartitionFinder
{
  public OdiMainPartitionFinderImpl()
  {
    super(OdiMainPartition.class);
  }
}
