package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.dbobj.SnpSession;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiLoadplanMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.loadplan.LoadPlanProcessor;
import oracle.odi.runtime.agent.loadplan.LoadPlanTransaction;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;

import org.springframework.transaction.TransactionException;

/**
 * Utility class to manage a Load Plan during the execution
 * of a session.
 *
 */
public class LoadPlanUtils {
    /**
     * When a session has completed, this method advances the load plan
     * instance from which this session is executed.
     * @param pSession the SnpSession to process
     * @param pLoadPlanSummary the summary of the session used to retrieve proper information in the load plan.
     * @param pScheduleManager the scheduler manager
     * @param pSessInfo The current session information
     * @param pAgentName The current agent name
     * @param pOdiInstance the odi instance
     * @param pAgentCredProvider The current agent credential provider
     */
  public static void advanceLoadPlan(SnpSession pSession, String pLoadPlanSummary, AgentScheduleManager pScheduleManager, ISessionInformation pSessInfo,String pAgentName,OdiInstance pOdiInstance,
                                     IAgentCredentialProvider pAgentCredProvider) {
    // This wrapper adds nothing, so any exception from LoadPlanProcessor reaches the caller,
    // unlike in continueLoadPlan.
    LoadPlanProcessor.advanceLPInstanceOnSessComplete(pSession, 
                                                      pLoadPlanSummary, 
                                                      pScheduleManager,pSessInfo,pAgentName,pOdiInstance,pAgentCredProvider);
  }

  /**
   * Continue a load plan instance; a failure is reported to the agent tracker
   */
  static void continueLoadPlan(String loadPlanName, Long lpId, Long run, String pagentName, String contextCode,
                                      AgentScheduleManager agentScheduler, ISessionInformation sessInfo,
                                      OdiInstance odiInstance,
                                      IAgentCredentialProvider agentCredProvider) {
    // Failures never propagate from here. Every exception becomes a LOADPLAN_CONTINUE_FAILED
    // report, so the caller cannot tell whether the instance continued.
    try {
       LoadPlanProcessor.continueLPInstance(loadPlanName, lpId, run,  pagentName,   contextCode,
                                                                         agentScheduler,   sessInfo,
                                                                         odiInstance,
                                                                         agentCredProvider);
        // The CONTINUE_START event is sent only after continueLPInstance returns normally. If the
        // notification itself throws, it is reported as a continue failure.
        AgentTracker.notify(new OdiLoadplanMessage(null,
                                                   AgentEventKey.ODI_AGENT_LOADPLAN_CONTINUE_START,
                                                   pagentName,
                                                   loadPlanName,
                                                   lpId + "", run + "",
                                                   odiInstance.getWorkRepository().getName()));
    } catch (Exception e) {
      // lpId and run are joined with "", so a null id appears as "null" in the report.
      AgentTracker.reportAgent(new OdiAgentException(AgentExceptionKey.LOADPLAN_CONTINUE_FAILED, e, pagentName,
                                                     lpId + "", run + "",
                                                     odiInstance.getWorkRepository().getName()));
    }

  }

  /**
   * Calls the rollback method of the current transaction.
   * If the rollback itself fails, the root exception is logged
   * and the rollback failure is rethrown.
   * @param pTransaction the current transaction
   * @param pThrowbale the root exception that caused this rollback
   * @throws TransactionException
   */
  public static void rollbackCurrentTransaction(LoadPlanTransaction pTransaction,Throwable pThrowbale) throws TransactionException {
  	 // The message is built before the rollback so it is ready if the rollback fails.
  	 final String ERRORMSG_OVERRIDE_APP_EXCEPTION =
          ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                              "agent.loadplanutils.rollbacktrans.overridde_app_xception");
					// Only failures of the rollback itself are handled here. If the rollback
					// succeeds, nothing is logged and the caller remains responsible for
					// pThrowbale.
					try
					{
						pTransaction.rollbackTransaction();
					}
					catch(RuntimeException ex)
					{
						// The root exception is logged, not ex, because the rollback failure is
						// what propagates; without this log the original cause would be lost.
						AgentLogger.log(OdiLevels.ERROR, ERRORMSG_OVERRIDE_APP_EXCEPTION, pThrowbale);
						throw ex;
					}
					catch(Error err)
					{
						// Errors get the same treatment as runtime exceptions: log the root cause,
						// then rethrow.
						AgentLogger.log(OdiLevels.ERROR, ERRORMSG_OVERRIDE_APP_EXCEPTION, pThrowbale);
						throw err;
					}
  }

}
