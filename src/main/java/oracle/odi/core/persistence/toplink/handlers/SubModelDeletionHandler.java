/*
 * Before an OdiSubModel is deleted, sets I_SMOD_PARENT to NULL on every SNP_SUB_MODEL row whose
 * parent is that sub-model, using one SQL UPDATE on the event's session.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiSubModel;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * SubModel deletion event handler.
 */
public class SubModelDeletionHandler extends DescriptorEventAdapter
{

    /**
     * Delete sub-model links.
     * 
     * @param pDescriptorevent event.
     * 
     */
    public void preDelete(DescriptorEvent pDescriptorevent)
    {
		// Detach the child sub-models from the deleted one
		DataModifyQuery query = new DataModifyQuery("UPDATE SNP_SUB_MODEL SET I_SMOD_PARENT=NULL WHERE I_SMOD_PARENT=#I_SMOD");
		query.setSessionName("work-session");
		// Binds the #I_SMOD marker; with the positional args list, deleting sub-model 12 clears
		// I_SMOD_PARENT on every row where it equals 12.
		query.addArgument("I_SMOD");
		List args = new ArrayList();
	    args.add(((OdiSubModel)pDescriptorevent.getObject()).getSubModelId());
	    pDescriptorevent.getSession().executeQuery(query,args);
    }
}
