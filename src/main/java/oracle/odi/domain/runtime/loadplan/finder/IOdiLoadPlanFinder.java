package oracle.odi.domain.runtime.loadplan.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.Tag;

/**
 * Finder for load plans, looked up by name or by the scenarios their steps run.
 */
public interface IOdiLoadPlanFinder extends IFinder {

    /**
     * @param pLoadPlanName
     *            name of the LoadPlan
     * @return the LoadPlan with the given name
     */
    public OdiLoadPlan findByName(String pLoadPlanName);

    /**
     * Find the LoadPlan that are containing or using the scenario.
     * 
     * @param pScenario
     *            Scenario
     * @return list of LoadPlan matching the criteria
     */
    public Collection<OdiLoadPlan> findByScenarioUsed(Tag pScenario);

}
