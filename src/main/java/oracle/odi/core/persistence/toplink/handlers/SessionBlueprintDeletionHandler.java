package oracle.odi.core.persistence.toplink.handlers;

import java.util.Collection;

import oracle.odi.domain.runtime.scenario.OdiCecScenario;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * Session blueprint deletion event handler.
 * <p>
 * Deletes the CEC scenario once no blueprint is left for its source scenario.
 */
public class SessionBlueprintDeletionHandler extends DescriptorEventAdapter
{
  /**
   * @param pEvent
   *        the event.
   */
  public void postDelete(DescriptorEvent pEvent)
  {
    // Runs after the blueprint is deleted, so the query below no longer finds it.
    OdiSessionBlueprint sb = (OdiSessionBlueprint)pEvent.getObject();

    Expression exp = new ExpressionBuilder();

    // Other blueprints generated from this scenario ?
    ReadAllQuery query = new ReadAllQuery(OdiSessionBlueprint.class, 
        exp.get("sourceScenarioId").equal(sb.getSourceScenarioId()));
    // Matches on the source scenario id only, across all snapshot numbers.
    Collection<OdiSessionBlueprint> sessionBlueprints = (Collection)pEvent.getSession().executeQuery(query);
    
    // The CEC scenario is removed only when the last blueprint of its source scenario is gone.
    if (sessionBlueprints.size() == 0)
    {
      // Delete the CEC scenario
      Expression exp2 = new ExpressionBuilder();
      ReadObjectQuery query2 = new ReadObjectQuery(OdiCecScenario.class, 
    	        exp2.get("scenarioId").equal(sb.getSourceScenarioId()));
      OdiCecScenario cecScenario = (OdiCecScenario) pEvent.getSession().executeQuery(query2);
      // The CEC scenario may already be absent; it is deleted only when found.
      if (cecScenario != null) pEvent.getSession().deleteObject(cecScenario);
    }
  }
}
