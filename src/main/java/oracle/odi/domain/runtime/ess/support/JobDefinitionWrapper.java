package oracle.odi.domain.runtime.ess.support;

import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.ParameterList;
import oracle.odi.domain.runtime.startup.StartupParameters;
import oracle.odi.domain.runtime.startup.StartupParametersBuilder;
import oracle.odi.domain.util.Assert;

/**
 * Wrapper class use to simplify usage of the job definition.
 *
 * @see EssUtils
 */
public class JobDefinitionWrapper {
  /**
   * The JobDefinition.
   */
  private JobDefinition mJobDefinition;

  /**
   * Create wrapper for JobDefinition with specified job name and type id.
   *
   * @param pJobName job name
   * @param pOdiJobTypeId job type id
   */
  public JobDefinitionWrapper(String pJobName, MetadataObjectId pOdiJobTypeId) {
    // Both arguments are checked before anything is built, so a failed assertion leaves no
    // half-made definition.
    Assert.hasText(pJobName, "pJobName");
    Assert.notNull(pOdiJobTypeId, "pJobType");
    // A fresh parameter list is attached before init(), because init() writes its defaults into
    // this list.
    mJobDefinition = new JobDefinition(pJobName, pOdiJobTypeId);
    mJobDefinition.setParameters(new ParameterList());
    // Seeds every parameter that the setters below expect to exist. Definitions wrapped through
    // the other constructor get none of these defaults.
    init();
  }

  /**
   * Create wrapper for JobDefinition.
   *
   * @param pJobDefinition job definition
   */
  public JobDefinitionWrapper(JobDefinition pJobDefinition) {
    // The definition is wrapped as given. It is not checked for null and no defaults are added.
    mJobDefinition = pJobDefinition;
  }

  /**
   * Set scenario name.
   *
   * @param pScenarioName scenario name
   */
  public void setScenarioName(final String pScenarioName) {
    Assert.hasText(pScenarioName, "pScenarioName");
    EssUtils.setParameterValue("scenario.name", pScenarioName, true, mJobDefinition);
  }

  /**
   * Set load plan name.
   *
   * @param pLoadPlanName load plan name
   */
  public void setLoadPlanName(final String pLoadPlanName) {
    Assert.hasText(pLoadPlanName, "pLoadPlanName");
    EssUtils.setParameterValue("loadplan.name", pLoadPlanName, true, mJobDefinition);
  }

  /**
   * Set scheduler name.
   *
   * @param pSchedulerName scheduler name
   */
  public void setSchedulerName(final String pSchedulerName) {
    EssUtils.setParameterValue("execution.scheduler.name", pSchedulerName, true, mJobDefinition);
  }

  /**
   * Set the id to use to run the job.
   *
   * @param pRunAsId The id to use to run the job.
   */
  public void setRunAsId(final String pRunAsId) {
    EssUtils.setParameterValue("SYS_runasApplicationID", pRunAsId, true, mJobDefinition);
  }

  /**
   * Set the name of the credential map to use when the job runs.
   *
   * @param pCredentialMapKey credential map key
   */
  public void setCredentialMapKey(final String pCredentialMapKey) {
    EssUtils.setParameterValue("execution.credmap.key", pCredentialMapKey, true, mJobDefinition);
  }

  /**
   * Set scenario version.
   *
   * @param pScenarioVersion scenario version
   */
  public void setScenarioVersion(final String pScenarioVersion) {
    Assert.hasText(pScenarioVersion, "pScenarioVersion");
    EssUtils.setParameterValue("scenario.version", pScenarioVersion, true, mJobDefinition);
  }

  /**
   * Get ESS job definition.
   *
   * @return job definition
   */
  public JobDefinition getJobDefinition() {
    return mJobDefinition;
  }

  /**
   * Get logical agent name.
   *
   * @return logical agent name
   */
  public String getLogicalAgentName() {
    return EssUtils.getParameterValueAsString("agent.name", mJobDefinition);
  }

  /**
   * Get agent URL.
   *
   * @return agent URL
   */
  public String getAgentUrl() {
    return EssUtils.getParameterValueAsString("agent.url", mJobDefinition);
  }

  /**
   * Get scenario name.
   *
   * @return scenario name
   */
  public String getScenarioName() {
    return EssUtils.getParameterValueAsString("scenario.name", mJobDefinition);
  }

  /**
   * Get scenario version.
   *
   * @return scenario version
   */
  public String getScenarioVersion() {
    return EssUtils.getParameterValueAsString("scenario.version", mJobDefinition);
  }

  /**
   * Get load plan name.
   *
   * @return load plan name
   */
  public String getLoadPlanName() {
    return EssUtils.getParameterValueAsString("loadplan.name", mJobDefinition);
  }

  /**
   * Get context code.
   *
   * @return context code
   */
  public String getContextCode() {
    return EssUtils.getParameterValueAsString("execution.context", mJobDefinition);
  }

  /**
   * Get work repository name.
   *
   * @return work repository name
   */
  public String getWorkRepositoryName() {
    return EssUtils.getParameterValueAsString("repository.work.name", mJobDefinition);
  }

  /**
   * Get the id used when the job runs.
   *
   * @return The id used when the job runs.
   */
  public String getRunAsId() {
    return EssUtils.getParameterValueAsString("SYS_runasApplicationID", mJobDefinition);
  }

  /**
   * Get the name of the credential map to use when the job runs.
   *
   * @return The name of the credential map to use when the job runs.
   */
  public String getCredentialMapKey() {
    return EssUtils.getParameterValueAsString("execution.credmap.key", mJobDefinition);
  }

  /**
   * Get scheduler name.
   *
   * @return scheduler name
   */
  public String getSchedulerName() {
    return EssUtils.getParameterValueAsString("execution.scheduler.name", mJobDefinition);
  }

  /**
   * Get execution variables.
   *
   * @return execution variables
   */
  public StartupParameters getExecutionVariables() {
    final StartupParametersBuilder builder = new StartupParametersBuilder();
    // Collects every parameter whose name falls under the execution variable prefix. If there are
    // none, the result has no entries.
    final String[] params = EssUtils.getParameterNames("execution.variable", mJobDefinition);

    for (int i = 0; i < params.length; i++) {
      // Maps the stored parameter name back to the variable name, so this is the reverse of the
      // naming done in setExecutionVariables.
      builder.setString(EssUtils.getExecutionVariableName(params[i]), EssUtils.getParameterValueAsString(params[i], mJobDefinition));
    }

    return builder.toStartupParameters();
  }

  /**
   * Set the logical agent name.
   *
   * @param pAgentName The logical agent name.
   */
  public void setLogicalAgentName(final String pAgentName) {
    EssUtils.setParameterValue("agent.name", pAgentName, false, mJobDefinition);
  }

  /**
   * Set the agent URL.
   *
   * @param pAgentUrl The agent URL.
   */
  public void setAgentUrl(final String pAgentUrl) {
    EssUtils.setParameterValue("agent.url", pAgentUrl, false, mJobDefinition);
  }

  /**
   * Set context code.
   *
   * @param pContextCode context code
   */
  public void setContextCode(final String pContextCode) {
    EssUtils.setParameterValue("execution.context", pContextCode, false, mJobDefinition);
  }

  public void setLogLevel(final Integer pLogLevel) {
    // A null level is stored as a null value instead of being skipped. A non-null level is stored
    // as text, for example 5 is stored as "5".
    EssUtils.setParameterValue("execution.logLevel", pLogLevel != null ? pLogLevel.toString() : null, false, mJobDefinition);
  }

  /**
   * Set execution variables.
   *
   * @param pExecutionVariables execution variables
   */
  public void setExecutionVariables(final StartupParameters pExecutionVariables) {
    Assert.notNull(pExecutionVariables, "pExecutionVariables");

    // Existing variables are removed first, so the new set replaces the old one instead of merging
    // with it. Variables absent from the new set do not linger.
    removeExecutionVariables();

    if (pExecutionVariables != null) {
      final String[] names = pExecutionVariables.getNames();

      for (int i = 0; i < names.length; i++) {
        // Each variable becomes its own parameter, named through EssUtils.getVariableParameterName
        // so that getExecutionVariables can find it again.
        EssUtils.setParameterValue(EssUtils.getVariableParameterName(names[i]), pExecutionVariables.getValue(names[i]), false, mJobDefinition);
      }
    }
  }

  /**
   * Set work repository name.
   *
   * @param pWorkRepName work repository name
   */
  public void setWorkRepositoryName(final String pWorkRepName) {
    EssUtils.setParameterValue("repository.work.name", pWorkRepName, false, mJobDefinition);
  }

  /**
   * Gives each per-run parameter an initial value at creation. The scheduler name starts as null
   * rather than empty.
   */
  private void init() {
    setLogicalAgentName("");
    setAgentUrl("");
    setContextCode("");
    // Level 5 is the same value RequestParametersWrapper.getLogLevel passes when the parameter is
    // absent.
    setLogLevel(5);
    setSchedulerName(null);
    setWorkRepositoryName("");

    // The master repository connection parameters start empty, so each key exists on a new
    // definition.
    EssUtils.setParameterValue("repository.master.datasource", "", false, mJobDefinition);
    EssUtils.setParameterValue("repository.master.datasource.enc", "", false, mJobDefinition);
    EssUtils.setParameterValue("repository.master.driver", "", false, mJobDefinition);
    EssUtils.setParameterValue("repository.master.url", "", false, mJobDefinition);
    EssUtils.setParameterValue("repository.master.username", "", false, mJobDefinition);
    EssUtils.setParameterValue("repository.master.password", "", false, mJobDefinition);
  }

  /**
   * Remove the master data source definition from the job definition.
   */
  @SuppressWarnings("unused")
  private void removeMasterDataSourceDefinition() {
    EssUtils.removeParameter("repository.master.datasource.enc", mJobDefinition);
    EssUtils.removeParameter("repository.master.datasource", mJobDefinition);
    EssUtils.removeParameter("repository.master.driver", mJobDefinition);
    EssUtils.removeParameter("repository.master.url", mJobDefinition);
    EssUtils.removeParameter("repository.master.username", mJobDefinition);
    EssUtils.removeParameter("repository.master.password", mJobDefinition);
  }

  /**
   * Remove all the execution variables from the job definition.
   */
  private void removeExecutionVariables() {
    EssUtils.removeParameters("execution.variable", mJobDefinition);
  }
}
