/*
 * Handles a kill-agent request. It first checks that the current user may stop the agent. It then
 * either stops at once, or stops listening for new requests and waits for running tasks before
 * shutting the agent down. A supervisor passes the check directly. Any other user needs the
 * "stopAgent" method of the SnpAgent object in the master repository, looked up through a
 * DwgObjectTemplate callback, and that method's authorized flag decides. The lifecycle manager
 * must be injected through setLifecycleManager before a request is processed, because both stop
 * paths call it. Tracker events mark the start and the end of the stop.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.security.DwgSecurityManager;

import java.util.Map;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.IAgentLifecycleManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

public class KillAgentRequestProcessor extends SimpleAgentRequestProcessor {

  /**
   * Performs the actual stop and listening shutdown. It is null until setLifecycleManager is
   * called, and every request that passes the authorization check dereferences it.
   */
  private IAgentLifecycleManager mLifecycleManager;


  public KillAgentRequestProcessor(ISessionInformation pSessInfo) {
    super("OdiKillAgent", pSessInfo);
  }

  @Override
  protected Object doProcessRequest(Map<String, String> pRequest,
      OdiInstance pOdiInstance) throws AgentRequestException {
    // Rejection happens before any tracker event or state change, so an unauthorized call leaves
    // the agent running. The error carries the request's "OdiUser" value, the request name and
    // this agent's name.
    if (!isAuthorizedToKillAgent(pOdiInstance))
      throw new OdiAgentException(AgentExceptionKey.AGENT_USER_UNAUTHORIZED_ERROR,
                                  pRequest.get("OdiUser"),
                                  "OdiKillAgent",
                                  getAgentName());

    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_STOPPING,getAgentName()));
    // Boolean.valueOf treats a missing value, or anything other than "true" in any case, as false,
    // so the graceful path is the default. For example, "TRUE" gives an immediate stop, while
    // "yes" gives a graceful one.
    boolean immediate = Boolean.valueOf(pRequest.get("Immediate")).booleanValue();
    // MaxWait is parsed only when present. A non-numeric value throws NumberFormatException before
    // anything is stopped.
    Long maxwait = pRequest.get("MaxWait") != null ? Long.valueOf(pRequest.get("MaxWait")) : null;

    if (!immediate)
    {
      //cleanly: stop listening and wait for the running tasks
      mLifecycleManager.stopRequestListening();
      // Without MaxWait, a timeout of 0 is passed to the wait.
      long timeout = 0l;
      if (maxwait != null)
        timeout = maxwait.longValue();
      InternalAgentUtils.waitForAllRunningAgentTaskToFinish(timeout, getSessionInformation());
    }
    // Reached on both paths. In graceful mode it runs only after the wait has returned.
    mLifecycleManager.stopAgent();
    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_STOPPED,getAgentName()));
    // The response carries no data, and the agent has already been stopped when it is built.
    return XmlBindHelper.getInstance().createOdiKillAgentResponse();
  }


  /**
   * @return IAgentLifecycleManager
   */
  public IAgentLifecycleManager getLifecycleManager() {
    return mLifecycleManager;
  }
  /**
   * @param pLifecycleManager
   */
  public void setLifecycleManager(IAgentLifecycleManager pLifecycleManager) {
    mLifecycleManager = pLifecycleManager;
  }

  /**
   * This method is in charge of checking whether the current ODI user is authorized to kill this agent
   * @param pOdiInstance
   * @return true if the user is authorized
   * @throws OdiAgentException
   */
  private boolean isAuthorizedToKillAgent(OdiInstance pOdiInstance)throws OdiAgentException
  {
    boolean authorized=false;
    Authentication authToken= pOdiInstance.getSecurityManager().getCurrentAuthentication();
    // A supervisor short-circuits the check, and no repository lookup is made.
    if(authToken!=null && authToken.isSupervisor())
      authorized=true;
    else
    {
      final DwgSecurityManager securityToken=((InternalAuthentication)authToken).getDwgSecurityManager();
      try
      {
        // The permission record is found by the fully qualified SnpAgent class name together with
        // the method name "stopAgent".
        final String objectName = SnpAgent.class.getName();
        final String methodName= "stopAgent";
        final DwgObjectTemplate template = new DwgObjectTemplate(
            pOdiInstance);
        // The callback runs against the master repository connection supplied by the template. Its
        // Boolean result is unboxed into authorized.
        authorized = ((Boolean) template
                          .execute(new IMasterRepositoryDwgObjectCallback() {
                            @Override
                            public Object doAction(
                                DwgSecurityManager pSecurityToken,
                                DwgConnectConnection pMasterRepository) {
                              try {

                                SnpMethod method = pSecurityToken.getMethodByObject(pMasterRepository,
                                                                                    pMasterRepository,
                                                                                    methodName,
                                                                                    objectName,
                                                                                    null,
                                                                                    null);
                                // A missing method record counts as not authorized, the same as an
                                // explicit denial.
                                if (method != null && method.isAuthorized())
                                {

                                  return new Boolean(true);
                                }
                                else
                                {
                                  return new Boolean(false);
                                }

                              } catch (OdiAgentException e) {
                                // The exception is logged here and, after being rethrown, logged
                                // again by the outer catch.
                                AgentLogger.log(e);
                                throw e;
                              }
                              catch (Exception e)
                              {
                                //an unknown error has occurred !
                                OdiAgentException ex=new OdiAgentException(AgentExceptionKey.KILL_AGENT_UNKNOWN_ERROR,
                                                                           e,
                                                                           getAgentName(),
                                                                           pSecurityToken.getUserName());
                                AgentLogger.log(ex);
                                throw ex;
                              }
                            }
                          }));
      }
      catch(OdiAgentException ex)
      {
        AgentLogger.log(ex);
        throw ex;
      }
      catch(Exception ex)
      {
        //an unknown error has occurred !
        OdiAgentException ex2=new OdiAgentException(AgentExceptionKey.KILL_AGENT_UNKNOWN_ERROR,
                                                   ex,
                                                   getAgentName(),
                                                   securityToken.getUserName());
        // Failures raised by the template itself are wrapped the same way, using the user name
        // from the current authentication's security manager.
        AgentLogger.log(ex2);
        throw ex2;
      }
    }
    return authorized;
  }
}
