/*
 * Restarts an existing load plan instance. It parses "LoadPlanInstanceId" and the optional
 * "LogLevel" and reports receipt of the request. If the session information marks the current work
 * repository as down, it first launches cleanup of stale sessions. It then asks LoadPlanProcessor
 * to restart the instance as the current user on this agent. The response returns the instance id,
 * the new run count and the master repository id and timestamp.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.util.Map;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.response.OdiLoadPlanInstanceRunInformation;
import oracle.odi.runtime.agent.invocation.response.OdiRestartLoadPlanInstanceType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.loadplan.LoadPlanProcessor;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

public class RestartLoadPlanInstanceRequestProcessor extends SimpleAgentRequestProcessor {

  /**
   * supports compares against this name ignoring case, so "odirestartloadplaninstancerequest" is
   * also accepted.
   */
  private String mSupportedRequestName = "OdiRestartLoadPlanInstanceRequest";
  private IAgentCredentialProvider mCredentialProvider;

  public RestartLoadPlanInstanceRequestProcessor(ISessionInformation pSessInfo, IAgentCredentialProvider credentialProvider) {
    super("OdiRestartLoadPlanInstanceRequest", pSessInfo);
    mCredentialProvider = credentialProvider;
  }

  @Override
  public boolean supports(String pAgentRequestName) {
    return (mSupportedRequestName.equalsIgnoreCase(pAgentRequestName));
  }

  @Override
  protected Object doProcessRequest(Map<String, String> pRequest, OdiInstance pOdiInstance) throws AgentRequestException{

    // Required. A missing or non-numeric value throws NumberFormatException before any event is
    // sent.
    Long loadPlanInstanceId = Long.valueOf(pRequest.get("LoadPlanInstanceId"));

    String physicalAgent = getAgentName();
    String logLevel = pRequest.get("LogLevel");
    AgentTracker.notify(new OdiAgentMessage(
      AgentEventKey.AGENT_RECVD_START_INSTANCE,
      getAgentName(),
      "" + loadPlanInstanceId,
      pRequest.get("WorkRepository")));
    // The cleanup is launched before the restart, and only when the session information reports
    // this work repository as down.
    if (getSessionInformation().isWorkRepositoryDown(
      pOdiInstance.getWorkRepository().getName())) {
      launchCleanStaleSessions(pOdiInstance, 
                                 pOdiInstance.getWorkRepository().getName(),
                                 mCredentialProvider);
    }

    final String userName =
      pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();

    // The cast requires the session information to be a SessionInformationBean. LogLevel is
    // converted to an Integer only when present and is passed as null otherwise.
    final long runCount = LoadPlanProcessor.restartLPInstance(loadPlanInstanceId, userName, physicalAgent,
    ((SessionInformationBean) getSessionInformation()).getAgentScheduleManager(),
      getSessionInformation(), pOdiInstance, mCredentialProvider, logLevel==null?null:Integer.valueOf(logLevel));

    final JAXBElement<OdiRestartLoadPlanInstanceType> resp = XmlBindHelper.getInstance().createRestartLoadPlanInstanceResponse();
    // The run information object has to be attached before the following lines fill in its fields.
    resp.getValue().setStartedRunInformation(new OdiLoadPlanInstanceRunInformation());
    resp.getValue().getStartedRunInformation().setOdiLoadPlanInstanceId(loadPlanInstanceId);
    resp.getValue().getStartedRunInformation().setRunCount(runCount);
    resp.getValue().getStartedRunInformation().setMasterRepositoryId(getSessionInformation().getMasterRepositoryId());
    resp.getValue().getStartedRunInformation().setMasterRepositoryTimestamp(getSessionInformation().getMasterRepositoryTimestamp());
    return resp;
  }
}
