/*
 * Narrows the generic partition lookups to sub-partitions.
 */
package oracle.odi.domain.model.finder;

import oracle.odi.domain.model.OdiSubPartition;

public abstract interface IOdiSubPartitionFinder extends IOdiPartitionFinder<OdiSubPartition> {
}
