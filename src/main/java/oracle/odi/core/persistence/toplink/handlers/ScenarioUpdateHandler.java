package oracle.odi.core.persistence.toplink.handlers;

import java.util.Collection;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DeleteAllQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Scenario update event handler.
 * <p>
 * Updates snapshot number.
 */
public class ScenarioUpdateHandler extends DescriptorEventAdapter
{
	/**
	 * Attribute name used to write the new snapshot number back into the row being updated.
	 */
	private static final String SCENARIO_SNAPSHOT_NUMBER = "snapshotNumber";
	
	/**
	 * Increment snapshot number in scenario.
	 * 
	 * @param pEvent event.
	 * 
     */
    public void aboutToUpdate(DescriptorEvent pEvent)
    {
    	Object obj = pEvent.getObject();
    	if (!(obj instanceof OdiScenario)) return;
    	
    	OdiScenario scen = (OdiScenario) obj;
    	
    	// The old number is kept because the blueprints being checked were generated under it, not
    	// under the incremented one.
    	int currentSnapshotNumber = scen.getSnapshotNumber();
    	// Increment snapshot number
    	pEvent.updateAttributeWithObject(SCENARIO_SNAPSHOT_NUMBER, currentSnapshotNumber+1);
    	
		// Check if the blueprint exists and get a list of ODI sessions using it
		// We know that there could be more than one blueprint for a scenario
		
		// First, get the list of blueprints generated from this particular scenario
		Expression exp = new ExpressionBuilder();
		// Blueprints from the snapshot being replaced that no session uses are removed, the same
		// way as when the scenario is deleted.
		ReadAllQuery query = new ReadAllQuery(OdiSessionBlueprint.class,  
		exp.get("sourceScenarioId").equal(scen.getScenarioId())
			.and(exp.get("sourceScenarioSnapshotNumber").equal(currentSnapshotNumber)));
		Collection<OdiSessionBlueprint> blueprints = (Collection)pEvent.getSession().executeQuery(query);
		// Nothing more to do when the old snapshot produced no blueprint.
		if (blueprints.size() == 0) return;
		
		// Parse all blueprints
		for(OdiSessionBlueprint sb : blueprints)
		{
			// Then we get the list of sessions using each of these blueprints
			query = new ReadAllQuery(OdiSession.class,   
			exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId()));
			Collection<OdiSession> sessions = (Collection)pEvent.getSession().executeQuery(query);

		    // If no sessions is using a particular blueprint - delete it
			if (sessions.size() == 0)
			{
				// Same child-first order as on scenario deletion: tasks through their step, then
				// steps, variables and sequences, and the blueprint last.
				pEvent.getSession().executeQuery(new DeleteAllQuery(OdiSessionBlueprintTask.class,   
					      exp.get("sessionBlueprintStep").get("sessionBlueprint").get("sessionBlueprintId").equal(
					      sb.getSessionBlueprintId())));
				pEvent.getSession().executeQuery(new DeleteAllQuery(OdiSessionBlueprintStep.class,    
					      exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
				pEvent.getSession().executeQuery(new DeleteAllQuery(OdiSessionBlueprintVariable.class,  
					      exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
				pEvent.getSession().executeQuery(new DeleteAllQuery(OdiSessionBlueprintSequence.class,   
					      exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
				pEvent.getSession().executeQuery(new DeleteAllQuery(OdiSessionBlueprint.class,   
					      exp.get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
			}
		}
    }
}
