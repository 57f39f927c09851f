/*
 * Before a load plan exception is deleted, sets I_LP_STEP_EXCEPT to null on every step of the same
 * load plan whose exception reference equals the exception's step id, so no step still points at
 * it. The update runs on the "work-session" session.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before a load plan exception is deleted, clears the I_LP_STEP_EXCEPT
 * references to it in SNP_LP_STEP.
 */
 public class LoadPlanExceptionDeletionHandler extends DescriptorEventAdapter 
{

  public void preDelete(DescriptorEvent pDescriptorevent) 
  {
    OdiLoadPlanException lpex = (OdiLoadPlanException) pDescriptorevent.getObject();
    Number loadPlanId = lpex.getLoadPlan().getLoadPlanId();
    
    DataModifyQuery query = new DataModifyQuery( "UPDATE SNP_LP_STEP SET I_LP_STEP_EXCEPT=null WHERE I_LOAD_PLAN = #I_LOAD_PLAN AND I_LP_STEP_EXCEPT = #I_LP_STEP_EXCEPT" );
    query.setSessionName( "work-session" );
    query.addArgument("I_LOAD_PLAN");
    query.addArgument("I_LP_STEP_EXCEPT");
    
    List args = new ArrayList();
    args.add(loadPlanId);
    // Arguments are bound by position, load plan id first and then the exception's step id,
    // matching the addArgument order.
    args.add(lpex.getStepId());
    
    pDescriptorevent.getSession().executeQuery(query, args);
  }
}
