package oracle.odi.domain.runtime.lpi.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;

/**
 * Finder for load plan instances; the implementation matches the name exactly.
 */
public interface IOdiLoadPlanInstanceFinder extends IFinder {

	/**
     * Finds a <code>OdiLoadPlanInstance</code> by name.
     *
     *@param pLoadPlanName the load plan name
     *@return    the matching <code>OdiLoadPlanInstance</code>
     */
    OdiLoadPlanInstance findByName(String pLoadPlanName);

}
