/*
 * Handles an agent request to start a load plan. It reads the plan name, context, keywords and log
 * level from the flat request map. Entries prefixed "Lp." become load plan variables, and entries
 * prefixed "Ess." become a separate parameter map. It logs receipt of the request and cleans stale
 * sessions if the work repository is marked down. It then starts the instance through
 * LoadPlanProcessor and wraps the returned instance id and run count in a JAXB response, together
 * with the master repository id and timestamp.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.util.LinkedHashMap;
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
import oracle.odi.runtime.agent.invocation.response.OdiStartLoadPlanType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.loadplan.LoadPlanProcessor;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

public class StartLoadPlanRequestProcessor extends SimpleAgentRequestProcessor
{
  /**
   * Compared case-insensitively in supports, so "odistartloadplanrequest" is accepted too.
   */
  private String mSupportedRequestName = "OdiStartLoadPlanRequest";
  /**
   * Logged in place of the context only when the request carries no "Context" entry; the null
   * context itself is still passed on to the start call.
   */
  private static final String NO_CONTEXT_DEFINED = "Default";
  private IAgentCredentialProvider mCredentialProvider;
  
  public StartLoadPlanRequestProcessor(ISessionInformation pSessInfo, IAgentCredentialProvider credentialProvider) 
  {
    super("OdiStartLoadPlanRequest", pSessInfo);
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
    String loadPlanName = pRequest.get("LoadPlanName");
    String context = pRequest.get("Context");
    String physicalAgent = getAgentName();
    String keywords = pRequest.get("Keywords");
    
    // Insertion-ordered maps keep the variables and parameters in the order the request map
    // iterates its keys.
    Map<String, String> variables = new LinkedHashMap();
    Map<String, String> params = new LinkedHashMap();

    String logLevel = pRequest.get("LogLevel");
    
    // The prefix is stripped from each matching key; "Lp.MY_VAR"="5" becomes variable MY_VAR=5,
    // and "Ess.job"="x" becomes parameter job=x. Keys with neither prefix are ignored here.
    for (String paramName : pRequest.keySet())
    {
      if (paramName.startsWith("Lp."))
      {
        int prefixLength = "Lp.".length();
        String varname = paramName.substring(prefixLength);
        String varvalue = pRequest.get(paramName);
        variables.put(varname, varvalue);
      }
      if (paramName.startsWith("Ess."))
      {
        int prefixLength = "Ess.".length();
        String paramNameUnPrefixed = paramName.substring(prefixLength);
        String paramValue = pRequest.get(paramName);
        params.put(paramNameUnPrefixed, paramValue);
      }
    }
    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_RECVD_START_PLAN, 
    		getAgentName(), loadPlanName,
    		pRequest.get("WorkRepository"),
    		context != null ? context : NO_CONTEXT_DEFINED));
    // Stale sessions are cleaned before the new instance starts, but only while this work
    // repository is flagged as down.
    if (getSessionInformation().isWorkRepositoryDown(pOdiInstance.getWorkRepository().getName())) {
      launchCleanStaleSessions(pOdiInstance, pOdiInstance.getWorkRepository().getName(), mCredentialProvider);
    }
    
    // The user of the current authentication is recorded as the user who launched the load plan.
    String userName = pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
    // LogLevel must be an integer string, because Integer.valueOf throws NumberFormatException
    // otherwise; when it is absent, null is passed.
    long[] result = LoadPlanProcessor.startLPInstance(loadPlanName, keywords, variables, params, userName, physicalAgent, context, 
    	((SessionInformationBean)getSessionInformation()).getAgentScheduleManager(),
    	getSessionInformation(), pOdiInstance, mCredentialProvider, logLevel == null ? null : Integer.valueOf(logLevel));
    
    // The start call returns the instance id at index 0 and the run count at index 1.
    long loadPlanInstanceId = result[0];
    long runCount = result[1];
    
    JAXBElement<OdiStartLoadPlanType> resp = XmlBindHelper.getInstance().createOdiStartLoadPlanResponse();
    resp.getValue().setStartedRunInformation(new OdiLoadPlanInstanceRunInformation());
    resp.getValue().getStartedRunInformation().setOdiLoadPlanInstanceId(loadPlanInstanceId);
    resp.getValue().getStartedRunInformation().setRunCount(runCount);
    resp.getValue().getStartedRunInformation().setMasterRepositoryId(getSessionInformation().getMasterRepositoryId());
    resp.getValue().getStartedRunInformation().setMasterRepositoryTimestamp(getSessionInformation().getMasterRepositoryTimestamp());
    
    return resp;
  }
}
