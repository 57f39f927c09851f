package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggPhysicalElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before an OggPhysicalElement is deleted, preDelete clears
 * OGG_DEPLOYMENT_HISTORY.I_PHYSICAL_ELEMENT on rows that refer to it. The history rows are kept,
 * with a NULL element.
 */
public class PhysicalElementDeletionHandler extends DescriptorEventAdapter
{
	public void preDelete(DescriptorEvent pDescriptorEvent)
	{
		DataModifyQuery lQuery = new DataModifyQuery("UPDATE OGG_DEPLOYMENT_HISTORY SET I_PHYSICAL_ELEMENT = NULL WHERE I_PHYSICAL_ELEMENT=#ELEMENT_ID");
		lQuery.setSessionName("work-session");
		// ELEMENT_ID is only the bind name for the #ELEMENT_ID placeholder, not a column, so it
		// need not match the column name.
		lQuery.addArgument("ELEMENT_ID");
		List<Object> lArgs = new ArrayList<Object>();
		lArgs.add(((OggPhysicalElement)pDescriptorEvent.getObject()).getInternalId());
		pDescriptorEvent.getSession().executeQuery(lQuery, lArgs);
	}
}
