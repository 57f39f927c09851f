/*
 * Before a load plan step is deleted, clears the parent-step and exception-step references held in
 * that step's own SNP_LP_STEP row. The row is found by load plan id and step id, and the update
 * runs on the "work-session" session.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before an LP step is deleted, the fields PAR_I_LP_STEP and I_LP_STEP_EXCEPT
 * of its row in SNP_LP_STEP are reset to NULL.
 */
public class LoadPlanElementDeletionHandler extends DescriptorEventAdapter 
{

  public void preDelete( DescriptorEvent pDescriptorevent )
  {
    
    DataModifyQuery query = new DataModifyQuery( "UPDATE SNP_LP_STEP SET PAR_I_LP_STEP=null,I_LP_STEP_EXCEPT=null WHERE I_LOAD_PLAN = #I_LOAD_PLAN " +
                          "AND I_LP_STEP = #I_LP_STEP" );
    query.setSessionName( "work-session" );
    query.addArgument("I_LOAD_PLAN");
    query.addArgument("I_LP_STEP");
    List args = new ArrayList();
    OdiLoadPlanElement lpel = (OdiLoadPlanElement)pDescriptorevent.getObject();
    // The step's security container is cast to OdiLoadPlan to get the load plan id. Arguments
    // follow the addArgument order: load plan id first, then step id.
    args.add(((OdiLoadPlan)lpel.getSecurityContainer()).getLoadPlanId());
    args.add(lpel.getStepId());
    
    pDescriptorevent.getSession().executeQuery( query, args);
  }
}
