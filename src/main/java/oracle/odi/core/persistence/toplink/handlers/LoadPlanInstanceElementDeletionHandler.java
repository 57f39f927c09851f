/*
 * Before a load plan instance step is deleted, clears its parent-step and exception-step links in
 * SNP_LPI_STEP with a direct SQL update on the work session, so the row no longer points at other
 * steps when it is removed. The row is matched by the owning instance id and the step id.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Removes the parent and exception step links before removal.
 */
public class LoadPlanInstanceElementDeletionHandler extends DescriptorEventAdapter
{
	
	public void preDelete(DescriptorEvent pDescriptorevent)
	{
		String lSQL = "UPDATE"
			+ " SNP_LPI_STEP"
			+ " SET PAR_I_LP_STEP=null,I_LP_STEP_EXCEPT=null"
			+ " WHERE"
			+ " I_LP_INST = #" + "I_LP_INST"
			+ " AND"
			+ " I_LP_STEP = #" + "I_LP_STEP";
		
		DataModifyQuery lQuery = new DataModifyQuery(lSQL);
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_LP_INST");
		lQuery.addArgument("I_LP_STEP");
		List lArgs = new ArrayList();
		
		OdiLoadPlanInstanceElement lpel = (OdiLoadPlanInstanceElement) pDescriptorevent.getObject();
		// The cast takes the element's security container to be its OdiLoadPlanInstance. The
		// arguments must be added in the same order as the addArgument calls above.
		lArgs.add(((OdiLoadPlanInstance)lpel.getSecurityContainer()).getLoadPlanInstanceId());
		lArgs.add(lpel.getStepId());

		pDescriptorevent.getSession().executeQuery(lQuery, lArgs);
	}
}
