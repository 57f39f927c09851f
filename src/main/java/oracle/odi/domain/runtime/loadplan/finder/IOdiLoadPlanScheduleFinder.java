package oracle.odi.domain.runtime.loadplan.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanSchedule;

/**
 * Finder for the schedules attached to a load plan.
 */
public interface IOdiLoadPlanScheduleFinder extends IFinder {

    /**
     * @param pLoadPlan LoadPlan used as query critera
     * @return List of Schedules for the given LoadPlan
     */
    public Collection<OdiLoadPlanSchedule> findByLoadPlan(OdiLoadPlan pLoadPlan);
}
