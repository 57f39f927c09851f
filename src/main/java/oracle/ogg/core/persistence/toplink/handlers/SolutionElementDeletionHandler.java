package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggSolutionElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * A solution element is referenced from three places: the source and target columns of replication
 * paths, and physical elements. All are nulled first so the delete does not break those
 * references.
 */
public class SolutionElementDeletionHandler extends DescriptorEventAdapter
{
	public void preDelete(DescriptorEvent pDescriptorEvent)
	{
		//Update existing replication paths which are using this solution element as source in order to set NULL in OGG_REPLICATION_PATH.I_SOLUTION_ELEMENT_SOURCE
		DataModifyQuery lQuery = new DataModifyQuery("UPDATE OGG_REPLICATION_PATH SET I_SOLUTION_ELEMENT_SOURCE=NULL WHERE I_SOLUTION_ELEMENT_SOURCE=#I_SOLUTION_ELEMENT");
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_SOLUTION_ELEMENT");
		List<Object> lArgs = new ArrayList<Object>();
		lArgs.add(((OggSolutionElement)pDescriptorEvent.getObject()).getSolutionElementId());
		pDescriptorEvent.getSession().executeQuery(lQuery, lArgs);

		//Update existing replication paths which are using this solution element as target in order to set NULL in OGG_REPLICATION_PATH.I_SOLUTION_ELEMENT_TARGET
		lQuery = new DataModifyQuery("UPDATE OGG_REPLICATION_PATH SET I_SOLUTION_ELEMENT_TARGET=NULL WHERE I_SOLUTION_ELEMENT_TARGET=#I_SOLUTION_ELEMENT");
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_SOLUTION_ELEMENT");
		pDescriptorEvent.getSession().executeQuery(lQuery, lArgs);

		//Update existing physical elements which are using this solution element in order to set NULL in OGG_PHYSICAL_ELEMENT.I_SOLUTION_ELEMENT
		lQuery = new DataModifyQuery("UPDATE OGG_PHYSICAL_ELEMENT SET I_SOLUTION_ELEMENT=NULL WHERE I_SOLUTION_ELEMENT=#I_SOLUTION_ELEMENT");
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_SOLUTION_ELEMENT");
		// A new list with the same id; reusing lArgs would bind the same value.
		lArgs = new ArrayList<Object>();
		lArgs.add(((OggSolutionElement)pDescriptorEvent.getObject()).getSolutionElementId());
		pDescriptorEvent.getSession().executeQuery(lQuery, lArgs);
	}
}
