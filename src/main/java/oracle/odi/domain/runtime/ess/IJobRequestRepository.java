/*
 * Reads, updates and removes scheduler job requests, found by their long request id or by the
 * metadata id of their job definition.
 */
package oracle.odi.domain.runtime.ess;

import java.util.Collection;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestDetail;

/**
 * The job requests submitted to the enterprise scheduler.
 */
public interface IJobRequestRepository {

  RequestDetail getJobRequestForId(long pJobRequestId) throws JobRequestNotFoundException;

  void setParameter(long pJobRequestId, String pParameterName, Object pParameter) throws JobRequestNotFoundException;

  Collection<RequestDetail> getJobRequestForJobDefinitionId(MetadataObjectId pJobId);

  /**
   * Fails with IllegalJobRequestStateException when the request's state does not allow removal.
   */
  void removeJobRequest(RequestDetail pJobRequest) throws IllegalJobRequestStateException;
}
