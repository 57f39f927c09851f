/*
 * Adapts job request operations to an ESS runtime template built from a runtime session factory.
 * Each operation forwards to the template and turns its data-access exceptions into this package's
 * checked exceptions. Lookup and parameter calls turn a retrieval failure into a not-found error
 * carrying the request id, and removal turns an illegal-state error into its own state exception.
 * Listing by job definition first queries the matching request ids and then loads the details for
 * them.
 */
package oracle.odi.domain.runtime.ess.support;

import java.util.Collection;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestDetail;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.ess.EssRuntimeTemplate;
import oracle.odi.core.ess.IRuntimeSessionFactory;
import oracle.odi.core.ess.IllegalRequestStateException;
import oracle.odi.domain.runtime.ess.IJobRequestRepository;
import oracle.odi.domain.runtime.ess.IllegalJobRequestStateException;
import oracle.odi.domain.runtime.ess.JobRequestNotFoundException;
import oracle.odi.domain.runtime.ess.resources.Messages;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.util.Assert;

import org.springframework.dao.DataRetrievalFailureException;

/**
 * ESS API implementation of JobRequestRepository.
 *
 */
public final class JobRequestRepositoryImpl implements IJobRequestRepository {
  /**
   * The ESS runtime template.
   */
  private EssRuntimeTemplate mEssRuntimeTemplate;

  /**
   * Create job request repository.
   *
   * @param pOdiInstance ODI instance
   * @param pEnterpriseScheduler Oracle Enterprise Scheduler repository
   */
  public JobRequestRepositoryImpl(OdiInstance pOdiInstance, OdiEnterpriseScheduler pEnterpriseScheduler) {
    // The enterprise scheduler object is handed over as the runtime session factory, so it is the
    // source of every runtime session this repository uses.
    setRuntimeSessionFactory(pEnterpriseScheduler);
  }

  /**
   * Set runtime session factory.
   *
   * @param pRuntimeSessionFactory runtime session factory
   */
  public void setRuntimeSessionFactory(IRuntimeSessionFactory pRuntimeSessionFactory) {
    // Calling this again replaces the template, so every later call goes through the new factory;
    // no other field holds session state.
    mEssRuntimeTemplate = new EssRuntimeTemplate(pRuntimeSessionFactory);
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IJobRequestRepository#getJobRequestForId(long)
   */
  @Override
  public RequestDetail getJobRequestForId(long pJobRequestId) throws JobRequestNotFoundException {
    try {
      // Only a DataRetrievalFailureException is translated below; any other runtime exception from
      // the template reaches the caller unchanged.
      return mEssRuntimeTemplate.getRequest(pJobRequestId);
    }
    catch (DataRetrievalFailureException e) {
      // The failing request id is passed as the message argument so the error names which request
      // could not be found.
      throw new JobRequestNotFoundException(e, Messages.ERR_ESS_UNABLE_TO_FIND_REQUEST_FOR_ID, pJobRequestId);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IJobRequestRepository#setParameter(long, java.lang.String, java.lang.Object)
   */
  @Override
  public void setParameter(long pJobRequestId, String pParameterName, Object pParameter) throws JobRequestNotFoundException {
    try {
      // An unknown request id surfaces as a retrieval failure and is reported the same way as in
      // the lookup above.
      mEssRuntimeTemplate.setParameter(pJobRequestId, pParameterName, pParameter);
    }
    catch (DataRetrievalFailureException e) {
      throw new JobRequestNotFoundException(e, Messages.ERR_ESS_UNABLE_TO_FIND_REQUEST_FOR_ID, pJobRequestId);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IJobRequestRepository#getJobRequestForJobDefinitionId(oracle.as.scheduler.MetadataObjectId)
   */
  @Override
  public Collection<RequestDetail> getJobRequestForJobDefinitionId(MetadataObjectId pJobId) {
    // Two round trips are made: the inner call collects the ids of requests for the job
    // definition, and the outer call fetches their details.
    return mEssRuntimeTemplate.getRequests(mEssRuntimeTemplate.queryRequestsByJobDefinitionId(pJobId));
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.IJobRequestRepository#removeJobRequest(oracle.as.scheduler.RequestDetail)
   */
  @Override
  public void removeJobRequest(RequestDetail pJobRequest) throws IllegalJobRequestStateException {
    // The check comes before the request id is read, so a null argument fails here rather than
    // with a NullPointerException.
    Assert.notNull(pJobRequest, "jobRequest");
    try {
      mEssRuntimeTemplate.deleteRequest(pJobRequest.getRequestId());
    }
    catch (IllegalRequestStateException e) {
      // A request that is in a state that forbids deletion is reported as an illegal job request
      // state, with the template's exception kept as the cause.
      throw new IllegalJobRequestStateException(e, Messages.ERR_ESS_UNABLE_TO_REMOVE_JOB_REQUEST);
    }
  }
}
