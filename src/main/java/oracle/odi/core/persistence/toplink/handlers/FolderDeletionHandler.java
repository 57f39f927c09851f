package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiFolder;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * TopLink event handler that, before a folder is deleted, clears the parent folder
 * reference of all its sub folders in SNP_FOLDER.
 *
 */
public class FolderDeletionHandler extends DescriptorEventAdapter {

    /**
     * Constructor.
     */
    public FolderDeletionHandler() {
    }

    /**
     * Event fired by Top Link when the folder of <code>pDescriptorevent</code> is about to be deleted.
     *
     * @param pDescriptorevent The event carrying the folder being deleted.
     */
    public void preDelete(DescriptorEvent pDescriptorevent) {
        // Before the folder row goes, every sub folder that points to it as its parent gets a NULL
        // parent. This way no SNP_FOLDER row keeps a reference to the removed folder id. The
        // #I_FOLDER marker is bound by name to the argument declared below.
        DataModifyQuery query = new DataModifyQuery("UPDATE SNP_FOLDER SET PAR_I_FOLDER=NULL WHERE PAR_I_FOLDER=#I_FOLDER");
        // The statement is routed to the session named "work-session". That name must match a
        // session the event's session can route to, or the query cannot run.
        query.setSessionName("work-session");
        // There is one argument, and the parameter list below must supply its value at the same
        // position.
        query.addArgument("I_FOLDER");
        List params = new ArrayList();
        // This cast assumes the handler is only registered on the OdiFolder descriptor. Any other
        // entity would throw ClassCastException here.
        params.add(((OdiFolder) pDescriptorevent.getObject()).getFolderId());
        // The update runs in the event's session, inside the same pre delete step, so it takes
        // effect before the folder itself is deleted.
        pDescriptorevent.getSession().executeQuery(query, params);
    }
}
