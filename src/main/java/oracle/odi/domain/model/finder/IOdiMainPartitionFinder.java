/*
 * Narrows the generic partition lookups to main partitions.
 */
package oracle.odi.domain.model.finder;

import oracle.odi.domain.model.OdiMainPartition;

public abstract interface IOdiMainPartitionFinder extends IOdiPartitionFinder<OdiMainPartition>{
}
