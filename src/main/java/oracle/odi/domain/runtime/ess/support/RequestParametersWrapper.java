package oracle.odi.domain.runtime.ess.support;

import oracle.as.scheduler.RequestParameters;
import oracle.odi.domain.runtime.startup.StartupParameters;
import oracle.odi.domain.runtime.startup.StartupParametersBuilder;
import oracle.odi.domain.util.ObfuscatedString;

/**
 * Wrapper class use to simplify usage of the request parameters.
 *
 * @see JobDefinitionWrapper
 * @see EssUtils
 */
public class RequestParametersWrapper {

  /**
   * The RequestParameters.
   */
  private RequestParameters mRequestParameters;

  /**
   * Create wrapper for RequestParameters.
   *
   * @param pRequestParameters request parameters
   */
  public RequestParametersWrapper(RequestParameters pRequestParameters) {
    // Wraps the given parameters as they are, without a null check. All getters read from this
    // instance directly.
    mRequestParameters = pRequestParameters;
  }

  /**
   * Get logical agent name.
   *
   * @return logical agent name
   */
  public String getLogicalAgentName() {
    return EssUtils.getParameterValueAsString("agent.name", mRequestParameters);
  }

  /**
   * Get agent URL.
   *
   * @return agent URL
   */
  public String getAgentUrl() {
    return EssUtils.getParameterValueAsString("agent.url", mRequestParameters);
  }

  /**
   * Get scenario name.
   *
   * @return scenario name
   */
  public String getScenarioName() {
    return EssUtils.getParameterValueAsString("scenario.name", mRequestParameters);
  }

  /**
   * Get scenario version.
   *
   * @return scenario version
   */
  public String getScenarioVersion() {
    return EssUtils.getParameterValueAsString("scenario.version", mRequestParameters);
  }

  /**
   * Get load plan name.
   *
   * @return load plan name
   */
  public String getLoadPlanName() {
    return EssUtils.getParameterValueAsString("loadplan.name", mRequestParameters);
  }

  /**
   * Get context code.
   *
   * @return context code
   */
  public String getContextCode() {
    return EssUtils.getParameterValueAsString("execution.context", mRequestParameters);
  }

  /**
   * Get the name of the credential map to use when the job runs.
   *
   * @return The name of the credential map to use when the job runs.
   */
  public String getCredentialMapKey() {
    return EssUtils.getParameterValueAsString("execution.credmap.key", mRequestParameters);
  }

  /**
   * Get work repository name.
   *
   * @return work repository name
   */
  public String getWorkRepositoryName() {
    return EssUtils.getParameterValueAsString("repository.work.name", mRequestParameters);
  }

  /**
   * Get ODI user name.
   *
   * @return ODI user name
   */
  public String getOdiUsername() {
    return EssUtils.getParameterValueAsString("user.name", mRequestParameters);
  }

  /**
   * Get ODI user password.
   *
   * @return ODI user password
   */
  public ObfuscatedString getOdiPassword() {
    return ObfuscatedString.valueOf(EssUtils.getParameterValueAsString("user.password", mRequestParameters));
  }

  /**
   * Gets the scheduler name.
   * @return the scheduler name.
   */
  public String getSchedulerName() {
      return EssUtils.getParameterValueAsString("execution.scheduler.name", mRequestParameters);
  }

  /**
   * Get execution variables.
   *
   * @return execution variables
   */
  public StartupParameters getExecutionVariables() {
    final StartupParametersBuilder builder = new StartupParametersBuilder();
    // Uses the same execution variable prefix that JobDefinitionWrapper writes with, so variables
    // set on the definition are read back here.
    final String[] params = EssUtils.getParameterNames("execution.variable", mRequestParameters);

    for (int i = 0; i < params.length; i++) {
      // Each value is cast to String. A parameter stored under this prefix with a value of another
      // type fails with ClassCastException.
      builder.setString(EssUtils.getExecutionVariableName(params[i]), (String) mRequestParameters.getValue(params[i]));
    }

    return builder.toStartupParameters();
  }

  /**
   * Gets the log level.
   *
   * @return the log level.
   */
  public Integer getLogLevel() {
    // Passes 5, the same level JobDefinitionWrapper seeds at creation.
    return EssUtils.getParameterValueAsInt("execution.logLevel", mRequestParameters, 5);
  }
}
