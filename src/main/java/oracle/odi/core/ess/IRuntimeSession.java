package oracle.odi.core.ess;

import java.util.Calendar;
import java.util.Enumeration;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestDetail;
import oracle.as.scheduler.RequestParameters;
import oracle.as.scheduler.SchedulerException;

/**
 * An <code>IRuntimeSession</code> is the interface through which applications submit,
 * query and manage job requests.
 */
public interface IRuntimeSession
{
   /**
     * Indicate to the runtime session that this session will no longer be needed. 
     * Implementations can choose to release any resources involved in
     * this runtime session.
     */
    public void release() throws SchedulerException;

    /**
     * Commit unsaved changes of this session.
     */
    public void commit() throws SchedulerException;
    
    /**
     * Submits a new job request to the Job Request service.
     * 
     * @param jobDefinitionId  id of the job definition
     * @param contextId  id of the execution context to use for job execution
     * @param estimatedStartTime  estimated start time to use for job execution scheduling.
     * @param deadlineTime  absolute date/time by which the job must be completed or
     *                     the request/job will fail.
     * 
     * @return  The request id of the submitted request.
     * 
     * @see        #submitRequest(MetadataObjectId, MetadataObjectId, Calendar, Calendar, RequestParameters)
     */
    public long submitRequest(MetadataObjectId jobDefinitionId,
                                  MetadataObjectId contextId,
                                  Calendar estimatedStartTime,
                                  Calendar deadlineTime)
        throws SchedulerException;

    /**
     * Submits a new job request to the Job Request service.
     * 
     * @param jobDefinitionId  id of the job definition
     * @param contextId  id of the execution context to use for job execution
     * @param estimatedStartTime     estimated start time to use for job execution scheduling.
     * @param deadlineTime      absolute date/time by which the job must be completed or
     *                         the request/job will fail.
     * @param arguments          submission's argument overrides/clarifications
     * 
     * @return  The request id of the submitted request.
     * 
     * @see        #submitRequest(MetadataObjectId, MetadataObjectId, Calendar, Calendar)
     */
    public long submitRequest(MetadataObjectId jobDefinitionId,
                                  MetadataObjectId contextId,
                                  Calendar estimatedStartTime,
                                  Calendar deadlineTime,
                                  RequestParameters arguments)
        throws SchedulerException;
    
    /**
     * Attempt to cancel the specified job request.
     *
     * @param  requestId  identifier of a request
     */   
    public void cancelRequest(long requestId)
        throws SchedulerException;
    
    /**
     * Delete a specific job request.
     * 
     * @param  requestId  identifier of a request
     */   
    public void deleteRequest(long requestId)
        throws SchedulerException;

    /**
     * Access detail about a specific request.
     * 
     * @param  requestId  identifier of a request
     * 
     * @return  details summary about the request
     */   
    public RequestDetail getRequestDetail(long requestId)
        throws SchedulerException;

    /**
     * Update the value of a parameter of a request.
     * 
     * @param  requestId  identifier of a request
     * 
     * @param  name  name of the parameter
     * 
     * @param  value  the value of the parameter
     */   
    public void setParameter(long requestId, java.lang.String name, java.lang.Object value)
        throws SchedulerException;

    /**
     * Query all requests submitted for the specified JobDefinition.
     * 
     * @param jobDefinitionId identifier of a JobDefinition
     * 
     * @return enumeration of requests
     */   
    public Enumeration<Long> queryRequestsByJobDefinitionId(MetadataObjectId jobDefinitionId)
        throws SchedulerException;

}
