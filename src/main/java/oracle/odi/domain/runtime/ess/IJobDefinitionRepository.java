/*
 * Looks up, removes and creates the scheduler job definitions. A job definition runs either a
 * scenario, by name and version, or a load plan, by name, with startup variables. A name already
 * in use is reported with DuplicateJobDefinitionException.
 */
package oracle.odi.domain.runtime.ess;

import oracle.as.scheduler.JobDefinition;
import oracle.odi.domain.runtime.startup.StartupParameters;

/**
 * The job definitions of the enterprise scheduler that start ODI scenarios and load plans.
 */
public interface IJobDefinitionRepository {

  JobDefinition getJobDefinitionForName(String pJobName) throws JobDefinitionNotFoundException;

  void removeJobDefinition(JobDefinition pJobDefinition);

  JobDefinition createNewJobDefinition(String pJobName, String pScenarioName, String pScenarioVersion,
      StartupParameters pVariables) throws DuplicateJobDefinitionException;

  /**
   * Extends the short form with the log level, logical agent, context, run-as id, async flag and
   * credential map key.
   */
  JobDefinition createNewJobDefinition(String pJobName, String pScenarioName, String pScenarioVersion,
      StartupParameters pVariables, Integer pLogLevel, String pLogicalAgentName, String pContextCode, String pRunAsId,
      boolean pIsAsync, String pCredMapKey) throws DuplicateJobDefinitionException;

  /**
   * Takes a load plan name in place of a scenario name and version, and has no async flag.
   */
  JobDefinition createNewJobDefinitionLoadPlan(String pJobName, String pLoadPlanName, StartupParameters pVariables,
      Integer pLogLevel, String pLogicalAgentName, String pContextCode, String pRunAsId, String pCredMapKey)
      throws DuplicateJobDefinitionException;
}
