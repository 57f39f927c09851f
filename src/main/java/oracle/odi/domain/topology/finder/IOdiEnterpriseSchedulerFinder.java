package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;

/**
 * Interface of the Finder used to search for Enterprise Scheduler instances.
 * @see oracle.odi.domain.topology.OdiEnterpriseScheduler
 */
public interface IOdiEnterpriseSchedulerFinder extends IFinder
{

   /**
    * Returns the enterprise scheduler given its name.
    * @param pSchedulerName Name of the scheduler defined in the topology.
    * @return The enterprise scheduler or <code>null</code> if not found.
    */
   OdiEnterpriseScheduler findByName(String pSchedulerName);

}
