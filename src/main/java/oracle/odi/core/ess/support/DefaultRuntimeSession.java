/*
 * Binds one RuntimeServiceHandle to a RuntimeService and forwards request work through it:
 * submitting, cancelling, deleting, reading details, updating a parameter and querying by job
 * definition. Both submitRequest overloads call the same service method with fixed values for the
 * second and fifth arguments. The shorter overload passes no request parameters. commit and
 * release both close the shared handle, differing only in their flag.
 */
package oracle.odi.core.ess.support;

import java.util.Calendar;
import java.util.Enumeration;

import oracle.as.scheduler.Filter;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestDetail;
import oracle.as.scheduler.RequestParameters;
import oracle.as.scheduler.RuntimeService;
import oracle.as.scheduler.RuntimeServiceHandle;
import oracle.as.scheduler.SchedulerException;
import oracle.odi.core.ess.IRuntimeSession;

import org.springframework.util.Assert;

/**
 * Default implementation of a IRuntimeSession
 * 
 * @see IRuntimeSession
 *
 */
public class DefaultRuntimeSession implements IRuntimeSession {

  private RuntimeService mRuntimeService;
  /**
   * Handle used by every forwarded call; commit or release closes it.
   */
  private RuntimeServiceHandle mRuntimeServiceHandle;
  
  public DefaultRuntimeSession (RuntimeService pRuntimeService, RuntimeServiceHandle pRuntimeServiceHandle) {
    
    // Spring's Assert.notNull throws IllegalArgumentException here when either argument is null.
    Assert.notNull(pRuntimeService, "RuntimeService cannot be null.");
    Assert.notNull(pRuntimeServiceHandle, "RuntimeServiceHandle cannot be null.");
    
    mRuntimeService = pRuntimeService;
    mRuntimeServiceHandle = pRuntimeServiceHandle;
  }
  
  @Override
  public void cancelRequest(long pRequestId) throws SchedulerException {
    mRuntimeService.cancelRequest(mRuntimeServiceHandle, pRequestId);
  }

  @Override
  public void deleteRequest(long pRequestId) throws SchedulerException {
    mRuntimeService.deleteRequest(mRuntimeServiceHandle, pRequestId);    
  }

  @Override
  public long submitRequest(MetadataObjectId pJobId, MetadataObjectId pScheduleId, Calendar pStart, Calendar pEnd,
      RequestParameters pParameters) throws SchedulerException {
   
    return mRuntimeService.submitRequest(mRuntimeServiceHandle, "", pJobId, pScheduleId, null, 
        pStart, pEnd, pParameters);
  }

  // Closes the handle, keeping the changes
  @Override
  public void commit() throws SchedulerException {
    mRuntimeService.close(mRuntimeServiceHandle, false);
  }
  
  // Closes the handle, discarding the changes
  @Override
  public void release() throws SchedulerException {
    mRuntimeService.close(mRuntimeServiceHandle, true);
  }
  
  @Override
  public long submitRequest(MetadataObjectId pJobId, MetadataObjectId pScheduleId, Calendar pStart,
      Calendar pEnd) throws SchedulerException {
   
    // The cast tells the compiler which parameter type the null argument stands for, so the call
    // binds to the same method signature as the overload above.
    return mRuntimeService.submitRequest(mRuntimeServiceHandle, "", pJobId, pScheduleId, null, 
        pStart, pEnd, (RequestParameters) null);
  }

  @Override
  public RequestDetail getRequestDetail(long pRequestId) throws SchedulerException {
    return mRuntimeService.getRequestDetail(mRuntimeServiceHandle, pRequestId);
  }
  
  @Override
  public void setParameter(long pRequestId, String pParameterName, Object pParameter) throws SchedulerException {
    mRuntimeService.updateRequestParameter(mRuntimeServiceHandle, pRequestId, pParameterName, pParameter);
  }
  
  @Override
  public Enumeration<Long> queryRequestsByJobDefinitionId(MetadataObjectId pJobId) throws SchedulerException {
   // Builds an equality filter on the DEFINITION field, matched against the id's string form; a
   // null pJobId fails here with NullPointerException before the service is reached.
   final Filter lFilter = new Filter(RuntimeService.QueryField.DEFINITION.fieldName(), Filter.Comparator.EQUALS, pJobId.toString());
   
   // No order-by field is given, and the final false is passed as the ascending flag; the result
   // is an enumeration of request ids.
   return mRuntimeService.queryRequests(mRuntimeServiceHandle, lFilter, null, false);
  }
}
