package oracle.odi.core.persistence.toplink.handlers;

import java.util.Collection;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Session deletion event handler.
 * <p>
 * Deletes the session blueprint once neither a session nor its source scenario uses it.
 */
public class SessionDeletionHandler extends DescriptorEventAdapter
{
	/**
	 * 
	 * @param pEvent the event.
	 */
	public void postDelete(DescriptorEvent pEvent)
	{
		// Get the blueprint of the deleted session and the list of ODI sessions still using it
		OdiSessionBlueprint sb = ((OdiSession)pEvent.getObject()).getSessionBlueprint();
		// A blueprint is deleted only when no session uses it and the scenario snapshot it came
		// from is also gone.
		Expression exp = new ExpressionBuilder();
		ReadAllQuery query = new ReadAllQuery(OdiSession.class,   
		exp.get("sessionBlueprint").get("sessionBlueprintId").equal(sb.getSessionBlueprintId()));
		// Runs after the session delete, so the deleted session is not counted.
		Collection<OdiSession> sessions = (Collection)pEvent.getSession().executeQuery(query);		
		
		// If no session is using a particular blueprint - delete it
		if (sessions.size() == 0)
		{
			// If the source scenario is no longer in repository
			query = new ReadAllQuery(OdiScenario.class,
			exp.get("scenarioId").equal(sb.getSourceScenarioId())
				.and(exp.get("snapshotNumber").equal(sb.getSourceScenarioSnapshotNumber())));
			Collection<OdiScenario> scenarios = (Collection)pEvent.getSession().executeQuery(query);	
			
			// While the source snapshot still exists the blueprint is kept; scenario update or
			// deletion removes it later.
			if (scenarios.size() == 0)
			{
				// Then delete the blueprint
				pEvent.getSession().deleteObject(sb);
			}
		}
	}
}
