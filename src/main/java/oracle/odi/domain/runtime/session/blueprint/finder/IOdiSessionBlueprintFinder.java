package oracle.odi.domain.runtime.session.blueprint.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintBreakpoint;

/**
 * Finder for session blueprints and for the breakpoints attached to them.
 */
public interface IOdiSessionBlueprintFinder extends IFinder
{
    /**
     * Load all session blueprint breakpoints
     *
     * @return Breakpoints list
     */
    public Collection<OdiSessionBlueprintBreakpoint> fetchBreakpoints();

    /**
     * Find by Scenario ID
     *
     * @param pScenNumber Scenario ID
     * @return Session Blueprint List
     */
    public Collection<OdiSessionBlueprint> findByScenarioId(Number pScenNumber);
}
