/*
 * Before a model is deleted, runs two parameterized updates on the work session. The first sets
 * I_MOD to null in OGG_SCHEMA_NAME rows bound to the model, and the second sets I_GENERIC_MODEL to
 * null in SNP_MODEL rows that use the model as their generic model. Both bind the model id to
 * #I_MOD.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiModel;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * This class handles the Model deletion
 * 
 * References to the model from OGG_SCHEMA_NAME and from generic model links are cleared
 */
public class ModelDeletionHandler extends DescriptorEventAdapter
{
	public void preDelete(DescriptorEvent pDescriptorevent)
	{
		String lSQL = "UPDATE OGG_SCHEMA_NAME SET I_MOD=null WHERE I_MOD = #I_MOD";

		DataModifyQuery lQuery = new DataModifyQuery(lSQL);
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_MOD");
		List lArgs = new ArrayList();
		OdiModel model = (OdiModel)pDescriptorevent.getObject();
		lArgs.add(model.getModelId());

		pDescriptorevent.getSession().executeQuery(lQuery, lArgs);

		// A new query and argument list are built for the second statement, because its SQL text
		// differs from the first.
		lSQL = "UPDATE SNP_MODEL SET I_GENERIC_MODEL=null WHERE I_GENERIC_MODEL = #I_MOD";
		
		lQuery = new DataModifyQuery(lSQL);
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_MOD");
		lArgs = new ArrayList();
		model = (OdiModel)pDescriptorevent.getObject();
		lArgs.add(model.getModelId());

		pDescriptorevent.getSession().executeQuery(lQuery, lArgs);
	}
}
