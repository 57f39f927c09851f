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
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DeleteAllQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Scenario deletion event handler.
 * <p>
 * Deletes the session blueprints of the scenario that no session uses.
 */
public class ScenarioDeletionHandler extends DescriptorEventAdapter
{
	/**
	 * Runtime session name.
	 */
	protected static final String RUNTIME_SESSION_NAME = "work-session";
	
	/**
	 * Pre-delete method deleting the orphan blueprints of the scenario. 
	 * 
	 * @param pEvent event.
	 * 
     */
    public void preDelete(DescriptorEvent pEvent)
    {
  	  // Get the scenario
    	OdiScenario scenario = (OdiScenario) pEvent.getObject();
  	  
  	// Delete all "orphan" blueprints
    	deleteOrphanBlueprints(scenario, pEvent.getSession());
    }
    
    
	/**
	 * A scenario can have several blueprints, one per generation; only those matching both its id
	 * and its current snapshot number are considered.
	 */
	private void deleteOrphanBlueprints(OdiScenario pScenario, AbstractSession pPersisteceSession)
	{
		// Check if the blueprint exists and get a list of ODI sessions using it
		// We know that there could be more than one blueprint for a scenario
		
		// First, we get the list of blueprints generated from this scenario
		Expression exp = new ExpressionBuilder();
		// Blueprints taken from other snapshots of the same scenario are left alone.
		ReadAllQuery query = new ReadAllQuery(OdiSessionBlueprint.class,
		exp.get("sourceScenarioId").equal(pScenario.getScenarioId())
			.and(exp.get("sourceScenarioSnapshotNumber").equal(pScenario.getSnapshotNumber())));
		Collection<OdiSessionBlueprint> blueprints = (Collection)pPersisteceSession.executeQuery(query);
		// With no blueprints there is nothing to delete, so the per-blueprint queries are skipped.
		if (blueprints.size() == 0) return;
		
		for(OdiSessionBlueprint sb : blueprints)
		{
			// Then we get the list of sessions using each of these blueprints
			query = new ReadAllQuery(OdiSession.class, 
					exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId()));
			// A blueprint still used by any session is kept, so that session's definition survives
			// the scenario's deletion.
			Collection<OdiSession> sessions = (Collection)pPersisteceSession.executeQuery(query);

		    // If no sessions is using a particular blueprint - delete it
			if (sessions.size() == 0)
			{
				// Children are deleted before the blueprint row: tasks are reached through their
				// step, so they go before the steps, and the blueprint itself goes last. Changing
				// this order would leave rows pointing at a deleted parent.
				pPersisteceSession.executeQuery(new DeleteAllQuery(OdiSessionBlueprintTask.class,  
					      exp.get("sessionBlueprintStep").get("sessionBlueprint").get("sessionBlueprintId").equal(
					      sb.getSessionBlueprintId())));
				pPersisteceSession.executeQuery(new DeleteAllQuery(OdiSessionBlueprintStep.class,   
					      exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
				pPersisteceSession.executeQuery(new DeleteAllQuery(OdiSessionBlueprintVariable.class,   
					      exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
				pPersisteceSession.executeQuery(new DeleteAllQuery(OdiSessionBlueprintSequence.class,   
					      exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
				// These bulk deletes work directly on the rows and do not go through the
				// object-level deletion of each blueprint.
				pPersisteceSession.executeQuery(new DeleteAllQuery(OdiSessionBlueprint.class,   
					      exp.get("sessionBlueprintId").equal(sb.getSessionBlueprintId())));
			}
		}
	}
}
