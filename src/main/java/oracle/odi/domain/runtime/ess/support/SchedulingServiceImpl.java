/*
 * Submits and cancels ESS job requests through a runtime template, building the request parameters
 * that the job will read at run time. When a logical agent name is given, the agent is resolved to
 * a physical agent for the given context through the ODI entity manager's finders. The agent's URL
 * and name are then stored as request parameters. The entity manager is present only when the
 * service was built with an ODI instance, so agent resolution fails without one. Context code,
 * work repository, log level and execution variables are added only when they are non-null, and
 * retrieval failures from the template are turned into submission or cancellation exceptions.
 */
package oracle.odi.domain.runtime.ess.support;

import java.util.Calendar;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestParameters;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.ess.EssRuntimeTemplate;
import oracle.odi.core.ess.IRuntimeSessionFactory;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.runtime.ess.ISchedulingService;
import oracle.odi.domain.runtime.ess.JobRequestCancellationException;
import oracle.odi.domain.runtime.ess.JobRequestSubmissionException;
import oracle.odi.domain.runtime.ess.resources.Messages;
import oracle.odi.domain.runtime.startup.StartupParameters;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalAgentFinder;
import oracle.odi.domain.util.Assert;

import org.springframework.dao.DataRetrievalFailureException;

/**
 * ESS API implementation of SchedulingService.
 *
 */
public class SchedulingServiceImpl implements ISchedulingService {
  /**
   * The ESS runtime template.
   */
  private EssRuntimeTemplate mEssRuntimeTemplate;

  /**
   * This stays null when no ODI instance is supplied; it is needed only for resolving logical
   * agents during submission.
   */
  private IOdiEntityManager mEntityManager = null;
  /**
   * Create scheduling service.
   *
   * @param pOdiInstance ODI instance
   * @param pRuntimeSessionFactory runtime session factory
   */
  public SchedulingServiceImpl(OdiInstance pOdiInstance, IRuntimeSessionFactory pRuntimeSessionFactory) {
    // The factory is required while the instance is optional, so a service can be built that
    // submits requests without any agent lookup.
    Assert.notNull(pRuntimeSessionFactory, "pRuntimeSessionFactory");
    mEssRuntimeTemplate = new EssRuntimeTemplate(pRuntimeSessionFactory);
    if (pOdiInstance != null) {
      mEntityManager = pOdiInstance.getTransactionalEntityManager();
    }
  }

  /**
   * Create scheduling service.
   *
   * @param pRuntimeSessionFactory runtime session factory
   */
  public SchedulingServiceImpl(IRuntimeSessionFactory pRuntimeSessionFactory) {
    // Chaining with a null instance leaves the entity manager null, so submissions from this
    // service must not name a logical agent.
    this((OdiInstance)null, pRuntimeSessionFactory);
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.ISchedulingService#cancelJobRequest(long, boolean)
   */
  @Override
  public void cancelJobRequest(long pRequestId, boolean pDeleteRequest) throws JobRequestCancellationException {
    try {
      // The cancel call runs first; if it throws, the delete is never attempted.
      mEssRuntimeTemplate.cancelRequest(pRequestId);

      if (pDeleteRequest) {
        // Deletion happens only after a cancellation that did not throw, so a request is never
        // removed while still active through this path.
        mEssRuntimeTemplate.deleteRequest(pRequestId);
      }
    }
    catch (DataRetrievalFailureException e) {
      // A retrieval failure from either call is reported as a cancellation failure naming the
      // request id.
      throw new JobRequestCancellationException(e, Messages.ERR_ESS_UNABLE_TO_FIND_REQUEST_FOR_ID, pRequestId);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.ISchedulingService#submitJobRequest(oracle.as.scheduler.MetadataObjectId,
   * oracle.as.scheduler.MetadataObjectId, java.util.Calendar, java.util.Calendar)
   */
  @Override
  public long submitJobRequest(MetadataObjectId pJobDefinitionId, MetadataObjectId pScheduleId, Calendar pStart, Calendar pEnd) throws JobRequestSubmissionException {
    // All optional arguments are null, so the request is submitted with an empty parameter set and
    // no agent resolution takes place.
    return submitJobRequest(pJobDefinitionId, pScheduleId, pStart, pEnd, null, null, null, null, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see oracle.odi.domain.runtime.ess.ISchedulingService#submitJobRequest(oracle.as.scheduler.MetadataObjectId,
   * oracle.as.scheduler.MetadataObjectId, java.util.Calendar, java.util.Calendar, java.lang.String, java.lang.String, java.lang.String,
   * java.lang.String, oracle.odi.domain.runtime.startup.StartupParameters)
   */
  @Override
  public long submitJobRequest(MetadataObjectId pJobDefinitionId, MetadataObjectId pScheduleId, Calendar pStart, Calendar pEnd, String pLogicalAgentName,
      String pContextCode, String pWorkRepositoryName, String pLogLevel, StartupParameters pVariables) throws JobRequestSubmissionException {
    // Both ids are checked before any parameter is built; the start and end calendars are passed
    // on without checks.
    Assert.notNull(pJobDefinitionId, "pJobDefinitionId");
    Assert.notNull(pScheduleId, "pScheduleId");

    try {
      final RequestParameters parameters = new RequestParameters();

      if (pLogicalAgentName != null) {
        // Resolving a physical agent needs a context, so a name without a context code is rejected
        // before any lookup. For example, agent "AG" with a null context fails here.
        if (pContextCode == null) {
          throw new JobRequestSubmissionException(Messages.ERR_ESS_CONTEXT_CODE_IS_NULL_CANNOT_LOOKUP_PHYSICAL_AGENT);
        }

        // This check fails when the service was built without an ODI instance, before the finder
        // call would reach the null entity manager.
        if (mEntityManager == null) {
          throw new JobRequestSubmissionException(Messages.ERR_ESS_SCHEDULING_SERVICE_WAS_CREATED_WITHOUT_ENTITY_MANAGER_CANNOT_LOOKUP_PHYSICAL_AGENT);
        }

        OdiPhysicalAgent agent = doGetOdiPhysicalAgent(pLogicalAgentName, pContextCode);

        // A logical agent with no physical agent in this context, or one without a URL, cannot be
        // reached, so submission stops before anything is sent.
        if (agent == null || agent.getURLString() == null) {
          throw new JobRequestSubmissionException(Messages.ERR_ESS_LOGICAL_AGENT_MUST_BE_MAPPED_TO_PHYSICAL_AGENT, pLogicalAgentName, pContextCode);
        }

        // The URL is stored next to the logical name, so the job receives both the resolved
        // endpoint and the name it came from.
        parameters.add("agent.url", agent.getURLString());
        parameters.add("agent.name", pLogicalAgentName);
      }

      // The context code is added even when no agent was named, since it has a use of its own as
      // the execution context.
      if (pContextCode != null) {
        parameters.add("execution.context", pContextCode);
      }

      if (pWorkRepositoryName != null) {
        parameters.add("repository.work.name", pWorkRepositoryName);
      }

      if (pLogLevel != null) {
        // The log level is passed through as the given string, with no parsing or range check
        // here.
        parameters.add("execution.logLevel", pLogLevel);
      }

      if (pVariables != null) {
        final String[] names = pVariables.getNames();

        for (int i = 0; i < names.length; i++) {
          // Each variable name is turned into a request parameter name by EssUtils, so the job
          // side can read them back by that naming rule.
          parameters.add(EssUtils.getVariableParameterName(names[i]), pVariables.getValue(names[i]));
        }
      }

      // The returned value is the new request id from the template.
      return mEssRuntimeTemplate.submitRequest(pJobDefinitionId, pScheduleId, pStart, pEnd, parameters);
    }
    catch (DataRetrievalFailureException e) {
      // Only retrieval failures are turned into submission errors here; the error message uses the
      // job definition id in its string form.
      throw new JobRequestSubmissionException(e, Messages.ERR_ESS_UNABLE_TO_SUBMIT_JOB, pJobDefinitionId.toString());
    }
  }

  /**
   * Returns the physical agent for the provided logical agent name and context code--for use by 
   * {@link #submitJobRequest(MetadataObjectId, MetadataObjectId, Calendar, Calendar, String, String, String, String, StartupParameters)}.
   * @param pAgentName The logical agent name
   * @param pContextCode The context code
   * @return The physical agent
   */
  protected OdiPhysicalAgent doGetOdiPhysicalAgent(String pAgentName, String pContextCode) {
    // The finders are taken from the entity manager on each call and cast to their ODI finder
    // interfaces to look up the agent by name and the context by code.
    final OdiLogicalAgent logicalAgent = ((IOdiLogicalAgentFinder)mEntityManager.getFinder(OdiLogicalAgent.class)).findByName(pAgentName);
    // If no logical agent has this name, the Assert fails with a message naming the agent.
    Assert.notNull(logicalAgent, Messages.ERR_ESS_UNABLE_TO_FIND_LOGICAL_AGENT, new Object[] { pAgentName });

    final OdiContext context = ((IOdiContextFinder)mEntityManager.getFinder(OdiContext.class)).findByCode(pContextCode);
    Assert.notNull(context, Messages.ERR_ESS_UNABLE_TO_FIND_CONTEXT, new Object[] { pContextCode });

    // The result can be null when the agent has no mapping for this context, which the caller
    // checks before using the URL.
    return logicalAgent.getPhysicalAgent(context);
  }
}
