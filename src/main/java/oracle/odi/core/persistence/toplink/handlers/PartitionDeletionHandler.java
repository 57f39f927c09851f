/*
 * Hooks EclipseLink's preDelete for OdiPartition and issues one parameterised UPDATE through the
 * event's session. Child rows lose their parent link before the parent row itself is removed.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiPartition;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before a partition is deleted, clears I_PAR_PARTITION on the SNP_PARTITION rows whose
 * parent is this partition.
 */
public class PartitionDeletionHandler extends DescriptorEventAdapter {
   
  public PartitionDeletionHandler() {
    super();
  }

  public void preDelete(DescriptorEvent pDescriptorevent) {
    
    // #I_PARTITION is bound to the single argument declared below, so only children of the
    // partition being deleted are changed.
    DataModifyQuery query = new DataModifyQuery("UPDATE SNP_PARTITION SET I_PAR_PARTITION=NULL WHERE I_PAR_PARTITION=#I_PARTITION");
    query.setSessionName("work-session");
    query.addArgument("I_PARTITION");
    List args = new ArrayList();
    // The list holds exactly one value, matching the one addArgument call above.
    args.add(((OdiPartition)pDescriptorevent.getObject()).getPartitionId());
    pDescriptorevent.getSession().executeQuery(query, args);
    
  }
  

}
