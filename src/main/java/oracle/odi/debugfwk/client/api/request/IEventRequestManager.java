package oracle.odi.debugfwk.client.api.request;

import oracle.odi.debugfwk.client.api.IExecutionThread;
import oracle.odi.debugfwk.core.ILocation;

/**
 * Manages requests on behalf of the client; lists that it returns reflect the server state.
 */
public interface IEventRequestManager {

  /**
   * gets a unmodifiable list of the breakpoint requests on the server
   */
  public java.util.List<IBreakpointRequest> breakpointRequests();

  /**
   * Creates a new breakpoint request. The requested breakpoint is enabled upon creation.
   */
  public IBreakpointRequest createBreakpointRequest(ILocation location);  
  
  /**
   * delete all breakpoints
   */
  public void deleteBreakpoints();
 
  /**
   * Creates a new step request for the given thread with the stepping granularity passed in.
   *
   */
  public IStepRequest createStepRequest(IExecutionThread thr, int stepType)
    throws DuplicateRequestException;

  /**
   * Gets all the currently deployed step requests on the server
   */
  public java.util.List<IStepRequest> stepRequests();

  /**
   * Deletes a previously created request.
   */
  public void deleteEventRequest(IRequest request);

  /**
   * Deletes a set of previously created request objects.
   */
  public void deleteEventRequests(java.util.List<IEventRequest> requests);



}
