/*
 * Specializes AbstractOdiPartitionFinderImpl for OdiPartition: the constructor passes that entity
 * class, and every query method is inherited.
 */
package oracle.odi.domain.model.finder.toplink;

import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.finder.IOdiPartitionFinder;

public class OdiPartitionFinderImpl extends AbstractOdiPartitionFinderImpl<OdiPartition> implements IOdiPartitionFinder<OdiPartition>
{   
    public OdiPartitionFinderImpl()
    {
        super(OdiPartition.class);
    }    
}
