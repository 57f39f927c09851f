package oracle.odi.core.persistence.toplink.handlers;

import java.util.Collection;

import oracle.odi.domain.runtime.loadplan.OdiCecLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * Removes the CEC load plan when no load-plan instances point to it anymore.
 * Load plan instance and CEC load plan are matched on the same load plan id.
 */
public class LoadPlanInstanceDeletionHandler extends DescriptorEventAdapter
{	
	/**
	 * Runs after the instance row is gone, so the count below no longer includes this instance,
	 * and zero means it was the last one for its load plan id.
	 */
	public void postDelete(DescriptorEvent pEvent)
	{
		OdiLoadPlanInstance lpi = (OdiLoadPlanInstance)pEvent.getObject();
		
		// check if we deleted the last LPI referring to the CEC_LOAD_PLAN object.
        Expression exp = new ExpressionBuilder();
        
        Number loadPlanId = lpi.getLoadPlanId();
        ReadAllQuery query = new ReadAllQuery(OdiLoadPlanInstance.class, exp.get("loadPlanId").equal(loadPlanId));
        // The query goes through the event's session, so it sees the same unit of work as the
        // delete that triggered this event.
        Collection<OdiLoadPlanInstance> loadPlanInstances = (Collection)pEvent.getSession().executeQuery(query);
        
		// only remove the CEC load plan when no LPI is left
        if (loadPlanInstances.size() == 0)
        {
            // read the OdiCecLoadPlan object and delete it from repository.
        	Expression exp2 = new ExpressionBuilder();

        	ReadObjectQuery query2 = new ReadObjectQuery(OdiCecLoadPlan.class, exp2.get("loadPlanId").equal(loadPlanId));
            OdiCecLoadPlan cecLoadPlan = (OdiCecLoadPlan)pEvent.getSession().executeQuery(query2);

            // A missing CEC load plan is tolerated, so deleting the last instance never fails for
            // lack of one.
            if (cecLoadPlan != null) {
            	pEvent.getSession().deleteObject(cecLoadPlan);
            }
        }
	}
}
