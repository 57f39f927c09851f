package oracle.odi.domain.runtime.ess.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.JobType;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.ParameterList;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.ess.EssMetadataTemplate;
import oracle.odi.core.ess.IMetadataSessionFactory;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.runtime.ess.DuplicateJobDefinitionException;
import oracle.odi.domain.runtime.ess.IJobDefinitionRepository;
import oracle.odi.domain.runtime.ess.JobDefinitionNotFoundException;
import oracle.odi.domain.runtime.ess.resources.Messages;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.startup.StartupParameters;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalAgentFinder;
import oracle.odi.domain.util.Assert;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * Implementation of {@link IJobDefinitionRepository} interface using the ESS Scheduler
 * 
 * 
 * @see IJobDefinitionRepository
 * @see oracle.odi.domain.runtime.scenario.OdiScenario
 * @see oracle.odi.domain.runtime.loadplan.OdiLoadPlan

 * 
 */
public final class JobDefinitionRepositoryImpl implements 
IJobDefinitionRepository  {

  private EssMetadataTemplate mEssMetadataTemplate;
  private WorkRepository mWorkRepository;
  private IOdiEntityManager mEntityManager;
  private String m_schedulerName = null;
  private boolean m_hasAsyncJndiName = true;

  /**
   * Creates the repository for the given ODI instance and enterprise scheduler.
   * @param pOdiInstance the ODI instance providing the entity manager and work repository
   * @param pEnterpriseScheduler the enterprise scheduler used for ESS metadata operations
   */
  public JobDefinitionRepositoryImpl(OdiInstance pOdiInstance, OdiEnterpriseScheduler pEnterpriseScheduler)
  {
    setSchedulerName(pEnterpriseScheduler.getName());
    // Only whether an async JNDI name exists is kept; doCreateJobDefinition uses it to reject
    // async jobs.
    setHasAsyncJndiName(pEnterpriseScheduler.getAsyncJndiName() != null);
    setEntityManager(pOdiInstance.getTransactionalEntityManager());
    // The enterprise scheduler serves as the metadata session factory, so every ESS call in this
    // class goes through a template built on it.
    setMetadataSessionFactory(pEnterpriseScheduler);
    setWorkRepository(pOdiInstance.getWorkRepository());
  }


  /**
   * Adds the given job definition to the ESS metadata store.
   * @param pJobDefinition the job definition to add
   * @throws DuplicateJobDefinitionException if a job definition with the same name already exists
   */
  protected void addJobDefinition(JobDefinition pJobDefinition) 
  throws DuplicateJobDefinitionException {
    Assert.notNull(pJobDefinition, "pJobDefinition"); //$NON-NLS-1$
    try {
      this.mEssMetadataTemplate.addJobDefinition(pJobDefinition, "oracle/odi/ext"); //$NON-NLS-1$
    } catch (DataIntegrityViolationException e) {
      throw new DuplicateJobDefinitionException(pJobDefinition.getName(), e);
    }
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#getJobDefinitionForId(oracle.as.scheduler.MetadataObjectId)
   */
  public JobDefinition getJobDefinitionForId(MetadataObjectId pJobId)
  throws JobDefinitionNotFoundException {
    Assert.notNull(pJobId, "pJobId"); //$NON-NLS-1$
    try {
      // Lookup by id passes true and lookup by name passes false as the second argument to
      // getJobDefinition, so the two lookups are not interchangeable.
      return this.mEssMetadataTemplate.getJobDefinition(pJobId, true);
    } catch (DataRetrievalFailureException e) {
      throw new JobDefinitionNotFoundException(e,
          Messages.ERR_ESS_UNABLE_TO_FIND_JOB_FOR_ID, pJobId);
    }
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#getJobDefinitionForName(java.lang.String)
   */
  public JobDefinition getJobDefinitionForName(String pJobName)
  throws JobDefinitionNotFoundException {
    Assert.hasText(pJobName, "pJobName"); //$NON-NLS-1$
    try {
      // Names are resolved under the fixed package "oracle/odi/ext", the same package that
      // addJobDefinition and addJobType write to, so definitions stored elsewhere are not found.
      MetadataObjectId jobDefId = MetadataObjectId
      .createMetadataObjectId(MetadataObjectId.MetadataObjectType.JOB_DEFINITION,
          "oracle/odi/ext", pJobName); //$NON-NLS-1$
      JobDefinition job = this.mEssMetadataTemplate.getJobDefinition(jobDefId,
          false);
      return job;
    } catch (DataRetrievalFailureException e) {
      throw new JobDefinitionNotFoundException(e,
          Messages.ERR_ESS_UNABLE_TO_FIND_JOB_WITH_NAME, pJobName);
    }
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#getJobDefinitionsForScenarioNameAndVersion(java.lang.String, java.lang.String)
   */
  public Collection<JobDefinition> getJobDefinitionsForScenarioNameAndVersion(
      String pName, String pVersion) {
    Assert.hasText(pName, "pName"); //$NON-NLS-1$
    Assert.hasText(pVersion, "pVersion"); //$NON-NLS-1$

    // The match is done in memory over every ODI job definition, loaded with content, so the cost
    // grows with the total number of ODI jobs in ESS, not with the number of matches.
    Collection<JobDefinition> allJobDefs = getAllJobDefinitions();
    Collection<JobDefinition> jobDefinitions = new ArrayList<JobDefinition>();
    Iterator<JobDefinition> iter = allJobDefs.iterator();
    while (iter.hasNext()) {
      JobDefinition jobDef = iter.next();
      // Each job definition's parameter value is called with equals directly, so a definition from
      // the ODI filter that lacks "scenario.name" or "scenario.version" would depend on what
      // EssUtils returns for it.
      if ( EssUtils.getParameterValueAsString("scenario.name", jobDef).equals(pName) //$NON-NLS-1$
          &&
          EssUtils.getParameterValueAsString("scenario.version", jobDef).equals(pVersion) //$NON-NLS-1$
      )
        jobDefinitions.add(jobDef);
    }

    return jobDefinitions;
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#removeJobDefinition(oracle.as.scheduler.JobDefinition)
   */
  public void removeJobDefinition(JobDefinition pJobDefinition) {
    Assert.notNull(pJobDefinition, "pJobDefinition"); //$NON-NLS-1$

    // A definition without a metadata id is ignored instead of being passed to the delete call, so
    // removing an already removed definition is a no-op.
    if (pJobDefinition.getMetadataObjectId() == null) {
      // Probably already removed from the repository
      return;
    }

    this.mEssMetadataTemplate.deleteJobDefinition(pJobDefinition
        .getMetadataObjectId());
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#updateJobDefinition(oracle.as.scheduler.JobDefinition)
   */
  public void updateJobDefinition(JobDefinition pJobDefinition)
  throws JobDefinitionNotFoundException {
    Assert.notNull(pJobDefinition, "pJobDefinition"); //$NON-NLS-1$
    // An update needs the metadata id of a stored definition; a definition built by
    // doCreateJobDefinition but not yet added fails here.
    Assert.notNull(pJobDefinition.getMetadataObjectId(),
        Messages.ERR_ESS_NON_NULL_ID_IS_REQUIRED, new Object[0]);
    try {
      this.mEssMetadataTemplate.updateJobDefinition(pJobDefinition
          .getMetadataObjectId(), pJobDefinition);
    } catch (DataRetrievalFailureException e) {
      throw new JobDefinitionNotFoundException(e,
          Messages.ERR_ESS_UNABLE_TO_UPDATE_JOB);
    }
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#getAllJobDefinitions()
   */
  public Collection<JobDefinition> getAllJobDefinitions() {

    boolean includeContent = true;

    // Only definitions accepted by the ODI job definition filter are returned, fetched with their
    // content because includeContent is true.
    return this.mEssMetadataTemplate.getJobDefinitions(this.mEssMetadataTemplate.queryJobDefinitionList(
        EssUtils.getOdiJobDefinitionFilter(), null, false), includeContent);

  }

  /**
   * Sets the session factory which is used for ESS metadata operations.
   * @param pMetadataSessionFactory session factory to use
   */
  public void setMetadataSessionFactory(
      IMetadataSessionFactory pMetadataSessionFactory) {
    // Each call replaces the template, so metadata operations after it use the new factory.
    this.mEssMetadataTemplate = new EssMetadataTemplate(
        pMetadataSessionFactory);
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#getJobDefinitionForScenario(oracle.odi.domain.runtime.scenario.OdiScenario)
   */
  public Collection<JobDefinition> getJobDefinitionForScenario(
      OdiScenario pScenario) {
    return getJobDefinitionsForScenarioNameAndVersion(pScenario.getName(),
        pScenario.getVersion());
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#getJobDefinitionForLoadPlan(oracle.odi.domain.runtime.loadplan.OdiLoadPlan)
   */
  public Collection<JobDefinition> getJobDefinitionForLoadPlan(OdiLoadPlan pLoadPlan) {
    return getJobDefinitionsForLoadPlan(pLoadPlan.getName());
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#getJobDefinitionsForLoadPlan(java.lang.String)
   */
  public Collection<JobDefinition> getJobDefinitionsForLoadPlan(
      String pName) {
    Assert.hasText(pName, "pName"); //$NON-NLS-1$

    Collection<JobDefinition> allJobDefs = getAllJobDefinitions();
    Collection<JobDefinition> jobDefinitions = new ArrayList<JobDefinition>();
    Iterator<JobDefinition> iter = allJobDefs.iterator();
    while (iter.hasNext()) {
      JobDefinition jobDef = iter.next();
      // Load plan jobs are matched on the "scenario.name" parameter together with the async load
      // plan job type name; definitions with any other job type never match, even when the name
      // matches.
      if ( EssUtils.getParameterValueAsString("scenario.name", jobDef).equals(pName) //$NON-NLS-1$
          &&
          "ODI_JOB_LOADPLAN_ASYNC_TYPE".equals(jobDef.getJobType().getNamePart()) //$NON-NLS-1$
      )
        jobDefinitions.add(jobDef);
    }

    return jobDefinitions;
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinition(java.lang.String, java.lang.String, java.lang.String, oracle.odi.domain.runtime.startup.StartupParameters)
   */
  public JobDefinition createNewJobDefinition(String pJobName,
      String pScenarioName, String pScenarioVersion,
      StartupParameters pVariables) throws DuplicateJobDefinitionException {
    return createNewJobDefinition(pJobName, pScenarioName, pScenarioVersion,
        pVariables, null, null, null, null, false);
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinition(java.lang.String, oracle.odi.domain.runtime.scenario.OdiScenario, oracle.odi.domain.runtime.startup.StartupParameters)
   */
  public JobDefinition createNewJobDefinition(String pJobName,
      OdiScenario pScenario, StartupParameters pVariables)
  throws DuplicateJobDefinitionException {
    return createNewJobDefinition(pJobName, pScenario.getName(), pScenario
        .getVersion(), pVariables);
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinition(String, OdiScenario, StartupParameters, Integer, OdiLogicalAgent, OdiContext, String, boolean)
   */
  public final JobDefinition createNewJobDefinition(String pJobName,
      OdiScenario pScenario, StartupParameters pVariables, Integer pLogLevel,
      OdiLogicalAgent pAgent, OdiContext pExecutionContext, String pRunAsId, boolean pIsAsync)
  throws DuplicateJobDefinitionException {
    Assert.notNull(pScenario, "pScenario"); //$NON-NLS-1$

    // A null agent or context becomes a null name or code, so no agent lookup is done for a null
    // agent.
    return createNewJobDefinition(pJobName, pScenario.getName(), pScenario.getVersion(), pVariables, 
        pLogLevel, (pAgent != null ? pAgent.getName() : null),  (pExecutionContext != null ?  pExecutionContext.getCode() : null),
            pRunAsId, pIsAsync);
  }


  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinition(java.lang.String, java.lang.String, java.lang.String, oracle.odi.domain.runtime.startup.StartupParameters, java.lang.Integer, java.lang.String, java.lang.String, java.lang.String, boolean)
   */
  public final JobDefinition createNewJobDefinition(String pJobName,
      String pScenarioName, String pScenarioVersion,
      StartupParameters pVariables, Integer pLogLevel,
      String pLogicalAgentName, String pContextCode, String pRunAsId, boolean pIsAsync)
  throws DuplicateJobDefinitionException {

    // Passes a null credential map key; the ten-argument overload creates and adds the job.
    return createNewJobDefinition(pJobName, pScenarioName, pScenarioVersion,  pVariables,  pLogLevel,
        pLogicalAgentName,  pContextCode,  pRunAsId,  pIsAsync, null);
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinition(java.lang.String, java.lang.String, java.lang.String, oracle.odi.domain.runtime.startup.StartupParameters, java.lang.Integer, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
   */
  public final JobDefinition createNewJobDefinition(String pJobName,
      String pScenarioName, String pScenarioVersion,
      StartupParameters pVariables, Integer pLogLevel,
      String pLogicalAgentName, String pContextCode, String pRunAsId, boolean pIsAsync, 
      String pCredMapKey)
  throws DuplicateJobDefinitionException {

    // Scenario jobs are always built with the load plan flag false; creation and storage happen
    // together, so a duplicate name fails only after the job type has been resolved.
    JobDefinition job =  doCreateJobDefinition(pJobName, pScenarioName, pScenarioVersion, pVariables, pLogLevel,
        pLogicalAgentName, pContextCode, pRunAsId, pIsAsync, false, pCredMapKey);
    addJobDefinition(job);
    return job;
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinition(java.lang.String, java.lang.String, java.lang.String, oracle.odi.domain.runtime.startup.StartupParameters, java.lang.String, boolean)
   */
  public JobDefinition createNewJobDefinition(String pJobName,
      String pScenarioName, String pScenarioVersion,
      StartupParameters pVariables, String pRunAsId, boolean pIsAsync)
  throws DuplicateJobDefinitionException {
    return createNewJobDefinition(pJobName, pScenarioName, pScenarioVersion, pVariables,  
        null,  null, null, pRunAsId, pIsAsync);
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinition(String, OdiScenario, StartupParameters, String, boolean)
   */
  public JobDefinition createNewJobDefinition(String pJobName,
      OdiScenario pScenario, StartupParameters pVariables, String pRunAsId, boolean pIsAsync)
  throws DuplicateJobDefinitionException {
    return createNewJobDefinition(pJobName, pScenario, pVariables, null, null, null, pRunAsId, pIsAsync);
  }

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinitionLoadPlan(java.lang.String, java.lang.String, oracle.odi.domain.runtime.startup.StartupParameters, java.lang.Integer, java.lang.String, java.lang.String, java.lang.String)
   */
  public final JobDefinition createNewJobDefinitionLoadPlan(String pJobName,
      String pLoadPlanName, StartupParameters pVariables, Integer pLogLevel,
      String pLogicalAgentName, String pContextCode, String pRunAsId)
  throws DuplicateJobDefinitionException {  

    // Load plan jobs are always built as async with no scenario version, so they need an async
    // JNDI name on the scheduler.
    JobDefinition job = doCreateJobDefinition(pJobName, pLoadPlanName, null, pVariables, pLogLevel,
        pLogicalAgentName, pContextCode, pRunAsId, true /* isAsync */, true /* isLoadPlan */, null);
    addJobDefinition(job);

    return job;
  }  

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinitionLoadPlan(java.lang.String, java.lang.String, oracle.odi.domain.runtime.startup.StartupParameters, java.lang.Integer, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  public final JobDefinition createNewJobDefinitionLoadPlan(String pJobName,
      String pLoadPlanName, StartupParameters pVariables, Integer pLogLevel,
      String pLogicalAgentName, String pContextCode, String pRunAsId, String pCredMapKey)
  throws DuplicateJobDefinitionException {  

    JobDefinition job = doCreateJobDefinition(pJobName, pLoadPlanName, null, pVariables, pLogLevel,
        pLogicalAgentName, pContextCode, pRunAsId, true /* isAsync */, true /* isLoadPlan */, pCredMapKey);
    addJobDefinition(job);

    return job;
  }  

  /**
   * 
   * @see oracle.odi.domain.runtime.ess.IJobDefinitionRepository#createNewJobDefinitionLoadPlan(String, OdiLoadPlan, StartupParameters, Integer, OdiLogicalAgent, OdiContext, String)
   */  
  public final JobDefinition createNewJobDefinitionLoadPlan(String pJobName,
      OdiLoadPlan pLoadPlan, StartupParameters pVariables, Integer pLogLevel,
      OdiLogicalAgent pLogicalAgent, OdiContext pExecutionContext, String pRunAsId)
  throws DuplicateJobDefinitionException {
    // The logical agent and the context must be non-null here, unlike the scenario overload, which
    // turns null objects into null names.
    return createNewJobDefinitionLoadPlan(pJobName, pLoadPlan.getName(),
        pVariables, pLogLevel, pLogicalAgent.getName(), pExecutionContext.getCode(), pRunAsId);
  }

  /**
   * Creates a new Job Definition with given parameters.<p>
   * 
   * @param pJobName name of the new job
   * @param pScenarioOrLoadPlanName name of the scenario or loadplan to be executed by the job
   * @param pScenarioVersion scenario version, should be given for scenario based job definition
   * @param pVariables other variables which will be set in the parameters
   * @param pLogLevel specifies the log level for the execution
   * @param pLogicalAgentName the logical agent name (can be null)
   * @param pContextCode Name of the Odi Context  from which to look for the physical agent
   * @param pRunAsId The id of the user that will be used to make the call
   * @param pCredMapKey credential map key
   * @param pIsAsync specifies if the scenario should be executed asynchronously or not.
   * @param pIsLoadPlan indicates that we are dealing with a LoadPlan if true or a Scenario if false
   * 
   * @return JobDefinition
   */
  protected JobDefinition doCreateJobDefinition(String pJobName,
      String pScenarioOrLoadPlanName, String pScenarioVersion,
      StartupParameters pVariables, Integer pLogLevel,
      String pLogicalAgentName, String pContextCode, String pRunAsId,
      boolean pIsAsync, boolean pIsLoadPlan, String pCredMapKey) {
    Assert.notNull(this.mWorkRepository, "mWorkRepository"); //$NON-NLS-1$
    Assert.hasText(pJobName, "jobName"); //$NON-NLS-1$
    Assert.hasText(pScenarioOrLoadPlanName, "pScenarioOrLoadPlanName"); //$NON-NLS-1$
    Assert.notNull(pVariables, "pVariables"); //$NON-NLS-1$
    // Async jobs are refused before any metadata work when the scheduler has no async JNDI name,
    // so no job type is created or looked up for a job that cannot be built.
    if(pIsAsync && !hasAsyncJndiName())
      throw new DomainRuntimeException(Messages.ERR_ESS_ASYNC_JNDI_NAME_CANNOT_BE_NULL_FOR_ASYNC_JOB);

    // Resolving the job type may register a new type in ESS as a side effect, even if a later
    // assertion in this method fails.
    JobDefinitionWrapper jdw = new JobDefinitionWrapper(pJobName, getOrCreateOdiJobType(pIsAsync, pIsLoadPlan));

    if(pIsLoadPlan) 
      jdw.setLoadPlanName(pScenarioOrLoadPlanName);
    else
    {
      // Scenario versions are required only on the scenario branch; load plan jobs pass a null
      // version from createNewJobDefinitionLoadPlan and never read it.
      Assert.hasText(pScenarioVersion, "scenarioVersion"); //$NON-NLS-1$
      jdw.setScenarioName(pScenarioOrLoadPlanName);
      jdw.setScenarioVersion(pScenarioVersion);
    }

    jdw.setContextCode(pContextCode);

    // A null log level falls back to 5; any non-null value, including out-of-range ones, is passed
    // through unchanged.
    jdw.setLogLevel(pLogLevel != null ? pLogLevel : 5);

    jdw.setExecutionVariables(pVariables);

    jdw.setWorkRepositoryName(this.mWorkRepository.getName());

    jdw.setCredentialMapKey(pCredMapKey);

    // The run-as id is left unset when null rather than being set to null.
    if (pRunAsId != null)
      jdw.setRunAsId(pRunAsId);

    // Set the scheduler name
    jdw.setSchedulerName(getSchedulerName());

    // Look in the topology for the assigned logical agent and
    // create the representative agent for the job
    if (pLogicalAgentName != null) {
      // The agent URL comes from the physical agent that the logical agent is mapped to in the
      // given context, so a logical agent name only works with a context code that has such a
      // mapping.
      OdiPhysicalAgent agent = doGetOdiPhysicalAgent(pLogicalAgentName, pContextCode);

      // A logical agent with no physical agent for the context fails here, before the agent name
      // or URL is written to the job definition.
      Assert
      .notNull(
          agent,
          Messages.ERR_ESS_LOGICAL_AGENT_MUST_BE_MAPPED_TO_PHYSICAL_AGENT,
          new Object[] { pLogicalAgentName, pContextCode });
      jdw.setLogicalAgentName(pLogicalAgentName);
      jdw.setAgentUrl(agent.getURLString());
    }

    return jdw.getJobDefinition();
  }

  /** 
   * Gets the {@link MetadataObjectId} of the Job Type for ODI scenarios.
   * 
   * @param pIsAsync if the job is synchronous or asynchronous
   * @param pIsLoadPlan if the job is a load plan or scenario 
   * 
   * @return the Job Type
   */
  private MetadataObjectId getOdiJobTypeId(boolean pIsAsync, boolean pIsLoadPlan) {
    return this.mEssMetadataTemplate.queryJobType(EssUtils.getOdiJobTypeFilter(pIsAsync, pIsLoadPlan));
  }

  /** 
   * Gets the Job Type for ODI scenarios.
   * If the job type doesn't exist in the ESS then it will be created.
   * 
   * @param pIsAsync if the job is synchronous or asynchronous
   * @param pIsLoadPlan if the job is a load plan or scenario 
   * 
   * @return the Job Type
   */
  protected MetadataObjectId getOrCreateOdiJobType(boolean pIsAsync, boolean pIsLoadPlan) {
    // Reuses the job type already registered for this async/load-plan combination; a new type is
    // registered only when the query finds none, so repeated calls do not add duplicates.
    MetadataObjectId id = getOdiJobTypeId(pIsAsync, pIsLoadPlan);
    if (id != null) {
      return id;
    }

    // The four type names follow the two flags: load plan or scenario, then async or sync.
    // getJobDefinitionsForLoadPlan matches on the name "ODI_JOB_LOADPLAN_ASYNC_TYPE", so renaming
    // that value would hide existing load plan jobs from that lookup.
    String jobTypeName = null;
    if (pIsLoadPlan) {
      if (pIsAsync)
        jobTypeName = "ODI_JOB_LOADPLAN_ASYNC_TYPE"; //$NON-NLS-1$
      else
        jobTypeName = "ODI_JOB_LOADPLAN_TYPE"; //$NON-NLS-1$
    } else {
      if (pIsAsync)
        jobTypeName = "ODI_JOB_ASYNC_TYPE"; //$NON-NLS-1$
      else
        jobTypeName = "ODI_JOB_TYPE"; //$NON-NLS-1$
    }

    // The launcher class is chosen by the same two flags as the type name, so each of the four job
    // types is paired with exactly one launcher class.
    String jobClassName = null;
    if (pIsLoadPlan) {
      if (pIsAsync)
        jobClassName = "oracle.odi.ess.OdiLoadPlanLauncherAsync"; //$NON-NLS-1$
      else
        jobClassName = "oracle.odi.ess.OdiLoadPlanLauncher"; //$NON-NLS-1$
    } else {
      if (pIsAsync)
        jobClassName = "oracle.odi.ess.OdiScenarioLauncherAsync"; //$NON-NLS-1$
      else
        jobClassName = "oracle.odi.ess.OdiScenarioLauncher"; //$NON-NLS-1$
    }

    JobType odiJobType = new JobType(jobTypeName, JobType.ExecutionType.JAVA_TYPE);
    odiJobType.setDescription("Generic java job type for ODI job definition generated for ODI scenarios.");

    ParameterList pl = new ParameterList();
    // The class name parameter is added with the third argument true, while the execution
    // parameters below are added with false and empty values; the job type only declares them, and
    // the values are filled in per job.
    pl.add("SYS_className", jobClassName, true); //$NON-NLS-1$

    // Load plans are identified by id and run count, scenarios by session id
    if (pIsLoadPlan) {
      pl.add("execution.odi.lp.id", "", false); //$NON-NLS-1$ //$NON-NLS-2$
      pl.add("execution.odi.lp.runcount", "", false); //$NON-NLS-1$ //$NON-NLS-2$
    } else {
      pl.add("execution.odi.session.id", "", false); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // These parameters are declared for both scenario and load plan job types, unlike the id
    // parameters added above.
    pl.add("execution.odi.master.repository.id", "", false); //$NON-NLS-1$ //$NON-NLS-2$
    pl.add("execution.odi.master.repository.timestamp", "", false); //$NON-NLS-1$ //$NON-NLS-2$
    pl.add("execution.credmap.key", "", false); //$NON-NLS-1$ //$NON-NLS-2$

    odiJobType.setParameters(pl);
    this.mEssMetadataTemplate.addJobType(odiJobType, "oracle/odi/ext"); //$NON-NLS-1$
    // Queries again after adding, rather than building an id from the new JobType, so the returned
    // id is the one the metadata store itself reports through the same filter used above.
    return getOdiJobTypeId(pIsAsync, pIsLoadPlan);
  }

  /**
   * @param pAgentName the logical agent name
   * @param pContextCode the context code for finding the physical agent
   * @return the OdiPhysicalAgent
   */
  protected OdiPhysicalAgent doGetOdiPhysicalAgent(String pAgentName, String pContextCode) {
    OdiLogicalAgent logicalAgent = ((IOdiLogicalAgentFinder) this.mEntityManager.getFinder(OdiLogicalAgent.class))
    .findByName(pAgentName);
    // An unknown logical agent name fails with its own message before the context is looked up.
    Assert.notNull(logicalAgent, Messages.ERR_ESS_UNABLE_TO_FIND_LOGICAL_AGENT, new Object[] { pAgentName });
    OdiContext context = ((IOdiContextFinder) this.mEntityManager.getFinder(OdiContext.class))
    .findByCode(pContextCode);
    // A context code that is not found fails with the message key used for update failures, with
    // the context code as its argument.
    Assert.notNull(context, Messages.ERR_ESS_UNABLE_TO_UPDATE_JOB, new Object[] { pContextCode });
    return logicalAgent.getPhysicalAgent(context);
  }

  /**
   * Set the entity manager used for topology operations.
   * @param pEntityManager the IOdiEntityManager
   */
  public void setEntityManager(IOdiEntityManager pEntityManager) {
    this.mEntityManager = pEntityManager;
  }

  /**
   * Sets the work repository whose name is set on created job definitions.
   * @param pWorkRepository the work repository object to use.
   */
  public void setWorkRepository(WorkRepository pWorkRepository) {
    this.mWorkRepository = pWorkRepository;
  }

  /**
   * Sets the scheduler name of this JobDefinitionManager. <p>
   * 
   * All job definitions created with this manager, will have this scheduler name set as well.
   * 
   * @param pSchedulerName scheduler name
   */
  public void setSchedulerName(String pSchedulerName) {
    m_schedulerName = pSchedulerName;
  }

  /**
   * Returns the scheduler name, which is used during job definition creation.
   * 
   * @return the scheduler name for this manager
   */
  public String getSchedulerName() {
    return m_schedulerName;
  }  

  /**
   * Sets whether the enterprise scheduler has an asynchronous JNDI name.
   * @param hasAsyncJndiName true if an asynchronous JNDI name is set
   */
  public void setHasAsyncJndiName(boolean hasAsyncJndiName) {
    m_hasAsyncJndiName = hasAsyncJndiName;
  }

  /**
   * Whether the enterprise scheduler has an asynchronous JNDI name.
   * @return true if the enterprise scheduler has an asynchronous JNDI name
   */
  public boolean hasAsyncJndiName() {
    return m_hasAsyncJndiName;
  }
}
