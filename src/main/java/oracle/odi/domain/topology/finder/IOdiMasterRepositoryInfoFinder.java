package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;

/**
 * Interface of the finder used to search for {@link OdiMasterRepositoryInfo} entities.
 * @see oracle.odi.domain.topology.OdiMasterRepositoryInfo
 */
public interface IOdiMasterRepositoryInfoFinder extends IFinder
{
   /**
    *  Finds the master repository info instance.
    * @return A master repository info instance or null if not found.
    */
   public OdiMasterRepositoryInfo find();

}
