/*
 * Before an OggReplicationPath is deleted, preDelete runs two UPDATEs in the event's session that
 * set I_REPLICATION_PATH to NULL for every row holding the path's id. The first UPDATE targets
 * OGG_PHYSICAL_LINK and the second targets OGG_REP_PATH_SETTINGS.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggReplicationPath;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class ReplicationPathDeletionHandler extends DescriptorEventAdapter
{
	public void preDelete(DescriptorEvent pDescriptorEvent)
	{
		//Set link replication path relation to null
		DataModifyQuery lQuery = new DataModifyQuery("UPDATE OGG_PHYSICAL_LINK SET I_REPLICATION_PATH=NULL WHERE I_REPLICATION_PATH=#I_REPLICATION_PATH");
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_REPLICATION_PATH" );
		List<Object> lArgs = new ArrayList<Object>();
		lArgs.add( ( (OggReplicationPath)pDescriptorEvent.getObject() ).getReplicationPathId() );
		pDescriptorEvent.getSession().executeQuery( lQuery, lArgs );

		//Set replication path settings relation to null
		lQuery = new DataModifyQuery("UPDATE OGG_REP_PATH_SETTINGS SET I_REPLICATION_PATH=NULL WHERE I_REPLICATION_PATH=#I_REPLICATION_PATH");
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_REPLICATION_PATH" );
		// The same one-element argument list is reused; values bind by position, so the path id
		// fills the second query's placeholder too.
		pDescriptorEvent.getSession().executeQuery( lQuery, lArgs );
	}
}
