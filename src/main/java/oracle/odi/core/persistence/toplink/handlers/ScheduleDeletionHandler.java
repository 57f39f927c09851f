/*
 * Before an OdiSchedule is deleted, removes its SNP_SCHEDULE_EXEC rows with one SQL DELETE run on
 * the event's session, the schedule id being bound as the query's single argument.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.scheduling.OdiSchedule;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Schedule deletion event handler.
 * <p>
 * Delete from SNP_SCHEDULE_EXEC.
 */
public class ScheduleDeletionHandler extends DescriptorEventAdapter
{
    /**
     * Purge schedule exec data.
     * 
     * @param pDescriptorEvent event.
     */
    public void preDelete(DescriptorEvent pDescriptorEvent)
    {
		DataModifyQuery query = new DataModifyQuery("DELETE FROM SNP_SCHEDULE_EXEC WHERE SCHEDULE_ID=#I_PLAN_AGENT");
		query.setSessionName("work-session");
		// The name given here fills the #I_PLAN_AGENT marker, and the args list is read by
		// position, so its one entry must be the schedule id.
		query.addArgument("I_PLAN_AGENT");
		List args = new ArrayList();
	    args.add(((OdiSchedule)pDescriptorEvent.getObject()).getScheduleId());
	    pDescriptorEvent.getSession().executeQuery(query,args);
    }
}
