/*
 * Keeps load plan schedule rows consistent with load plan names, using TopLink callbacks. After an
 * update that renames a load plan, matching schedule rows move to the new name; before a load plan
 * is deleted, its schedules and their variables are deleted. Schedule rows are matched by
 * SCEN_NAME with IND_JOB_TYPE 'L'. Each statement is a DataModifyQuery on the "work-session"
 * session whose named arguments are bound in the order they are added.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Keeps the load plan schedules (SNP_PLAN_AGENT) in sync when a load plan
 * is renamed or deleted.
 */
 public class LoadPlanChangeHandler extends DescriptorEventAdapter 
{
 /**
  * Session name every query in this handler is routed to through setSessionName.
  */
 protected static final String RUNTIME_SESSION_NAME = "work-session";

  public void postUpdate( DescriptorEvent descriptorevent )
  {
        ((UnitOfWork)descriptorevent.getSession()).getUnitOfWorkChangeSet();
        // The cast requires the update to happen inside a unit of work, whose backup clone holds
        // the load plan as it was before the changes being written.
        UnitOfWorkImpl uow = (UnitOfWorkImpl)descriptorevent.getSession();
        OdiLoadPlan originalLP = (OdiLoadPlan)uow.getBackupClone(descriptorevent.getSource());
        OdiLoadPlan lPWithPropertyChanged = (OdiLoadPlan)descriptorevent.getObject();
        propagateLPNameChange(descriptorevent, originalLP, lPWithPropertyChanged);
  }
   
  /**
   * Deletes the schedules, and their variables, attached to the load plan
   * with the given name.
   */
  private void deleteSchedules(String pName, AbstractSession pSession) 
  {
    // Variable rows go first because they are selected through SNP_PLAN_AGENT; deleting the
    // schedules first would leave the subquery nothing to match, and the variable rows would
    // remain.
    deleteByLPName( pName, pSession, "DELETE FROM SNP_VAR_PLAN_AGENT WHERE I_PLAN_AGENT IN (SELECT I_PLAN_AGENT FROM SNP_PLAN_AGENT WHERE IND_JOB_TYPE='L' AND SCEN_NAME=#LP_NAME)" );
    deleteByLPName( pName, pSession, "DELETE FROM SNP_PLAN_AGENT WHERE IND_JOB_TYPE='L' AND SCEN_NAME=#LP_NAME" );
  }

  /**
   * Runs the given delete statement with the load plan name bound to #LP_NAME.
   */
  private void deleteByLPName( String pLPName, AbstractSession pSession, String deleteStatement )
  {
    DataModifyQuery query = new DataModifyQuery( deleteStatement );
    query.setSessionName( RUNTIME_SESSION_NAME );
    // One named argument, bound from the one-element list.
    query.addArgument("LP_NAME");
    
    List<String> args = new ArrayList<String>(1);
    args.add(pLPName);
    
    pSession.executeQuery(query, args); 
  }

  public void preDelete(DescriptorEvent event) 
  {
   
     OdiLoadPlan lp = (OdiLoadPlan) event.getObject();
     // Schedules are matched by the name the load plan has at delete time.
     deleteSchedules( lp.getName(), event.getSession() );
  }
    
  /**
   * Update the schedules referring to the LP to the new name.
   */
  private void propagateLPNameChange( DescriptorEvent pDescriptorevent, 
                                      OdiLoadPlan pOriginalLP, 
                                      OdiLoadPlan pLPWithPropertyChanged ) 
  {
    
    // Without a previous name there is nothing to match schedules on, so no query is run.
    if (      pOriginalLP == null 
          ||  pOriginalLP.getName() == null )
      return;
    
    if (      pLPWithPropertyChanged != null 
          &&  pLPWithPropertyChanged.getName() != null
        )
    {
      // Example: renaming "LP_A" to "LP_B" binds NEW_LP_NAME to "LP_B" and OLD_LP_NAME to "LP_A",
      // so the list must follow the addArgument order. An unchanged or null new name issues no
      // query.
      if (!pOriginalLP.getName().equals(pLPWithPropertyChanged.getName())) 
      {
        DataModifyQuery query = new DataModifyQuery( "UPDATE SNP_PLAN_AGENT SET SCEN_NAME = #NEW_LP_NAME WHERE IND_JOB_TYPE = 'L' AND SCEN_NAME = #OLD_LP_NAME");
        query.setSessionName( RUNTIME_SESSION_NAME );
        query.addArgument("NEW_LP_NAME");
        query.addArgument("OLD_LP_NAME");

        List<String> args = new ArrayList<String>();
        args.add(pLPWithPropertyChanged.getName());
        args.add(pOriginalLP.getName());

        pDescriptorevent.getSession().executeQuery(query, args);
      }
    }
  }
}
