package oracle.odi.domain.runtime.lpi.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;

/**Finder interface for LoadPlanInstanceRun
 */
public interface IOdiLoadPlanInstanceRunFinder extends IFinder{

    /**
     * Method return the number of loadPlanInstanceRun with given status
     * @param status status
     * @return number of loadPlanInstanceRun
     */
    int countByStatus(OdiLoadPlanInstanceRun.Status status);

    /**
     * Method to count all LoadPlanInstanceRun
     * @return number of all LoadPlanInstanceRun
     */
    int countAll();

    /**
     * method find all lists of load plan instance run based on the criterias user has
     * provided.
     * @param criteria OdiLoadPlanInstanceRunCriteria
     * @param maxResults maxResults
     * @return collection of Odiloadplaninstancerun
     */
    Collection<OdiLoadPlanInstanceRun> findByCriteria(OdiLoadPlanInstanceRunCriteria criteria,
    		int maxResults);
}
