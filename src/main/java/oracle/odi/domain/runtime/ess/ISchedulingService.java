/*
 * Submits a job definition to run on a schedule between a start and an end time, giving a long
 * request id. A request can then be cancelled by that id, with an option to delete it as well.
 */
package oracle.odi.domain.runtime.ess;

import java.util.Calendar;

import oracle.as.scheduler.MetadataObjectId;
import oracle.odi.domain.runtime.startup.StartupParameters;

/**
 * Submits and cancels job requests in the enterprise scheduler.
 */
public interface ISchedulingService {

  void cancelJobRequest(long pRequestId, boolean pDeleteRequest) throws JobRequestCancellationException;

  long submitJobRequest(MetadataObjectId pJobDefinitionId, MetadataObjectId pScheduleId, Calendar pStart, Calendar pEnd)
      throws JobRequestSubmissionException;

  /**
   * Also passes the logical agent, context, work repository, log level and startup variables. In
   * this form the log level is a String.
   */
  long submitJobRequest(MetadataObjectId pJobDefinitionId, MetadataObjectId pScheduleId, Calendar pStart, Calendar pEnd,
      String pLogicalAgentName, String pContextCode, String pWorkRepositoryName, String pLogLevel,
      StartupParameters pVariables) throws JobRequestSubmissionException;
}
