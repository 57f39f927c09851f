package oracle.odi.domain.runtime.scenario.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;

/**
 * Finder for scenarios.
 */
public interface IOdiScenarioFinder extends IFinder {

    /**
     * Finds the scenario of the given name and version, or null.
     */
    public OdiScenario findByTag(Tag pTag);

    /**
     * Finds the scenario of the given name with the highest version, or null.
     */
    public OdiScenario findLatestByName(String pScenarioName);

    /**
     * Finds the scenarios generated with the given deployment specification.
     */
    public Collection<OdiScenario> findByDeploySpec(Number pDeploySpecId);
}
