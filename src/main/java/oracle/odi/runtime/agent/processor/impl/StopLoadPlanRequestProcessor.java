/*
 * Handles an agent request to stop a running load plan instance. It parses the instance id and run
 * count, and reads an optional stop type that defaults to NORMAL. It logs receipt, asks
 * LoadPlanProcessor to stop the instance, and returns a JAXB response that carries the run number
 * the stop call reports, along with the master repository id and timestamp.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.util.Map;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiLoadplanMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.response.OdiLoadPlanInstanceRunInformation;
import oracle.odi.runtime.agent.invocation.response.OdiStopLoadPlanType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.loadplan.LoadPlanInvocationException;
import oracle.odi.runtime.agent.loadplan.LoadPlanProcessor;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

public class StopLoadPlanRequestProcessor extends SimpleAgentRequestProcessor
{
  /**
   * Matched case-insensitively against incoming request names in supports.
   */
  private String mSupportedRequestName = "OdiStopLoadPlanRequest";
  private IAgentCredentialProvider mCredentialProvider;
  
  public StopLoadPlanRequestProcessor(ISessionInformation pSessInfo, IAgentCredentialProvider credentialProvider) 
  {
    super("OdiStopLoadPlanRequest", pSessInfo);
    mCredentialProvider = credentialProvider;
  }
  
  @Override
  public boolean supports(String pAgentRequestName)
  {
    return mSupportedRequestName.equalsIgnoreCase(pAgentRequestName);
  }
  
  @Override
  protected Object doProcessRequest(Map<String, String> pRequest, OdiInstance pOdiInstance)
    throws AgentRequestException
  {
    // Both values are required and must be numeric; Long.valueOf throws NumberFormatException for
    // a missing (null) or non-numeric entry.
    Long loadPlanInstanceId = Long.valueOf(pRequest.get("LoadPlanInstanceId"));
    Long loadPlanRunNumber = Long.valueOf(pRequest.get("LoadPlanInstanceRunCount"));
    String stopTypeAsString = pRequest.get("LoadPlanInstanceStopType");
    StopType stopType = StopType.NORMAL;

    // A null or empty stop type keeps NORMAL. Any other value must match an enum constant name
    // exactly, including case, or the request fails with an invalid-stop-type exception naming the
    // instance, agent and bad value.
    if ((stopTypeAsString != null) && (stopTypeAsString.length() > 0)) {
      try
      {
        stopType = StopType.valueOf(stopTypeAsString);
      }
      catch (IllegalArgumentException e)
      {
        throw new LoadPlanInvocationException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_INVALID_STOP_TYPE, 
                                              loadPlanInstanceId.longValue(), getAgentName(), stopTypeAsString);
      }
    }
    
    // Numeric ids are turned into strings by concatenation with "", as the message constructor
    // takes strings.
    AgentTracker.notify(new OdiLoadplanMessage(pOdiInstance.getWorkRepository().getName(), "", 
      loadPlanInstanceId + "", "0",  
      AgentEventKey.AGENT_RECVD_STOP_PLAN, getAgentName(), 
      loadPlanInstanceId + "", 
      pOdiInstance.getWorkRepository().getName()));

    // The response reports the run number returned here, not the run count supplied in the
    // request.
    long actualRunNumber = LoadPlanProcessor.stopLPInstance(loadPlanInstanceId, loadPlanRunNumber, stopType, 
                                                            getSessionInformation(), getAgentName(), pOdiInstance, mCredentialProvider);
    
    JAXBElement<OdiStopLoadPlanType> resp = XmlBindHelper.getInstance().createOdiStopLoadPlanResponse();
    resp.getValue().setStoppedRunInformation(new OdiLoadPlanInstanceRunInformation());
    resp.getValue().getStoppedRunInformation().setOdiLoadPlanInstanceId(loadPlanInstanceId);
    resp.getValue().getStoppedRunInformation().setRunCount(actualRunNumber);
    resp.getValue().getStoppedRunInformation().setMasterRepositoryId(getSessionInformation().getMasterRepositoryId());
    resp.getValue().getStoppedRunInformation().
      setMasterRepositoryTimestamp(getSessionInformation().getMasterRepositoryTimestamp());
    
    return resp;
  }
}
