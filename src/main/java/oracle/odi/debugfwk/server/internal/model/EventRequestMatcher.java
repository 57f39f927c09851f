/*
 * Decides which pending client request applies to the stage a thread is at. matchingRequest scans
 * a list of one kind of request and returns the first whose location or thread fits, removing
 * step, suspend and resume requests from the caller's list so they fire once;
 * ownerBreakpointRequest separately checks a breakpoint's enabled flag, before/after setting and
 * hit count against a frame.
 */
package oracle.odi.debugfwk.server.internal.model;

import java.util.List;

import oracle.odi.debugfwk.client.api.request.IBreakpointRequest;
import oracle.odi.debugfwk.client.api.request.ICodeChangeRequest;
import oracle.odi.debugfwk.client.api.request.IEventRequest;
import oracle.odi.debugfwk.client.api.request.IResumeRequest;
import oracle.odi.debugfwk.client.api.request.IStepRequest;
import oracle.odi.debugfwk.client.api.request.ISuspendRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.state.IBreakpoint;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;

public class EventRequestMatcher {

	//TODO:: The request manager could in fact make the request matching and this should be hooked to the debug state manager
    //to procure the event that must be sent to client
	static IEventRequest matchingRequest(IExecutionThread currThread, IExecutionStage currStage, List<IEventRequest> requests, short reqType) {

		// Requests are tried in list order and the first match wins; each element is cast to the
		// interface chosen by reqType without checking its own type, so the list must hold only
		// that kind. An empty list yields null.
		for(int cnt=0; cnt < requests.size(); cnt++) {
		    IEventRequest request = requests.get(cnt);
            // TODO Test whether the bellow code covers all the supported request which has step.step and task.variable
            if (reqType==ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE) { // code change
                ICodeChangeRequest codeChRequest = (ICodeChangeRequest)request;

                ILocation cLocation = codeChRequest.getLocation();
                String cStep = cLocation.getAttributes().get("ODI-StepNo");
                String cTask = cLocation.getAttributes().get("ODI-TaskNo");
                String cLocationType = cLocation.getAttributes().get("Current-Execution-Location");

                String sStep = currStage.getLocation().getAttributes().get("ODI-StepNo");
                String sTask = currStage.getLocation().getAttributes().get("ODI-TaskNo");
                String sLocationType = currStage.getLocation().getAttributes().get("Current-Execution-Location");

                // Both step and task must be set on the request and equal the stage's, e.g.
                // request step "2", task "5" matches a stage at step "2", task "5", while a
                // request without a task never matches.
                if (cStep!=null && cStep.equals(sStep) && cTask!=null && cTask.equals(sTask)) {
                    return codeChRequest;                    
                }
            }    
            else if (reqType==ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT) { // breakpoint
                IBreakpointRequest breakpointRequest = (IBreakpointRequest) request;

                ILocation cLocation = breakpointRequest.getLocation();
                String cStep = cLocation.getAttributes().get("ODI-StepNo");
                String cTask = cLocation.getAttributes().get("ODI-TaskNo");

                String sStep = currStage.getLocation().getAttributes().get("ODI-StepNo");
                String sTask = currStage.getLocation().getAttributes().get("ODI-TaskNo");
                
                // Unlike code change, a task missing on both sides still matches, so a breakpoint
                // with no task number hits a stage with none. Breakpoint requests stay in the list
                // and can match again.
                if ((cStep!=null && cStep.equals(sStep)) && ((cTask!=null && cTask.equals(sTask)) || (cTask==null && sTask==null))) {
                    return breakpointRequest;
                }
            }
            else if (reqType == ProtocolIds.EVENT_OR_REQ_TYPE_STEP) { // step
                IStepRequest stepRequest = (IStepRequest) request;

                String sStep = currStage.getLocation().getAttributes().get("ODI-StepNo");
                String sTask = currStage.getLocation().getAttributes().get("ODI-TaskNo");
                String sLocationType = currStage.getLocation().getAttributes().get("Current-Execution-Location");
                
                // The request carries two candidate step numbers; a stage at either one counts.
                String effStep1 = stepRequest.getEffectiveStepNo_1();
                String effStep2 = stepRequest.getEffectiveStepNo_2();
                String effTask = stepRequest.getEffectiveTaskNo();
                String effLocationType = stepRequest.getEffectiveLocationType();

                
                // Besides step and task, the stage's execution location type must equal the
                // request's, so a step aimed before execution does not fire after it. The match is
                // removed by index, and returning at once avoids reading the shifted list.
                if ((sStep!=null && (sStep.equals(effStep1) || sStep.equals(effStep2 ))) && ((sTask!=null && sTask.equals(effTask) ) || (sTask==null && effTask==null)) && sLocationType.equals(effLocationType) ) {
                    // currently this matching request cleanup logic also cleans other set step requests which the client has
                    // set on this case .. we can change the code once step Req concept altered to handle this
                    requests.remove(cnt);
                    return stepRequest;
                }
            }
            else if (reqType==ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND) { // suspend
                ISuspendRequest suspendRequest = (ISuspendRequest) request;
                // Matched by thread key; consumed only if that thread is not already suspended,
                // otherwise it stays pending.
                if (suspendRequest.getThread().getThreadKey().equals(currThread.getKey())) {
                    if (!currThread.getSuspended()) {
                        requests.remove(request);
                        return suspendRequest;
                    }                    
                }
            }
            else if (reqType==ProtocolIds.REQ_TYPE_RESUME) { // resume
                IResumeRequest resumeRequest = (IResumeRequest) request;
                // Mirror of suspend: consumed only while the keyed thread is suspended.
                if (resumeRequest.getThread().getThreadKey().equals(currThread.getKey())) {
                    if (currThread.getSuspended()) {
                        requests.remove(request);
                        return resumeRequest;
                    }                    
                }                    
            }    
        }

		return null;
	}

    static boolean ownerBreakpointRequest(IExecutionStage frame, IBreakpointRequest request) {

        IBreakpoint breakpoint = request.getBreakpoint();

        // A null breakpoint never owns the frame. Otherwise it must be enabled, and stop-after
        // picks the location: false needs "Before-Execution", true needs "After-Execution"; any
        // other type matches neither.
        if ( breakpoint != null) {
            // Check if the hitCount matches in case it was set for breakpoint
            // & if YES, then return the request
            String locationType = frame.getLocation().getAttributes().get("Current-Execution-Location");
                
            // stop-after contradiction logic
            if (breakpoint.isEnabled() &&
                    (("Before-Execution".equals(locationType) && !breakpoint.isStopAfter()) ||
                                    ("After-Execution".equals(locationType) && breakpoint.isStopAfter()))
                ) {
                // A positive hit count limits the hit to that run, e.g. 3 fires only when
                // getRunNo() is 3; zero or negative fires on every run.
                if ((breakpoint.getHitCnt()>0 && breakpoint.getHitCnt()==frame.getRunNo()) ||  breakpoint.getHitCnt()<=0) {
                    return true;
                }
            }
        }
        return false;
    }

}
