/*
 * Before an OdiProcedure is deleted, sets I_BASE_COMP_KM to NULL on every SNP_TRT row that refers
 * to it. It does so with one parameterised update on the work session.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiProcedure;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class ProcedureDeletionHandler extends DescriptorEventAdapter {
   
  public ProcedureDeletionHandler() {
    super();
  }

  public void preDelete(DescriptorEvent pDescriptorevent) {
    
    // Rows whose I_BASE_COMP_KM points at another procedure or is already null are left unchanged.
    DataModifyQuery query = new DataModifyQuery("UPDATE SNP_TRT SET I_BASE_COMP_KM=NULL WHERE I_BASE_COMP_KM=#I_TRT");
    query.setSessionName("work-session");
    query.addArgument("I_TRT");
    List args = new ArrayList();
    // The procedure id is the sole argument, bound to #I_TRT by the name declared with
    // addArgument.
    args.add(((OdiProcedure)pDescriptorevent.getObject()).getProcedureId());
    pDescriptorevent.getSession().executeQuery(query, args);
    
  }
  

}
