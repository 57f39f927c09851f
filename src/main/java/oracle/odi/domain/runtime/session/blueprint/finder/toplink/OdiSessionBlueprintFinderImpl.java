/*
 * Looks up session blueprints and their breakpoints through the TopLink entity manager supplied by
 * the inherited finder. Breakpoints are read in full with no filter. Blueprints are filtered on
 * their sourceScenarioId attribute using the inherited doFindAll.
 */
package oracle.odi.domain.runtime.session.blueprint.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintBreakpoint;
import oracle.odi.domain.runtime.session.blueprint.finder.IOdiSessionBlueprintFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiSessionBlueprintFinderImpl 
    extends AbstractTopLinkOdiEntityManagerFinder<OdiSessionBlueprint> 
    implements IOdiSessionBlueprintFinder
{

    public OdiSessionBlueprintFinderImpl()
    {
        super(OdiSessionBlueprint.class);
    }
        
    @Override
    public Collection<OdiSessionBlueprintBreakpoint> fetchBreakpoints()
    {
        // The entity class is passed in explicitly because this finder is typed to
        // OdiSessionBlueprint, not to breakpoints.
        return getTopLinkOdiEntityManager().findAll(OdiSessionBlueprintBreakpoint.class);
    }

    @Override
    public Collection<OdiSessionBlueprint> findByScenarioId(Number pScenNumber)
    {
        ExpressionBuilder exp = new ExpressionBuilder(); 
        return doFindAll(
            exp.get("sourceScenarioId").equal(pScenNumber));
    }    
}
