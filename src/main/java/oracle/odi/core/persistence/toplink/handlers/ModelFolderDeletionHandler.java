package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiModelFolder;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * This class handles the Model folder deletion
 * 
 * The FK from child model folders to the deleted one has to be removed
 */
public class ModelFolderDeletionHandler extends DescriptorEventAdapter
{
	/**
	 * Only direct children are detached; each child folder moves to the top level and is not
	 * deleted.
	 */
	public void preDelete(DescriptorEvent pDescriptorevent)
	{
		String lSQL = "UPDATE SNP_MOD_FOLDER SET PAR_I_MOD_FOLDER=NULL WHERE PAR_I_MOD_FOLDER=#I_MOD_FOLDER";

		DataModifyQuery lQuery = new DataModifyQuery(lSQL);
		lQuery.setSessionName("work-session");
		lQuery.addArgument("I_MOD_FOLDER");
		List lArgs = new ArrayList();
		
		OdiModelFolder lModelFolder = (OdiModelFolder)pDescriptorevent.getObject();
		lArgs.add(lModelFolder.getModelFolderId());

		pDescriptorevent.getSession().executeQuery(lQuery, lArgs);
	}
}
