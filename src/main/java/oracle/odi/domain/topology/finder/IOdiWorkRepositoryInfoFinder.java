package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;

/**
 * Interface of the finder used to search for {@link oracle.odi.domain.topology.OdiWorkRepositoryInfo} entities.
 * @see oracle.odi.domain.topology.OdiWorkRepositoryInfo
 */
public interface IOdiWorkRepositoryInfoFinder extends IFinder
{
   /**
    *  Finds the work repository link information associated a work repository by
    *  its name.
    * @param pName of the work repository to search for.
    * @return A work repository info or null if not found.
    */
   public OdiWorkRepositoryInfo findByName(String pName);

}
