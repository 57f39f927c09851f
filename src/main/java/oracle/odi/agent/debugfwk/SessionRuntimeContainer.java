/*
 * Translates a debugger step command into one or more event requests that name the step, task and
 * Before- or After-Execution point where execution should next pause. The current location comes
 * from attributes of the request's execution-stage location. The session's step and task tree is
 * queried through a weakly held navigator for children, successors, siblings and parents. Each
 * step kind picks its target by its own rule, and an unknown kind throws.
 */
package oracle.odi.agent.debugfwk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.debugfwk.client.api.request.IEventRequest;
import oracle.odi.debugfwk.client.api.request.IRequest;
import oracle.odi.debugfwk.client.api.request.ISessionRuntimeContainer;
import oracle.odi.debugfwk.client.api.request.IStepRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;
import oracle.odi.runtime.agent.execution.ISessionNavigator;
import oracle.odi.runtime.agent.execution.IStepNode;
import oracle.odi.runtime.agent.execution.ITaskNode;

public class SessionRuntimeContainer implements ISessionRuntimeContainer
{
  /**
   * The navigator is held weakly and fetched with get() on every lookup, so this class does not
   * keep it reachable.
   */
  WeakReference<ISessionNavigator> weakSesssionNavigator;

  public SessionRuntimeContainer(WeakReference<ISessionNavigator> weakSesssionNG)
  {
    weakSesssionNavigator = weakSesssionNG;
  }

  /**
   * Application logic to fix up the step, and provide the effective step and task number
   * based on the execution stage and requested stage.
   * @param req - contains current execution stage and requested stage
   * @return the effective requests; empty if the request is not a step request
   */
  @Override
  public List<IEventRequest> getEffectiveRequest(IRequest req)
  {
    // Stays empty for a request that is not a step request, and for a step kind whose condition on
    // the current location fails, so callers may get no requests back.
    List<IEventRequest> requests = new ArrayList<IEventRequest>();

    // 2 identifies a step request
    if(req.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_STEP){
      IStepRequest request = (IStepRequest) req;
      ILocation cLocation = request.getExecutionStageBean().getLocation();

      //Current execution location
      String cStep = cLocation.getAttributes().get("ODI-StepNo");
      String cTask = cLocation.getAttributes().get("ODI-TaskNo");
      String cLocationType = cLocation.getAttributes().get("Current-Execution-Location");
      String cTaskType = cLocation.getAttributes().get("ODI-TASK-Type");


      switch(request.getStepType()){

        case ProtocolIds.STEP_INTO:
          List<ITaskNode> tasks = null;
          try
          {
            // At a step's start with no current task, stepping in targets the step's runnable
            // child tasks. At the start of a task whose type is not "Normal-Task", it targets that
            // task's runnable children.
            if(cStep!=null && cTask==null && cLocationType.equals("Before-Execution") ){
                      tasks = weakSesssionNavigator.get().getRunnableChildren(Long.valueOf(cStep));
            }else if(cStep!=null && cTask!=null && !cTaskType.equals("Normal-Task") && cLocationType.equals("Before-Execution") ){
                      tasks = weakSesssionNavigator.get().getRunnableChildren(Long.valueOf(cStep), Long.valueOf(cTask));
            }
          }
          catch(Exception e)
          {
            AgentDebuggerLogger.log(Level.FINE,"Server:error during processing step request "+request.toString()+e.getMessage());
            throw new RuntimeException(e);
          }


          // Each child gets its own copy of the request, pausing before that child. For example,
          // step "5" with children 10 and 11 yields (5, 10, Before-Execution) and (5, 11,
          // Before-Execution).
          if(tasks!=null && tasks.size()>0){
                       for(ITaskNode task : tasks){
                         IStepRequest cloneReq = request.copy();

                         cloneReq.setEffectiveStepNo_1(cStep);
                         cloneReq.setEffectiveTaskNo(Long.toString(task.getId()));
                         cloneReq.setEffectiveLocationType("Before-Execution");
                         requests.add(cloneReq);
                       }
          }else{
           request.setEffectiveStepNo_1(cStep);
           request.setEffectiveTaskNo(cTask);
           request.setEffectiveLocationType("After-Execution");
           requests.add(request);
          }
          break;
        case ProtocolIds.STEP_TO_END_THIS_STEP:
          // A null task number makes the target the end of the whole current step.
          if(cStep!=null){
            request.setEffectiveStepNo_1(cStep);
            request.setEffectiveTaskNo(null);
            request.setEffectiveLocationType("After-Execution");
            requests.add(request);
          }
          break;
        case ProtocolIds.STEP_TO_END_THIS_TASK:
          // Applies only at the start of a task; from any other location no request is produced.
          if(cStep!=null && cTask!=null && cLocationType.equals("Before-Execution") ){
            request.setEffectiveStepNo_1(cStep);
            request.setEffectiveTaskNo(cTask);
            request.setEffectiveLocationType("After-Execution");
            requests.add(request);
          }
          break;
        case ProtocolIds.STEP_TO_BEGIN_NEXT_STEP:
          if(cStep!=null){
                     List<IStepNode> steps = weakSesssionNavigator.get().getSuccessors(Long.valueOf(cStep));
                     // Without successors the list stays empty. A second target is set only when
                     // there are exactly two successors, so successors 7 and 8 give steps 7 and 8,
                     // while with three or more only the first is used.
                     if(steps!=null && steps.size()>0){
                       request.setEffectiveStepNo_1(Long.toString(steps.get(0).getId())); // next 1st step Id
                       if(steps.size()==2){
                         request.setEffectiveStepNo_2(Long.toString(steps.get(1).getId())); // next 2nd step Id
                       }
                       request.setEffectiveTaskNo(null);
                       request.setEffectiveLocationType("Before-Execution");
                       requests.add(request);
                     }
          }
          break;
        case ProtocolIds.STEP_TO_BEGIN_NEXT_TASK:
          if(cStep!=null && cTask!=null){
                     ITaskNode task = weakSesssionNavigator.get().getNextSibling(Long.valueOf(cStep), Long.valueOf(cTask));
                     // If there is a next sibling, execution pauses before it. Otherwise it pauses
                     // after the parent task, or after the whole step when the task has no parent.
                     if(task!=null){
                       request.setEffectiveStepNo_1(cStep);
                       request.setEffectiveTaskNo(Long.toString(task.getId())); // next sibling Id
                       request.setEffectiveLocationType("Before-Execution");
                       requests.add(request);
                     }else{
                      task = weakSesssionNavigator.get().getParentTask(Long.valueOf(cStep), Long.valueOf(cTask));
                      request.setEffectiveStepNo_1(cStep);

                      if(task!=null){
                          request.setEffectiveTaskNo(Long.toString(task.getId()));
                      }else{ // there is no parent task
                          request.setEffectiveTaskNo(null);
                      }
                      request.setEffectiveLocationType("After-Execution");
                      requests.add(request);
                     }
          }
          break;
        // Any step kind not handled above is rejected with an unchecked exception.
        default:
          throw new RuntimeException("Invalid step option : "+request.getStepType());
      }
    }
    return requests;
  }
}
