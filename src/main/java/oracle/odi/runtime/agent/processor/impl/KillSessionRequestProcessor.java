/*
 * Stops an agent session named by the request's "SessionId", using the optional "StopType" and
 * defaulting to a normal stop. doProcessRequest runs inside a work-repository callback: it loads
 * the session, checks that the caller may stop it, and then picks one route. A queued session is
 * dequeued, and its load plan is advanced if it belongs to one. A session running in this JVM gets
 * a normal or immediate stop. An OWB session has its job aborted, and a session owned by another
 * agent or cluster node has the request forwarded to that agent's URL; anything else is an error.
 * Every error goes through processError, which logs the exception and then throws it, so each
 * route either finishes or leaves by exception. Immediate stops and OWB aborts then poll the
 * repository a bounded number of times for the session to leave the running state.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.tools.OwbJob;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.loadplan.LPInfo;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

import org.springframework.util.Assert;

/**
 * Processor class to handle stop session request
 *
 */
public class KillSessionRequestProcessor
  extends SimpleAgentRequestProcessor
{

   /**
    * Gives the credential used to call remote agents in forwardKillSession. stopQueuedSession also
    * hands it to the session and to the load-plan advance.
    */
   private IAgentCredentialProvider mCredProvider;

   /**
    * Registers this processor under the request name "OdiKillSession" with the shared session
    * information bean.
    */
   public KillSessionRequestProcessor(SessionInformationBean pSessInfo,
                                      IAgentCredentialProvider pCredProvider)
   {
     super("OdiKillSession", pSessInfo);
      mCredProvider = pCredProvider;
   }

   /**
    * Same as the other constructor, but also passes the internal runtime agent to the superclass,
    * which isInternalAgent and isInternalExecution presumably consult.
    */
   public KillSessionRequestProcessor(SessionInformationBean pSessInfo,
                                      IAgentCredentialProvider pCredProvider,
                                      RuntimeAgent pInternalAgent)
   {
     super("OdiKillSession", pSessInfo, pInternalAgent);
      mCredProvider = pCredProvider;
   }

    /**
     * Processes the KillSession request
     *
     * @param pRequest              Request parameters
     * @param pOdiInstance          OdiInstance object
     * @return                      Response object
     * @throws AgentRequestException
     */
  @Override
  protected Object doProcessRequest(final Map<String, String> pRequest,
                                 OdiInstance pOdiInstance) throws AgentRequestException
  {
        // The template supplies the security token and the master and work repository connections
        // to the callback below. Auto-commit is requested on it before execute runs.
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.setUseAutoCommit(true);
        template.execute(new IWorkRepositoryDwgObjectCallback()
        {
           @Override
           public Object doAction(DwgSecurityManager pSecurityToken,
                                  DwgConnectConnection pMasterRepository,
                                  DwgConnectConnection pWorkRepository)
           {
              // Long.valueOf throws NumberFormatException if "SessionId" is missing or not
              // numeric. That exception leaves the callback directly, without passing through
              // processError.
              final Long requestedKillSessionId = Long.valueOf(pRequest.get("SessionId"));
              String workRepositoryName = pOdiInstance.getWorkRepository().getName();
              // An absent or empty "StopType" keeps the NORMAL default set below.
              final String sStopType = pRequest.get("StopType");

            StopType stopType = StopType.NORMAL;
               if (sStopType != null && !sStopType.equals("")){
                 try{
                   // StopType.valueOf needs the exact constant name: "IMMEDIATE" parses, but
                   // "immediate" throws IllegalArgumentException, which is turned into an
                   // invalid-stop-type error that processError logs and throws.
                   stopType = StopType.valueOf(sStopType);
                 }catch (IllegalArgumentException e){
                   processError(new OdiAgentException(AgentExceptionKey.STOP_SESSION_INVALID_STOP_TYPE,
                           "" + requestedKillSessionId, getAgentName(), sStopType));
                 }
               }
               // The receipt of the request is reported to the tracker before the session is even
               // looked up, so a request that fails later still shows up as received.
               AgentTracker.notify(new OdiSessionMessage(null,
                                                         AgentEventKey.AGENT_RECVD_STOP_SESS,
                                                         getAgentName(),
                                                         "" + requestedKillSessionId,
                                                         workRepositoryName));

                // Get current authenticated session.
                Authentication authToken = pOdiInstance.getSecurityManager().getCurrentAuthentication();

                // Get the session for which the stop session is requested.
                SnpSession sess = getSession(requestedKillSessionId, pMasterRepository,
                                                pWorkRepository, pSecurityToken, workRepositoryName);
                // getSession already throws for lookup failures. This assertion only covers a
                // lookup that returned null without an exception, and raises
                // IllegalArgumentException with the localized not-found message.
                Assert.notNull(sess,
                              AgentExceptionKey.SESSION_STOP_SESSION_ERROR_SESSION_NOT_FOUND.getLocalizedMessage("" + requestedKillSessionId,
                                                                                               getAgentName(),
                                                                                               workRepositoryName));

                // Is the current authenticated session allowed to stop the session
                if (!isAuthorizedToStopSessionInternal(sess, stopType, workRepositoryName,
                                               pOdiInstance.getSecurityManager(),
                                               pMasterRepository, pWorkRepository, pSecurityToken))
                {
                        // processError always throws, so no code after this block runs for an
                        // unauthorized caller. A successful check has already disabled security
                        // checks on the current authentication.
                        String sessionName = sess.getSessName();
                        processError(new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESSION_AUTHORIZATION_ERROR,
                                                           sessionName,
                                                           "" + requestedKillSessionId,
                                                           workRepositoryName));
                }

                //if the session is in queued status, try to dequeue and stop it
                if (sess.isQueued()) {
                  // true means the session is finished with (dequeued and stopped, or forwarded),
                  // so the callback returns at once. false means the dequeue lock was not
                  // obtained, so the session is reloaded and handled by its new state below.
                  if (stopQueuedSession(sess, stopType, authToken.getUserName(),
                                         pMasterRepository, pWorkRepository,
                                         pSecurityToken, workRepositoryName)) {
                    return null;
                  }

                  // Get the refreshed session information.
                  sess = getSession(requestedKillSessionId, pMasterRepository,
                                  pWorkRepository, pSecurityToken,
                                  workRepositoryName);
                }
                // A completed session cannot be stopped. This also catches a queued session that
                // finished between the dequeue attempt and the reload.
                if (sess.isCompleted()) {
                  processError(new OdiAgentException(
                               AgentExceptionKey.SESSION_STOP_SESSION_ERROR_SESSION_COMPLETED,
                               sess.getSessName(),
                               "" + requestedKillSessionId, getAgentName()));
                }
                else {
                  // if this session is running in this JVM then process here itself
                  if (isSessionRunByMe(requestedKillSessionId))
                  {
                    // Only NORMAL and IMMEDIATE are handled here. Any other stop type value falls
                    // through the switch with no action, and the empty response is still returned.
                    switch (stopType) {
                        case NORMAL:
                            // A normal stop only records the request in the session information.
                            // The call returns without waiting for the session to react.
                            processKillNormal(requestedKillSessionId, authToken.getUserName(), workRepositoryName);
                            break;
                        case IMMEDIATE:
                            // An immediate stop interrupts the session's threads, unblocks its
                            // blocking calls and rolls back its work, then polls the repository
                            // until the session stops running or the retries run out.
                            processKillImmediate(requestedKillSessionId, authToken.getUserName(),
                            pMasterRepository, pWorkRepository,  pSecurityToken, workRepositoryName);
                            break;

                    }
                  }
                  // if the session is an OWB session then abort its OWB job
                  else if (sess.isOWBSession())
                  {
                    // The OWB job abort is given this agent's session information before it runs.
                    // The stop state is then verified with the default 3 retries at 500 ms.
                    sess.setSessionInformation(getSessionInformation());
                    OwbJob.abortOwbJobForSession(sess,
                                                 pMasterRepository,
                                                 pWorkRepository,
                                                 pSecurityToken);
                    verifySessionStopState(requestedKillSessionId.longValue(),
                                           pMasterRepository, pWorkRepository, pSecurityToken,
                                           workRepositoryName);

                  }
                  // stop session if it is running in the same agent
                  else if (getAgentName().equals(sess.getAgentName()))
                  {
                    // In a cluster the session can carry this agent's name but run on another
                    // node. The session information gives the URL of the node running it; no URL
                    // is treated as the session having completed.
                    if (isAgentClustered()) {                    
                      String agentUrl = getSessionInformation().getAgentUrlOfRunningSession(requestedKillSessionId);
                      if (agentUrl != null) {
                        // The current caller's user name is forwarded so the remote node can act
                        // as that user when the credential uses the run-as strategy.
                        String runAsUser = pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
                        forwardKillSession(sess.getSessNo().getLongValue(), stopType,
                                           workRepositoryName, agentUrl, runAsUser);               
                      } else {
                        processError(new OdiAgentException(
                                             AgentExceptionKey.SESSION_STOP_SESSION_ERROR_SESSION_COMPLETED,
                                             sess.getSessName(),
                                             "" + requestedKillSessionId, getAgentName()));               
                      }
                    } else {
                      // Get the refreshed session information.
                      sess = getSession(requestedKillSessionId, pMasterRepository,
                                    pWorkRepository, pSecurityToken,
                                    workRepositoryName);
                      // Without clustering, the session was already found not to run in this JVM.
                      // If the reloaded copy is still running, another agent instance with the
                      // same name holds it, and the error key chosen depends on whether this agent
                      // is "Internal".
                      if (sess.isRunning())
                      {
                        // The session is marked as running but is not run by this agent instance.
                        if ("Internal".equals(getAgentName()))
                        {
                          processError(new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESS_RUN_DIFF_INTERNAL_AGENT,
                                                             sess.getSessName(),
                                                             requestedKillSessionId.toString(),
                                                             getAgentName()));
                        }
                        else
                        {
                          processError(new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESS_RUN_DIFF_AGENT_SAME_NAME,
                                                             sess.getSessName(),
                                                             requestedKillSessionId.toString(),
                                                             getAgentName()));
                        }
                      }else if (sess.isCompleted()){                      
                          // A session that completed since the first read is reported as
                          // completed. A session in any other state passes through without an
                          // error, and the empty response is returned.
                          processError(new OdiAgentException(
                                               AgentExceptionKey.SESSION_STOP_SESSION_ERROR_SESSION_COMPLETED,
                                               sess.getSessName(),
                                               "" + requestedKillSessionId, getAgentName()));                                     
                      }                                                                    
                    }  
                  }
                  // session is running in different agent so send that agent to stop the session
                  // if the session agent name is not Internal
                  else if (!"Internal".equals(sess.getAgentName()) &&
                           !SnpsStringTools.isEmptyOrBlank(sess.getAgentName()))
                  {
                    // This route needs a named agent other than "Internal", because only such an
                    // agent has a URL in the master repository to forward to. getAgent throws
                    // through processError if the agent cannot be read.
                    String runAsUser = pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
                    // Retrieve the agent url from the Master Repository
                    String agentUrl = getAgent(sess.getAgentName(), pMasterRepository, pSecurityToken).getAgentUrl();
                    forwardKillSession(sess.getSessNo().getLongValue(), stopType,
                                       workRepositoryName, agentUrl, runAsUser);
                  }
                  else
                  {
                     // Reached when the session belongs to "Internal" or to no agent and does not
                     // run here, so there is no agent the request can be sent to.
                     processError(new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESS_RUN_INTERNAL_AGENT,
                                                    sess.getSessName(),
                                                    "" + requestedKillSessionId,
                                                    getAgentName(), "Internal"));
                  }
                }
                // The callback's result is not used. Every route that does not throw ends with the
                // same response below.
                return null;
            }
        });
      // The response carries nothing about which route was taken. Failure is reported only by the
      // exceptions thrown above.
      return XmlBindHelper.getInstance().createOdiKillSessionResponse();
    }
    /**
     * Reads the session parameter "LoadPlan_Sessions" for this session number and wraps its value
     * in an LPInfo. A missing parameter returns null, which callers take to mean the session is
     * not part of a load plan. Any other failure becomes an unknown-error OdiAgentException. The
     * caller passes the master repository connection as pSecurityConnection.
     */
    private LPInfo getSessionLoadPlanInfo(SnpSession pSess,DwgConnectConnection pSecurityConnection,
                            DwgConnectConnection pWorkRepository,
                            DwgSecurityManager pSecurityToken
    ) {
        try {

               SnpParamSess paramSess = (SnpParamSess) SnpParamSess.getObjectBySessNoName(
                              new SnpsParam[] {
                                   new SnpsParam(pSess.getSessNo(),
                                                 Types.NUMERIC,
                                                 "SESS_NO"),
                                   new SnpsParam("LoadPlan_Sessions",
                                                 Types.VARCHAR,
                                                 "PARAM_NAME")},
                             pWorkRepository,pSecurityConnection,
                             pSecurityToken);
         return new LPInfo(paramSess.getValue());
        }catch (SnpsInexistantObjectException ex){
            return null;
        }catch (Exception ex) {
                 throw new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESSION_UNKNOWN_ERROR,
                                                         ex,
                                                         pSess.getSessName(),
                                                         String.valueOf(pSess.getSessNo()),
                                                         getAgentName());
        }
    }

    /**
     * Stop a session which is in Queued state. If the session is a executing a scenario step of the Load Plan
     * then advance the load plan
     * @param sessionToStop Session to be stopped
     * @param pStopType Stop type
     * @param pUserName User name
     * @param pMasterRepository MasterRepository connection
     * @param pWorkRepository WorkRepository connection
     * @param pSecurityToken Security token
     * @param pWorkRepositoryName Work Repo Name
     * @return true if the session was stopped else false
     */
    private boolean stopQueuedSession(SnpSession sessionToStop, StopType pStopType,String pUserName,
                                      DwgConnectConnection pMasterRepository,
                                      DwgConnectConnection pWorkRepository,
                                      DwgSecurityManager pSecurityToken,
                                      String pWorkRepositoryName) throws OdiAgentException {
      // The name, agent and number are read up front for the error messages and for forwarding
      // below.
      String sessAgentName = sessionToStop.getAgentName();
      String sessName = sessionToStop.getSessName();
      long sessNo = sessionToStop.getSessNo().getLongValue();
      LPInfo lpInfo = getSessionLoadPlanInfo(sessionToStop, pMasterRepository, pWorkRepository,
              pSecurityToken);
      // A session outside any load plan is only dequeued and marked stopped here. The method's
      // result is then whether the dequeue lock was won.
      if (lpInfo == null) {
          return dequeueAndStopSession(sessionToStop, pStopType, pUserName, pMasterRepository,
                  pWorkRepository, pSecurityToken, pWorkRepositoryName);
      } else {
          // A load-plan session queued on "Internal" or on no agent cannot be handled by this
          // agent or forwarded. This exception is thrown directly, so it is not logged by
          // processError.
          if ("Internal".equals(sessAgentName) || SnpsStringTools.isEmptyOrBlank(sessAgentName)) {
              throw new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESS_RUN_DIFF_INTERNAL_AGENT,
                      sessName, String.valueOf(sessNo), getAgentName());
          } else {
              // A standalone agent dequeues the session itself and advances its load plan.
              // Internal agents and internal executions instead forward the request to the agent
              // named on the session.
              if (!isInternalAgent() && !isInternalExecution()) {
                  //see if we can dequeue and stop
                  boolean dequeuedAndStopped = dequeueAndStopSession(sessionToStop, pStopType,
                          pUserName, pMasterRepository, pWorkRepository, pSecurityToken,
                              pWorkRepositoryName);
                  // Only a session that was actually dequeued is followed by a load-plan advance.
                  // Otherwise false tells the caller to reload the session and treat it as
                  // running.
                  if (dequeuedAndStopped) {
                      //advance the load plan the stopped session belongs to
                    try {
                      ISessionInformation sessInfo = getSessionInformation();
                        sessionToStop.setSessionInformation(sessInfo);
                      // The session gets the session information and credential provider before
                      // the advance, which receives the same objects.
                      sessionToStop.setCrendentialProvider(mCredProvider);

                        // The cast requires the session information to be a
                        // SessionInformationBean, the type the constructors accept. Any failure
                        // here, including a bad cast, is only logged as a warning.
                        LoadPlanUtils.advanceLoadPlan(sessionToStop, lpInfo.toString(),
                                              ((SessionInformationBean)sessInfo).getAgentScheduleManager(),
                                              sessInfo,
                                              getAgentName(), pSecurityToken.getOdiInstance(),
                                              mCredProvider);
                    } catch (Throwable th) {
                      AgentLogger.log(Level.WARNING,
                            MessageFormat.format("Error trying to advance load plan (LpInfo={0}) for session {1} ({2}) by agent {3}",
                                                 lpInfo, sessName, sessNo,
                                                 getAgentName()), th);
                    }
                      // The session is already marked stopped in the repository at this point, so
                      // the stop counts as done even if the load plan could not be advanced.
                      return true;
                  } else {
                      return false;
                  }
              } else {
                  String runAsUser = pUserName;
                  // Retrieve the agent url from the Master Repository
                  String agentUrl =
                      getAgent(sessAgentName, pMasterRepository, pSecurityToken).getAgentUrl();
                  // Forwarding is synchronous: a failure propagates as ExecutionException, and a
                  // normal return leads to true below.
                  forwardKillSession(sessNo, pStopType, pWorkRepositoryName,
                                     agentUrl, runAsUser);
              }
          }
          // Reached only after forwarding. The load-plan branch never returns false unless the
          // dequeue failed.
          return true;
      }
    }


    /**
     * Dequeue and stop the session if possible. If the session is in Queued state now then return false
     * @param sessionToStop Session to be stopped
     * @param pStopType Stop type
     * @param pUserName User name
     * @param pMasterRepository MasterRepository connection
     * @param pWorkRepository WorkRepository connection
     * @param pSecurityToken Security token
     * @param pWorkRepositoryName Work Repo name
     * @return true if the session was stopped else false
     * @throws OdiAgentException
     */
     private boolean dequeueAndStopSession(SnpSession sessionToStop, StopType pStopType,String pUserName,
                                            DwgConnectConnection pMasterRepository,
                                            DwgConnectConnection pWorkRepository,
                                            DwgSecurityManager pSecurityToken,
                                            String pWorkRepositoryName) throws OdiAgentException{
        String sessionName = sessionToStop.getSessName();
        String sessionId = String.valueOf(sessionToStop.getSessNo());
        boolean sessionStopped = false;
        try {
          // The master connection's current auto-commit setting is read and passed to the lock
          // helper together with the work repository connection.
          boolean originalAutoCommit =
              pMasterRepository.getConnectConnection().getAutoCommit();
          // The helper tries to lock the session for dequeue and reports whether it succeeded.
          // false means another process holds or has taken the session, so nothing is marked.
          boolean sessDequeued =
              InternalAgentUtils.lockSessionForDequeue(originalAutoCommit,
                                                       pWorkRepository, "E",
                                                       sessionToStop.getSessNo(),
                                                       pSecurityToken);
          if (sessDequeued) {
            // Marks the session stopped with an error status, recording the stop type and the
            // requesting user.
            sessionToStop.markSessionStatusToStoppedError(pStopType, pUserName);
            sessionStopped = true;
          }
          return sessionStopped;
        } catch (SnpsQueryException e) {
          // Query and master-repository failures map to the master JDBC error key.
          // Work-repository, JDBC and any other failures map to the work JDBC error key with the
          // repository name.
          throw new OdiAgentException(
              AgentExceptionKey.SESSION_STOP_SESSION_MASTER_JDBC_ERROR, e,
              sessionName, sessionId, getAgentName());
        } catch (SQLMasterReposException e) {
          throw new OdiAgentException(
              AgentExceptionKey.SESSION_STOP_SESSION_MASTER_JDBC_ERROR, e,
              sessionName, sessionId, getAgentName());
        } catch (SQLWorkReposException e) {
          throw new OdiAgentException(
              AgentExceptionKey.SESSION_STOP_SESSION_WORK_JDBC_ERROR, e,
              sessionName, sessionId, getAgentName(), pWorkRepositoryName);
        } catch (SQLException e) {
          throw new OdiAgentException(
              AgentExceptionKey.SESSION_STOP_SESSION_WORK_JDBC_ERROR, e,
              sessionName, sessionId, getAgentName(), pWorkRepositoryName);
        } catch (Exception e) {
          // This catch also wraps runtime exceptions and any exception from marking the status, so
          // every failure leaves as OdiAgentException.
          throw new OdiAgentException(
              AgentExceptionKey.SESSION_STOP_SESSION_WORK_JDBC_ERROR, e,
              sessionName, sessionId, getAgentName(), pWorkRepositoryName);
        }
    }

   protected void forwardKillSession(long pSessionId, StopType pStopType,
                                     String pWorkRepoName, String pAgentUrl,
                                     String pRunAsUser)
       throws ExecutionException
   {
    try
     {
        // With the run-as strategy, the remote invoker carries the requesting user in addition to
        // the agent's own ODI credentials. Otherwise only the agent's credentials are sent, and
        // pRunAsUser is ignored.
        IAgentCredential cred = mCredProvider.getCredential();
        InternalRemoteRuntimeAgentInvoker agentInvoker;
        if(cred.isRunAsStrategy())
             agentInvoker =
            new InternalRemoteRuntimeAgentInvoker(pAgentUrl,
                                                  pRunAsUser,
                                                  cred.getOdiUser(),
                                                  cred.getOdiPassword());
          else
             agentInvoker = new InternalRemoteRuntimeAgentInvoker(pAgentUrl, cred.getOdiUser(),
                                                  cred.getOdiPassword());
        agentInvoker.invokeStopSession(pSessionId,pStopType,
                                       pWorkRepoName);
     }
     catch (InvocationException e)
     {
       // Invocation failures are rethrown as ExecutionException, keeping the request name, code
       // and localized message.
       throw new ExecutionException(e.getInvocationRequestName(),
                                    e.getCode(), e.getLocalizedMessage());
     }
   }

   protected void processKillNormal(long pSessionId, String pOdiUser,
                                    String pWorkRepoName)
   {
      // Only registers a NORMAL stop for the session with the requesting user. Nothing here
      // interrupts or waits.
      getSessionInformation().addSessionToStop(pSessionId, StopType.NORMAL, pOdiUser);
      // The registration is logged at WARNING under the message key
      // "agent.stopsession.registered", only when that level is enabled.
      if (AgentLogger.isLoggable(Level.WARNING)) {
         AgentLogger.log(Level.WARNING, "agent.stopsession.registered",
                         getAgentName(),
                         Long.valueOf(pSessionId), pWorkRepoName);
      }
   }

   /**
    * Stops a session running in this JVM immediately:
    * registers the stop request,
    * interrupts the session execution threads,
    * unblocks the blocking calls,
    * rolls back the running task's transactions
    * and then waits for the session to leave the running state.
    * @param pSessionId
    */
   protected void processKillImmediate(long pSessionId, String pOdiUser,
                                       DwgConnectConnection pSecurityConnection,
                                       DwgConnectConnection pRepositoryConnection,
                                       DwgSecurityManager pSecurityToken,
                                       String pWorkRepoName)
   {
         ISessionInformation sessInfo = getSessionInformation();
         // The stop is registered first, so the session is already marked for stopping when its
         // threads are interrupted below.
         sessInfo.addSessionToStop(pSessionId,
                                                  StopType.IMMEDIATE,
                                                  pOdiUser);
         IBlockingCallsListener blockingCallsLsnr =
            sessInfo.getBlockingCallsListener(pSessionId);

         // The blocking calls are read before the threads are interrupted, so the set unblocked
         // afterwards is the one seen while the session was still running. A session without a
         // listener has no calls to unblock.
         IBlockingCall[] blockingCalls = null;
         if (blockingCallsLsnr != null)
             blockingCalls = blockingCallsLsnr.getBlockingCalls();
         getSessionInformation().interruptSessionExecutionThreads(pSessionId);

         if (blockingCalls != null)
             unblockBlockedTasks(pSessionId, blockingCalls, pOdiUser);

         // The running task may be null. rollBackWork then does nothing.
         AgentTask agentTask = sessInfo.getRunningTask(pSessionId);

         try {
             // Rollback failures are ignored, so the stop state is still polled and the request
             // does not fail here.
             rollBackWork(agentTask);
         } catch (Exception ignored) {
         }
         verifySessionStopState(pSessionId, pSecurityConnection, pRepositoryConnection,
                                    pSecurityToken, pWorkRepoName);
   }

   private void verifySessionStopState(long pSessionId,
                                       DwgConnectConnection pSecurityConnection,
                                       DwgConnectConnection pRepositoryConnection,
                                       DwgSecurityManager pSecurityToken,
                                       String pWorkRepoName)
   {
       // Default polling: at most 3 waits of 500 ms each, about 1.5 s of sleep plus the repository
       // reads.
       verifySessionStopState(pSessionId, 3, 500, pSecurityConnection,
                              pRepositoryConnection, pSecurityToken, pWorkRepoName);

   }

    public void verifyOozieSessionStopState(long pSessionId,
                                                   DwgConnectConnection pSecurityConnection,
                                                   DwgConnectConnection pRepositoryConnection,
                                                   DwgSecurityManager pSecurityToken,
                                                   String pWorkRepoName)
    {
        // Longer polling: at most 5 waits of 3000 ms, about 15 s of sleep.
        verifySessionStopState(pSessionId, 5, 3000, pSecurityConnection,
                               pRepositoryConnection, pSecurityToken, pWorkRepoName);

    }

    /**
     * Reads the session once, then while it is running sleeps and re-reads, at most maxRetries
     * times. With maxRetries 3 that is up to 4 reads and 3 sleeps.
     */
    private void verifySessionStopState(long pSessionId, int maxRetries,
                                        long retryDelayMs,
                                       DwgConnectConnection pSecurityConnection,
                                       DwgConnectConnection pRepositoryConnection,
                                       DwgSecurityManager pSecurityToken,
                                       String pWorkRepoName)
    {
        int waitCounter = 0;
        SnpSession sess = getSession(pSessionId, pSecurityConnection, pRepositoryConnection,
                                     pSecurityToken, pWorkRepoName);
        while (waitCounter < maxRetries && sess.isRunning()) {
            try
            {
                // The counter is increased before sleeping, so an interrupted sleep still uses up
                // one retry and the loop cannot run forever.
                waitCounter++;
                // The session is still running, wait before checking its state again.
                Thread.sleep(retryDelayMs);
            }
            catch (InterruptedException e)
            {
                // do not do anything
            }
            sess = getSession(pSessionId, pSecurityConnection, pRepositoryConnection,
                              pSecurityToken, pWorkRepoName);
        }
        // A session still running after the last retry is reported to the tracker as taking longer
        // than expected. No exception is raised, so the request still succeeds.
        if (sess.isRunning())
        {
            AgentTracker.notify(new OdiAgentMessage(AgentEventKey.STOP_SESSION_IMMEDIATE_TOOK_MORE_TIME,
                                                    "" + pSessionId,
                                                    getAgentName()));
        }
    }

   private boolean isSessionRunByMe(Long pSessionId)
   {
      // True only when the session information of this JVM lists the session as running.
      return getSessionInformation().checkRunningSession(pSessionId);
   }

  private boolean isSessionRunByOtherNodeInSameCluster(SnpSession pSession){
    boolean sessRunByOtherNode = false;
    // True when the session carries this agent's name and is running or waiting. A null agent name
    // gives false.
    if ((pSession.getAgentName() != null) && pSession.getAgentName().equals(getAgentName())){
        if (pSession.isRunning() || pSession.isWaiting()){
            sessRunByOtherNode = true;
        }
    }
    return sessRunByOtherNode;
  }
  private boolean isAgentClustered(){
          // The session information reports whether this agent runs in a cluster. doProcessRequest
          // uses that to decide whether to look up the URL of the node running the session.
          ISessionInformation sesionInfo = getSessionInformation();
          return sesionInfo.isClustered();
  }

	private boolean sessionRanToCompletion(long pSessionId,
                                           DwgConnectConnection pMasterRepository,
                                           DwgConnectConnection pWorkRepository,
                                           DwgSecurityManager pSecurityToken,
                                           String pWorkRepositoryName)
	{
		// Reloads the session from the repository and reports whether it is completed. A lookup
		// failure throws through getSession.
		SnpSession sess = getSession(pSessionId,
                                    pMasterRepository, pWorkRepository,
                                    pSecurityToken, pWorkRepositoryName);
		return sess.isCompleted();
	}

	/**
	 * Iterate through the blocking calls and trigger the unblock method on them
	 * @param pSessionId
	 */
    private void unblockBlockedTasks(Long pSessionId,
                                     IBlockingCall[] pBlockingCalls,
                                     String pOdiUser)
    {

         // Null entries are skipped. A call that does not support unblocking is reported to the
         // tracker and the loop goes on; any other exception stops the loop and propagates.
         for (IBlockingCall blockingCall : pBlockingCalls)
         {
          try
           {
            if ( blockingCall != null ) {
                blockingCall.unblock(pOdiUser);
            }
          }
          catch( UnsupportedOperationException e )
          {
              AgentTracker.notify(
                   new OdiAgentMessage(AgentEventKey.STOP_SESSION_IMMEDIATE_UNSUPPORTED, e,
                                       "" + pSessionId,
                                       getAgentName()));
          }
        }
    }

    private void rollBackWork(AgentTask pTask) throws Exception
    {

        // Rolls back only when there is a running task with a session to treat. A null task means
        // nothing is running, so there is nothing to roll back.
        if (pTask != null && pTask.getSessTotreat() != null)
            pTask.getSessTotreat().rollbackAllTansactions();
    }

   private SnpSession getSession(long pSessionId,
                                 DwgConnectConnection pMasterRepository,
                                 DwgConnectConnection pWorkRepository,
                                 DwgSecurityManager pSecurityToken,
                                 String pWorkRepositoryName) throws OdiAgentException
    {
	  SnpSession sess = null;
      try
      {
         // Looks the session up by its number, bound as an INTEGER parameter, through both
         // repository connections and the security token.
         sess = (SnpSession) SnpSession.getObjectByIdent(
                              new SnpsParam[] {
                                   new SnpsParam(Long.valueOf(pSessionId),
                                                 Types.INTEGER)},
                             pWorkRepository, pMasterRepository,
                             pSecurityToken);
      }
      catch (SnpsInexistantObjectException e)
      {
          // Every catch goes through processError, which always throws. The return below is
          // therefore reached only after a lookup that did not throw, and even then the result can
          // still be null.
          processError(
              new OdiAgentException(
                  AgentExceptionKey.SESSION_STOP_SESSION_ERROR_SESSION_NOT_FOUND,
                                   e,
                                    "" + pSessionId, getAgentName(),
                                   pWorkRepositoryName));
      }
      catch (SecurityAccessException e)
      {
          processError(
              new OdiAgentException(
                  AgentExceptionKey.SESSION_STOP_SESSION_ACESS_AUTHORIZATION_ERROR,
                                   e,
                                   "" + pSessionId,
                                   getAgentName()));
      }
      catch (SQLException e)
      {
          processError(
              new OdiAgentException(
                  AgentExceptionKey.SESSION_STOP_SESSION_WORK_JDBC_ERROR,
                                   e,
                                   "",
                                   "" + pSessionId,
                                   getAgentName(),
                                   pWorkRepositoryName));
      }
      catch (Exception e)
      {
          processError(
              new OdiAgentException(
                  AgentExceptionKey.SESSION_STOP_SESSION_UNKNOWN_ERROR,
                                   e,
                                   "",
                                   "" + pSessionId,
                                   getAgentName()));
      }
      // Null here means the lookup returned nothing without throwing. doProcessRequest asserts
      // against that case.
      return sess;
   }

   protected SnpAgent getAgent(String pRemoteAgentName,
                               DwgConnectConnection pMasterRepository,
                               DwgSecurityManager pSecurityToken)
   {
      SnpAgent remoteAgent = null;
      try
      {
         // The master repository connection is passed for both connection arguments. Any lookup
         // failure becomes an agent-not-found error, which processError throws.
         remoteAgent =
            SnpAgent.getAgentByName(pRemoteAgentName, pMasterRepository,
                                    pMasterRepository, pSecurityToken);
      }
      catch (Exception e)
      {
          processError(
              new OdiAgentException(AgentExceptionKey.AGENT_NOT_FOUND_IN_MASTER, e,
                                   pRemoteAgentName));
      }
      return remoteAgent;
   }

   /**
    * Logs the exception and then always throws it. Callers rely on this to abandon processing; the
    * statements they place after a call here only satisfy the compiler.
    */
   private void processError(OdiAgentException pOdiAgentException) throws OdiAgentException
   {
      AgentLogger.log(pOdiAgentException);
      throw pOdiAgentException;
   }

  /**
   * Checks if a stop session request is authorized. The current
   * Authenticated token is used to determine the same.
   * A request is authorized to stop a SnpSession if the following conditions hold
   * 1. Supervisor in current token
   * 2. Or the current user is the user of the session
   * 3. Or InternalAgentUtils.isAuthorizedToStopSession grants the stop type
   *
   * @param pSession
   * @param pMasterRepository
   * @return true or false
   * @throw OdiAgentException
   */
  public boolean isAuthorizedToStopSession(SnpSession pSession, StopType pStopType,
                                           String pWorkRepositoryName,
                                           oracle.odi.core.security.SecurityManager pSecurityManager,
                                           DwgConnectConnection pMasterRepository,
                                           DwgConnectConnection pWorkRepository,
                                           DwgSecurityManager pSecurityToken)
      throws OdiAgentException
  {
    boolean authorized = false;
    // Without a current authentication the first two conditions are skipped and only the
    // repository-based check decides.
    Authentication authToken = pSecurityManager.getCurrentAuthentication();
    if (authToken != null && (authToken.isSupervisor() ||
          authToken.getUserName().equals(pSession.getUserName())))
    {
       // This case handles the first and second condition mentioned in the Java Doc
       authorized = true;
    }
    else
    {
      try
      {
        // Third condition mentioned in the Java Doc
         authorized = InternalAgentUtils.isAuthorizedToStopSession(pStopType, pMasterRepository,
                                                         pWorkRepository, pSecurityToken);
      }
      catch (SQLMasterReposException e)
      {
        // Each failure is logged and thrown with the session's name and number. The authorization
        // result is never false because of an error.
        String sessionName = pSession.getSessName();
        long sessionId = pSession.getSessNo().getLongValue();
        processError(new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESSION_MASTER_JDBC_ERROR,
                                          e,
                                          sessionName,
                                          "" + sessionId,
                                          getAgentName()));
      }
      catch (SQLWorkReposException e)
      {
        String sessionName = pSession.getSessName();
        long sessionId = pSession.getSessNo().getLongValue();
        processError(new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESSION_WORK_JDBC_ERROR,
                                           e,
                                           sessionName,
                                           "" + sessionId,
                                           getAgentName(),
                                           pWorkRepositoryName));
      }
      catch (Exception e)
      {
        String sessionName = pSession.getSessName();
        long sessionId = pSession.getSessNo().getLongValue();
        processError(new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESSION_UNKNOWN_ERROR,
                                           e,
                                           sessionName,
                                           "" + sessionId,
                                           getAgentName()));
      }
    }
    // Return the final computed authorization

    return authorized;
  }

  /**
   * Checks if a stop session request is authorized. The current
   * Authenticated token is used to determine the same.
   * A request is authorized only if the current token passes the
   * checks performed by isAuthorizedToStopSession() method.
   *
   * If the request is authorized, security checks are disabled
   * on the current token.
   *
   * @param pSession
   * @param pMasterRepository
   * @return true or false
   * @throw OdiAgentException
   */
  private boolean isAuthorizedToStopSessionInternal(SnpSession pSession, StopType pStopType,
                                                    String pWorkRepositoryName,
                                                    oracle.odi.core.security.SecurityManager pSecurityManager,
                                                    DwgConnectConnection pMasterRepository,
                                                    DwgConnectConnection pWorkRepository,
                                                    DwgSecurityManager pSecurityToken) throws OdiAgentException
{
    // On success, the current authentication is cast to InternalAuthentication and its security
    // checks are switched off. Later repository calls in this request are then not denied. Nothing
    // in this class switches them back on.
    boolean authorized = isAuthorizedToStopSession(pSession, pStopType, pWorkRepositoryName,
                                                   pSecurityManager, pMasterRepository,
                                                      pWorkRepository, pSecurityToken);
   // If we are authorized then disable security checks on the token
   // to avoid authorization denies later in the processing logic.
   if (authorized)
   {
      ((InternalAuthentication)pSecurityManager.getCurrentAuthentication()).setSecurityCheckDisabled(true);
   }
   return authorized;
  }

}
