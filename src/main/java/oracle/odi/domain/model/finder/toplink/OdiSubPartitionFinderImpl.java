/*
 * Specializes AbstractOdiPartitionFinderImpl for OdiSubPartition: the constructor passes that
 * entity class, and every query method is inherited.
 */
package oracle.odi.domain.model.finder.toplink;

import oracle.odi.domain.model.OdiSubPartition;
import oracle.odi.domain.model.finder.IOdiSubPartitionFinder;

public class OdiSubPartitionFinderImpl extends AbstractOdiPartitionFinderImpl<OdiSubPartition> implements IOdiSubPartitionFinder
{   
    public OdiSubPartitionFinderImpl()
    {
        super(OdiSubPartition.class);
    }


}
