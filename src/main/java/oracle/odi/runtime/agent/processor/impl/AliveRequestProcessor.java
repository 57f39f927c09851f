/*
 * Answers a ping request. It logs that the ping arrived and, when the caller sends a master
 * repository signature, checks it against the connected master repository. It then returns an
 * acknowledgement that carries the product version and the scheduler flag held by this processor.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.DwgJv;

import java.util.Map;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.invocation.response.OdiAliveAckType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

/**
 * The processor for the alive request
 */

public class AliveRequestProcessor extends SimpleAgentRequestProcessor {

  /**
   * Copied into every acknowledgement as the scheduler flag; it stays false until setScheduled is
   * called.
   */
  private boolean mScheduled = false;

  public AliveRequestProcessor()
  {
    // No session information is given, so getSessionInformation returns null for this processor;
    // supports matches "OdiAlive" ignoring case.
    super("OdiAlive", null);
  }

  @Override
  protected Object doProcessRequest(Map<String, String> pRequest,
      OdiInstance pOdiInstance) throws AgentRequestException
  {
    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_RECVD_PING, getAgentName()));

    String signature = null;

    // The check runs only when the request carries MasterRepositorySignature; if the key is
    // absent, no comparison is made.
    if ((signature = pRequest.get("MasterRepositorySignature")) !=null){
      // The comparison is exact and case-sensitive; on a mismatch the exception reports both
      // signatures and no acknowledgement is built.
      if (!signature.equals(pOdiInstance.getMasterRepository().getRepositorySignature())){
        XmlBindHelper.getInstance().createOdiAgentErrorResponse();
        throw new OdiAgentException(AgentExceptionKey.MASTER_REPOSITORY_SIGNATURE_MISMATCH, signature, pOdiInstance.getMasterRepository().getRepositorySignature());
      }
     }

    JAXBElement<OdiAliveAckType> response = XmlBindHelper.getInstance().createOdiAliveResponse();
    response.getValue().setVersion(DwgJv.getSnpsVersion());
    response.getValue().setScheduler(mScheduled);
    return response;
  }

  public boolean isScheduled()
  {
    return mScheduled;
  }

  public void setScheduled(boolean pSceduled)
  {
    this.mScheduled = pSceduled;
  }

}
