/*
 * Before a logical schema is deleted, sets I_TGT_DB_LS to null in every SNP_LSCHEMA row that
 * targets it. This runs as one parameterized update on the work session, so no row keeps pointing
 * at the removed schema.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * This class handles the Logical Schema deletion
 * 
 * References (I_TGT_DB_LS) from other logical schemas to the deleted one are cleared
 */
public class LschemaDeletionHandler extends DescriptorEventAdapter
{
	public void preDelete(DescriptorEvent pDescriptorevent)
	{
		String lSQL = "UPDATE SNP_LSCHEMA SET I_TGT_DB_LS=NULL WHERE I_TGT_DB_LS=#I_LSCHEMA";

		DataModifyQuery lQuery = new DataModifyQuery(lSQL);
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_LSCHEMA");
		List lArgs = new ArrayList();
		OdiLogicalSchema lLschema = (OdiLogicalSchema)pDescriptorevent.getObject();
		// The schema id binds to #I_LSCHEMA. The schema's own row is cleared too if it targets
		// itself.
		lArgs.add(lLschema.getLogicalSchemaId());

		pDescriptorevent.getSession().executeQuery(lQuery, lArgs);
	}
}
