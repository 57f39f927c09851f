package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.topology.OdiDataServer;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/** This class handles the integrity constraint:
 * Data servers whose parent is the deleted data server lose their parent pointer.
 *
 */
public class DataServerDeletionHandler extends DescriptorEventAdapter {
    /**
     * {@inheritDoc}
     */
    @Override
    public void preDelete(DescriptorEvent pDescriptorevent) {
        // Null the parent pointer of all data servers in SNP_CONNECT that point to this data server
        DataModifyQuery query = new DataModifyQuery(
            "UPDATE SNP_CONNECT SET PAR_I_CONNECT=NULL WHERE PAR_I_CONNECT=#I_CONNECT");
        // Data servers live in the master repository, so the update runs there.
        query.setSessionName("master-session");
        query.addArgument("I_CONNECT");
        List args = new ArrayList();
        args.add(((OdiDataServer)pDescriptorevent.getObject()).getDataServerId());
        // Child data servers keep existing with no parent, instead of being deleted or blocking
        // the delete.
        pDescriptorevent.getSession().executeQuery(query, args);        
    }    
}
