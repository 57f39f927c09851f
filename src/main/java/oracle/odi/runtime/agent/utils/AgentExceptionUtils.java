/*
 * Builds, without throwing it, the agent exception that describes a failed session stop. The
 * message key comes from the stop type, and the cause is attached when one is given.
 */
package oracle.odi.runtime.agent.utils;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.runtime.agent.invocation.StopType;

public class AgentExceptionUtils {

  /** Builds the agent exception reported when stopping a session fails.
  */
  public static OdiAgentException getStopSessionAgentException(StopType pStopType, 
                                                               String pUserName,
                                                               String pSessionName,
                                                               Long pSessNo,
                                                               Throwable pCause) {
    AgentExceptionKey agentExceptionKey = null;
    // IMMEDIATE selects the immediate-stop key; every other stop type falls to the normal-stop
    // key.
    if (pStopType.equals(StopType.IMMEDIATE))
        agentExceptionKey = AgentExceptionKey.SESSION_STOP_IMMEDIATE_ERROR;
    else
        agentExceptionKey = AgentExceptionKey.SESSION_STOP_NORMAL_ERROR;
    OdiAgentException ex = null;
    // Both constructors take session name, session number text and user name in that order; only
    // the first also carries the cause. pSessNo is dereferenced either way, so a number must be
    // given.
    if (pCause != null)
        ex =
          new OdiAgentException(agentExceptionKey, pCause, pSessionName, pSessNo.toString(),
                                pUserName);
    else
        ex = new OdiAgentException(agentExceptionKey, pSessionName, pSessNo.toString(), pUserName);
    return ex;
  }
}
