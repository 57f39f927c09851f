/*
 * Looks up load plans through EclipseLink expression queries, handing each criterion to the
 * inherited doFind or doFindAll helpers, which the constructor binds to OdiLoadPlan. The name
 * lookup returns a single plan; the scenario lookup joins load plans to run-scenario steps and
 * returns each matching plan once.
 */
package oracle.odi.domain.runtime.loadplan.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepRunScenario;
import oracle.odi.domain.runtime.loadplan.finder.IOdiLoadPlanFinder;
import oracle.odi.domain.runtime.scenario.Tag;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

public class OdiLoadPlanFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiLoadPlan>  implements
        IOdiLoadPlanFinder {

    public OdiLoadPlanFinderImpl() {
        super(OdiLoadPlan.class);
    }

    @Override
    public OdiLoadPlan findByName(String pLoadPlanName) {
        // The criterion goes to doFind, which gives back a single plan rather than a collection.
        return doFind(new ExpressionBuilder().get("name").equal(pLoadPlanName));
    }
    
    /** {@inheritDoc} */
    @Override
    public Collection<OdiLoadPlan> findByScenarioUsed(Tag pScenario) {        
     // initialize criteria builders that will be used to create Expressions
        ExpressionBuilder uniqueLoadPlansRefEB = new ExpressionBuilder(OdiLoadPlan.class);
        
        // stepRunScenarioEB represent a run scenario step referencing the load plan.
        ExpressionBuilder stepRunScenarioEB = new ExpressionBuilder(OdiLoadPlanStepRunScenario.class);
                
        // The two builders form a join: a plan matches when some run-scenario step points to its
        // loadPlanId and carries both the scenario's name and its version, so a step running the
        // same name with another version does not match.
        Expression expression = uniqueLoadPlansRefEB.get("loadPlanId").equal(
                stepRunScenarioEB.get("loadPlan").get("loadPlanId")).and(
                stepRunScenarioEB.get("scenarioName").equal(pScenario.getName())).and(
                stepRunScenarioEB.get("scenarioVersion").equal(pScenario.getVersion()));
        
        // Without useDistinct, a plan holding three steps that run the scenario would come back
        // three times, once per joined step.
        ReadAllQuery theQuery = new ReadAllQuery(OdiLoadPlan.class, expression);
        //remove the duplicate in the result.
        theQuery.useDistinct();
        
        // call the finder to execute the query
        return doFindAll(theQuery);
            
    }
}
