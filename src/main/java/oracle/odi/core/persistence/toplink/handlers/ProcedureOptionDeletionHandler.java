/*
 * Before a ProcedureOption is deleted, removes the SNP_UE_USED rows whose I_USER_EXIT equals the
 * option's id. It uses a single DELETE run on the work session through the event's session.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.ProcedureOption;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class ProcedureOptionDeletionHandler extends DescriptorEventAdapter {
   
  public ProcedureOptionDeletionHandler() {
    super();
  }

  public void preDelete(DescriptorEvent pDescriptorevent) {
    
    ProcedureOption procedureOption = (ProcedureOption)pDescriptorevent.getObject();
    
    // These rows are deleted outright, not nulled; if none match, the statement simply affects no
    // rows.
    DataModifyQuery query = new DataModifyQuery("DELETE FROM SNP_UE_USED WHERE I_USER_EXIT=#I_USER_EXIT");
    query.setSessionName("work-session");
    query.addArgument("I_USER_EXIT");
    List args = new ArrayList();
    // The option id is the only value in args and fills #I_USER_EXIT through the name declared
    // with addArgument.
    args.add(procedureOption.getProcedureOptionId());
    pDescriptorevent.getSession().executeQuery(query, args);
    
  }
  

}
