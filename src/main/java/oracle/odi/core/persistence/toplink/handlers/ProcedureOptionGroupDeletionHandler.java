/*
 * Before a ProcedureOptionGroup is deleted, sets I_USER_EXIT_GROUP to NULL on each SNP_USER_EXIT
 * row that pointed at the group. The options themselves stay in place.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.ProcedureOptionGroup;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class ProcedureOptionGroupDeletionHandler extends DescriptorEventAdapter {
   
  public ProcedureOptionGroupDeletionHandler() {
    super();
  }

  public void preDelete(DescriptorEvent pDescriptorevent) {
    
    ProcedureOptionGroup procedureOptionGroup = (ProcedureOptionGroup)pDescriptorevent.getObject();
    
    // Only rows of this group match, so options belonging to other groups or to no group are
    // untouched.
    DataModifyQuery query = new DataModifyQuery("UPDATE SNP_USER_EXIT SET I_USER_EXIT_GROUP=NULL WHERE I_USER_EXIT_GROUP=#I_USER_EXIT_GROUP");
    query.setSessionName("work-session");
    query.addArgument("I_USER_EXIT_GROUP");
    List args = new ArrayList();
    // The group id fills #I_USER_EXIT_GROUP; the args list order must follow the addArgument
    // calls, of which there is one here.
    args.add(procedureOptionGroup.getProcedureOptionGroupId());
    pDescriptorevent.getSession().executeQuery(query, args);
    
  }
  

}
