/*
 * Finds sessions that an agent left in status R or W in a work repository and that have no live
 * in-memory counterpart. It sets those sessions, and their step and task log rows still at the
 * running code, to status E, then sends restart or start-scenario requests for the ones that carry
 * a restart type. The public entry points first check authorization against the master repository,
 * then clean either one named work repository or every registered one. Each pass runs inside a
 * DwgObjectTemplate callback with auto-commit, and the cleaned session numbers or per-repository
 * errors are gathered into a JAXB acknowledgement by createResponse. SQL failures go through
 * processError, which tests connection validity to record a down repository on ISessionInformation
 * before rethrowing. For named agents, a background job then continues load plan runs under
 * supervisor credentials.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpLpInst;
import com.torrorix.dwg.dbobj.SnpLpiRun;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentExceptionUtils;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.OdiConfigurationException;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.execution.job.OdiJob;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.response.OdiCleanStaleSessionsAckType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.impl.esscallback.EssCallback;
import oracle.odi.runtime.agent.processor.impl.stalesession.StaleSession;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;

import org.springframework.util.Assert;

public class CleanStaleSessionsUtils {
    /**
     * Subquery returning the numbers of sessions that own a step log whose step (joined on SB_NO
     * and NNO) is flagged CLEANUP_ON_ERROR='1' and whose log row has IS_CLEANED_UP null or '0'.
     * The two agent filters below use it with NOT IN and IN, which splits the candidates into
     * sessions that need a cleanup pass and sessions that do not.
     */
    private static final String TO_CLEAN_STALE_STEP_LOGS = "(select L.SESS_NO from SNP_STEP_LOG L, "+
                                                "SNP_SB_STEP SB where SB.CLEANUP_ON_ERROR ='1' and "+
                                                "SB.SB_NO=L.SB_NO and SB.NNO=L.NNO and (L.IS_CLEANED_UP is null "+
                                                "or L.IS_CLEANED_UP='0'))";

    /**
     * Candidate sessions of the agent bound to :AGENT_NAME, in status R or W, with a non-null
     * MASTER_AGENT_NAME, and with no pending cleanup step. computeStaleSessions wraps these with
     * both StaleSession flags false.
     */
    private static final String CLEAN_STALE_SESSIONS_WHERE_CLAUSE = "(SESS_STATUS='R' or SESS_STATUS='W') and AGENT_NAME=:AGENT_NAME " +
                                                                    "and MASTER_AGENT_NAME is not null " +
                                                                    "and SESS_NO NOT IN " + TO_CLEAN_STALE_STEP_LOGS;

    /**
     * Same filter as the previous clause, but keeping only sessions in the cleanup subquery.
     * Together the two clauses partition the agent's candidates, and these rows are wrapped with
     * the cleanup flag set so markSessionsToError calls cleanUp on them first.
     */
    private static final String CLEAN_STALE_SESSIONS_TO_CLEAN_WHERE_CLAUSE = "(SESS_STATUS='R' or SESS_STATUS='W') and AGENT_NAME=:AGENT_NAME " +
                                                                    "and MASTER_AGENT_NAME is not null " +
                                                                    "and SESS_NO IN " + TO_CLEAN_STALE_STEP_LOGS;

    /**
     * Selects sessions by MASTER_AGENT_NAME rather than AGENT_NAME, restricted to the session type
     * bound to :OWB_SESSION_CODE. computeStaleSessions binds that parameter to "L" and flags the
     * resulting sessions as OWB sessions.
     */
    private static final String CLEAN_STALE_OWB_SESSIONS_WHERE_CLAUSE = "(SESS_STATUS='R' or SESS_STATUS='W') and SESS_TYPE=:OWB_SESSION_CODE " +
                                                                        "and MASTER_AGENT_NAME=:AGENT_NAME";

    /**
     * {0} is replaced through MessageFormat with the date function of the repository technology,
     * so LAST_DATE and SESS_END both take the database's current date. The where clause also
     * requires AGENT_NAME to match, so only rows still assigned to the cleaning agent are updated.
     */
    private static final String CLEAN_STALE_SESSIONS_UPDATE_QUERY = "update SNP_SESSION set SESS_STATUS=:SESS_STATUS, " +
                                                                    "SESS_RC=:SESS_RC, ERROR_MESSAGE=:ERROR_MESSAGE, LAST_USER=" +
                                                                    " :LAST_USER, LAST_DATE={0}, SESS_END={0} " +
                                                                    "where SESS_NO=:SESS_NO and AGENT_NAME=:AGENT_NAME";

    /**
     * Variant for sessions found through MASTER_AGENT_NAME. Matching on that column instead of
     * AGENT_NAME mirrors the select that found them, so these rows can be updated even when
     * AGENT_NAME names another agent.
     */
    private static final String CLEAN_STALE_OWB_SESSIONS_UPDATE_QUERY = "update SNP_SESSION set SESS_STATUS=:SESS_STATUS, " +
                                                                    "SESS_RC=:SESS_RC, ERROR_MESSAGE=:ERROR_MESSAGE, LAST_USER=" +
                                                                    " :LAST_USER, LAST_DATE={0}, SESS_END={0} " +
                                                                    "where SESS_NO=:SESS_NO AND MASTER_AGENT_NAME=:AGENT_NAME";

    /**
     * Only step log rows whose STEP_STATUS equals the bound status are moved to the error status.
     * The caller binds the running code, so steps that already finished keep their outcome. {0}
     * takes the same date function as the session update.
     */
    private static final String CLEAN_STALE_SESS_STEP_LOG_UPDATE_QUERY = "update SNP_STEP_LOG set STEP_STATUS=:STEP_ERROR_STATUS, " +
                                                                    "STEP_RC=:STEP_RC, ERROR_MESSAGE=:ERROR_MESSAGE, STEP_END={0} " +
                                                                    "where SESS_NO=:SESS_NO and STEP_STATUS=:STEP_STATUS";

    /**
     * Task-level counterpart of the step log update, with the same rules: only tasks still at the
     * bound status change, and TASK_END takes the database date.
     */
    private static final String CLEAN_STALE_SESS_TASK_LOG_UPDATE_QUERY = "update SNP_SESS_TASK_LOG set TASK_STATUS=:TASK_ERROR_STATUS, " +
                                                                    "TASK_RC=:TASK_RC, ERROR_MESSAGE=:ERROR_MESSAGE, TASK_END={0} " +
                                                                    "where SESS_NO=:SESS_NO and TASK_STATUS=:TASK_STATUS";

    /**
     * Clean Stale Sessions for a specified work repository.
     *
     * @param  pOdiInstance                  An OdiInstance
     * @param  pWorkRepoName                 Name of a workrepository to clean.
     * @param  pForce                        Flag specifying if the clean up should be
     *                                       done if the work repository is up or down.
     * @param  pDequeueSessions              Whether or not to dequeue sessions
     * @param  pSessionInformation           Session information
     * @param  pAgentName                    Name of the agent who will be doing the clean up.
     * @param  pQueuedSessionExecutor        Queued Session Executor
     * @param  pAgentCredentialProvider      Agent credential provider
     *
     * @return                               JAXBElement of type
     *                                       OdiCleanStaleSessionsAckType
     * 
     * @throws AgentRequestException
     */
    public static JAXBElement<OdiCleanStaleSessionsAckType> cleanStaleSessions(OdiInstance pOdiInstance,
                                                                               String pWorkRepoName,
                                                                               boolean pForce,
                                                                               boolean pDequeueSessions,
                                                                               ISessionInformation pSessionInformation,
                                                                               String pAgentName,                                                                               
                                                                               QueuedSessionsExecutor pQueuedSessionExecutor,
                                                                               IAgentCredentialProvider pAgentCredentialProvider)
		throws AgentRequestException {
        // Name reported as the failing operation in the unauthorized error message.
        final String callerMethod = "OdiCleanStaleSessions";
        // Spring's Assert.hasText throws IllegalArgumentException for a null, empty or
        // whitespace-only name before any repository access happens. The null and empty test
        // further down is therefore already satisfied whenever it is reached.
        Assert.hasText(pWorkRepoName, "WorkRepository name must not be null.");
        List<OdiInstance> cleanedOdiInstanceLst = new ArrayList<OdiInstance>();
        /// This will store sessions that are cleaned up.
        Map<String,Collection<StaleSession>> cleanedStaleSessionsMap = new LinkedHashMap<String,Collection<StaleSession>>();
        // Entries take the form {repository name, numeric error code string, message}. In this
        // single-repository path nothing is added, because failures are thrown as
        // ExecutionException instead, so createResponse emits no error entries here.
        List<String[]> cleanupFailedWorkReposLst = new ArrayList<String[]>();

        // The current authentication is read up front only to name the user in the unauthorized
        // error below.
        Authentication authToken = pOdiInstance.getSecurityManager().getCurrentAuthentication();
        // Authorization runs in its own master-repository callback. Supervisors pass at once, and
        // other users need the cleanstalesessions method granted on the agent object, or on the
        // SnpAgent class when the agent is Internal.
        if (!isAuthorizedToCleanStaleSessions(pAgentName, pWorkRepoName, pOdiInstance)) {
            final OdiAgentException ex = new OdiAgentException(AgentExceptionKey.AGENT_USER_UNAUTHORIZED_ERROR, authToken.getUserName(),
                                                               callerMethod, pAgentName);
            AgentLogger.log(ex);
            // The logged agent exception is rethrown as ExecutionException carrying its ODI error
            // code and full message text, which is what callers of this entry point receive.
            throw new ExecutionException("OdiCleanStaleSessions", ex.getOdiErrorCode(), ex.getFullMessageText());
        }

        // Cleanup happens only when forced or when session information already reports this work
        // repository as down. Otherwise nothing is cleaned and the response lists no repository,
        // although dequeueing below still runs if requested.
        if (pWorkRepoName != null && !pWorkRepoName.equals("") &&
            (pForce || pSessionInformation.isWorkRepositoryDown(pWorkRepoName))) {
            try {
                // On success, the cleaned sessions are stored in cleanedStaleSessionsMap under the
                // repository name. Database and repository-down failures arrive as
                // OdiAgentException raised by processError.
                cleanStaleSessions(pOdiInstance, pWorkRepoName, cleanedStaleSessionsMap, pSessionInformation, 
                                   pAgentName, pAgentCredentialProvider);
            } catch (OdiAgentException e) {
                // A cleanup failure aborts the whole call: no partial response is built and the
                // caller sees an ExecutionException with the agent error code.
                throw new ExecutionException(callerMethod, e.getOdiErrorCode(), e.getFullMessageText());
            }
            cleanedOdiInstanceLst.add(pOdiInstance);
        }
        //submit queued sessions
        if (pDequeueSessions) {
            // The dequeue flag is checked independently of the cleanup gate, so queued sessions
            // are submitted even when no cleanup took place.
            pQueuedSessionExecutor.submitMultipleDequeueAndRunSessionJobs(pOdiInstance);
        }
        
        // Builds the acknowledgement, which holds at most one repository entry in this path.
        JAXBElement<OdiCleanStaleSessionsAckType> resp = createResponse(cleanedStaleSessionsMap, cleanupFailedWorkReposLst);
        cleanedStaleSessionsMap = null;
        return resp;
    }

    /**
     * Clean stale sessions for all work repositories.
     *
     * @param  pOdiInstanceCache               ODI instance cache
     * @param  pAuthenticatedMasterOnlyInstance An authenticated OdiInstance 
     *                                         created with master repository connection info
     * @param  pOdiUser                        The ODI user name
     * @param  pForce                          Whether to cleanup in force mode regardless of     
     *                                         work repository status
     * @param  pDequeueSessions                Whether to dequeue sessions afterwards
     * @param  pSessionInformation             Session information
     * @param  pAgentName                      The agent name
     * @param  pQueuedSessionExecutor          QueuedSessionExecutor
     * @param  pAgentCredentialProvider        The agent credential provider
     * @param  pAgentState                     Agent State
     *
     * @return                                 JAXBElement of type
     *                                         OdiCleanStaleSessionsAckType
     *
     */

    public static JAXBElement<OdiCleanStaleSessionsAckType> cleanStaleSessionsAllWorkRepositories(OdiInstanceCache pOdiInstanceCache,
                                                                                                  OdiInstance pAuthenticatedMasterOnlyInstance,
                                                                                                  String pOdiUser,
                                                                                                  boolean pForce,
                                                                                                  boolean pDequeueSessions,
                                                                                                  ISessionInformation pSessionInformation,
                                                                                                  String pAgentName,                                                                               
                                                                                                  QueuedSessionsExecutor pQueuedSessionExecutor,
                                                                                                  IAgentCredentialProvider pAgentCredentialProvider,
                                                                                                  OdiAgentExceptionUtils.AgentState pAgentState){
        // Name reported as the failing operation in the unauthorized error message.
        final String callerMethod = "OdiCleanStaleSessions";
        /// This will store sessions that are cleaned up.
        Map<String,Collection<StaleSession>> cleanedStaleSessionsMap = new LinkedHashMap<String,Collection<StaleSession>>();
        // Holds only instances whose cleanup returned normally. These drive dequeueing and the
        // token clearing in the finally block.
        List<OdiInstance> cleanedOdiInstanceLst = new ArrayList<OdiInstance>();
        // Per-repository failures are collected as {name, code, message} triples instead of being
        // thrown, so one bad repository does not stop the loop over the others.
        List<String[]> cleanupFailedWorkReposLst = new ArrayList<String[]>();
        
        try {
            // The check is made at master level, so an empty repository name is passed; getAgent
            // uses it only in error messages.
            if (!isAuthorizedToCleanStaleSessions(pAgentName, "", pAuthenticatedMasterOnlyInstance)) {
                // The authentication is fetched only on the failure path, to name the user in the
                // error.
                Authentication authToken = pAuthenticatedMasterOnlyInstance.getSecurityManager().getCurrentAuthentication();
                final OdiAgentException ex = new OdiAgentException(AgentExceptionKey.AGENT_USER_UNAUTHORIZED_ERROR, authToken.getUserName(),
                                                                   callerMethod, pAgentName);
                AgentLogger.log(ex);
                // This ExecutionException leaves the method with only the finally block running,
                // and at that point the instance list is still empty.
                throw new ExecutionException("OdiCleanStaleSessions", ex.getOdiErrorCode(), ex.getFullMessageText());
            }        
            // Raw Vector of SnpRemRep records read from the master repository. A read failure ends
            // the whole call with ExecutionException code 99999.
            Vector workRepositories = getAllWorkRepos(pAuthenticatedMasterOnlyInstance, pSessionInformation, pAgentName);
            for (Iterator iter = workRepositories.iterator(); iter.hasNext();) {
                // The cast relies on getAllWorkRepos returning only SnpRemRep elements.
                SnpRemRep workRepo = (SnpRemRep)iter.next();
                final String workRepoName = workRepo.getRepName();
                // Stays null until getTargetOdiInstance succeeds, so each catch block can tell
                // whether there is a thread authentication to clear.
                OdiInstance targetOdiInstance = null;
                try {
                    // The same force-or-down gate as the single-repository path, evaluated
                    // separately for each repository.
                    if ( pForce || pSessionInformation.isWorkRepositoryDown(workRepoName) ) {
                        // May set a supervisor authentication on the current thread for the cached
                        // instance, which must be cleared later.
                        targetOdiInstance = getTargetOdiInstance(pOdiInstanceCache, workRepoName, pOdiUser, pAgentCredentialProvider);
                        cleanStaleSessions(targetOdiInstance, workRepoName, cleanedStaleSessionsMap, pSessionInformation, 
                                           pAgentName, pAgentCredentialProvider);
                        // Reached only if cleanStaleSessions returned without throwing.
                        cleanedOdiInstanceLst.add(targetOdiInstance);
                    } 
                } catch (OdiConfigurationException e) {
                    // A configuration error, such as failing to obtain a usable instance for this
                    // repository, is converted with the agent state and logged under the database
                    // error key, then recorded as a failure for this repository.
                    final OdiAgentException agentException = OdiAgentExceptionUtils.createAgentException(e, pAgentState, 
                                                                                                         pAgentName, workRepoName);
                    AgentLogger.log(new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR, 
                                                          agentException, pAgentName, workRepoName));
                    // Concatenation turns the numeric code into the string form the failure triple
                    // expects; createResponse parses it back.
                    String errorCode = "" + agentException.getOdiErrorCode();
                    String errorMessage = agentException.getFullMessageText();
                    cleanupFailedWorkReposLst.add(new String[] {workRepoName, errorCode, errorMessage});
                    // A failed instance is never added to cleanedOdiInstanceLst, so its thread
                    // authentication must be cleared here or the finally block would miss it.
                    if (targetOdiInstance != null) {
                        clearAuthenticationToken(targetOdiInstance);
                    }
                } catch (OdiAgentException e) {
                    // OdiAgentException from processError was already logged where it was created,
                    // so it is only recorded here.
                    String errorCode = "" + e.getOdiErrorCode();
                    String errorMessage = e.getFullMessageText();
                    cleanupFailedWorkReposLst.add(new String[] {workRepoName, errorCode, errorMessage});
                    if (targetOdiInstance != null) {
                        clearAuthenticationToken(targetOdiInstance);
                    }
                } catch (Exception e) {
                    // Any other exception is recorded with the fixed code 99999 and its localized
                    // message. The code must stay numeric because createResponse converts it with
                    // new Integer.
                    cleanupFailedWorkReposLst.add(new String[] {workRepoName, String.valueOf(99999),
                                                                e.getLocalizedMessage()});
                    if (targetOdiInstance != null) {
                        clearAuthenticationToken(targetOdiInstance);
                    }
                }
            }
            //submit queued sessions
            if (pDequeueSessions) {
                // Dequeueing runs only for repositories that were actually cleaned; skipped or
                // failed repositories get no dequeue.
                for (OdiInstance instance : cleanedOdiInstanceLst) {
                    pQueuedSessionExecutor.submitMultipleDequeueAndRunSessionJobs(instance);
                }
            }
    
            // Successful repositories come first in cleaning order, followed by the failed ones.
            JAXBElement<OdiCleanStaleSessionsAckType> resp = createResponse(cleanedStaleSessionsMap, cleanupFailedWorkReposLst);
            cleanedStaleSessionsMap = null;
            return resp;
        } finally {
            // Runs on every exit, including an authorization or repository-list
            // ExecutionException, so no thread authentication created for a cleaned instance
            // outlives the call.
            clearAuthenticationTokens(cleanedOdiInstanceLst);
        }

    }

    /**
     * Clean stale sessions for all work repositories.
     *
     * @param  pOdiInstanceCache               ODI instance cache
     * @param  pAuthenticatedMasterOnlyInstance An authenticated OdiInstance 
     *                                         created with master repository connection info
     * @param  pOdiUser                        The ODI user name
     * @param  pForce                          Whether to cleanup in force mode regardless of     
     *                                         work repository status
     * @param  pDequeueSessions                Whether to dequeue sessions afterwards
     * @param  pSessionInformation             Session information
     * @param  pAgentName                      The agent name
     * @param  pQueuedSessionExecutor          QueuedSessionExecutor
     * @param  pAgentCredentialProvider        The agent credential provider
     *
     * @return                                 JAXBElement of type
     *                                         OdiCleanStaleSessionsAckType
     *
     */

    public static JAXBElement<OdiCleanStaleSessionsAckType> cleanStaleSessionsAllWorkRepositories(OdiInstanceCache pOdiInstanceCache,
                                                                                                  OdiInstance pAuthenticatedMasterOnlyInstance,
                                                                                                  String pOdiUser,
                                                                                                  boolean pForce,
                                                                                                  boolean pDequeueSessions,
                                                                                                  ISessionInformation pSessionInformation,
                                                                                                  String pAgentName,                                                                               
                                                                                                  QueuedSessionsExecutor pQueuedSessionExecutor,
                                                                                                  IAgentCredentialProvider pAgentCredentialProvider){
        // Convenience overload that supplies START as the agent state. That state only affects how
        // configuration errors are converted into agent exceptions.
        return cleanStaleSessionsAllWorkRepositories(pOdiInstanceCache, pAuthenticatedMasterOnlyInstance, 
                                                     pOdiUser,pForce, pDequeueSessions, pSessionInformation, 
                                                     pAgentName, pQueuedSessionExecutor, pAgentCredentialProvider, OdiAgentExceptionUtils.AgentState.START);
    }
    
    /**
     * Gets all work repositories.
     *
     * @param  pOdiInstance           OdiInstance created from an authenticated context
     * @param  pSessionInformation    Session information
     * @param  pAgentName             Agent name
     *
     * @return                        A Vector containing SnpRemRep objects
     *
     */
    private static Vector getAllWorkRepos(OdiInstance pOdiInstance,
                                          ISessionInformation pSessionInformation,
                                          String pAgentName) {
        // The callback gets only the security token and the master connection, since work
        // repositories are listed from the master repository.
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.setUseAutoCommit(true);
        // The callback's Object result is cast back to Vector, and it is null only if the read
        // produced no list.
        return (Vector)template.execute(new IMasterRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository) {
                Vector workRepositories = null;
                try {
                    // Passes no parameters and no where clause, with the master connection in both
                    // connection slots.
                    workRepositories =
                            SnpRemRep.getObjectLst(null, pMasterRepository,
                                                   pMasterRepository, pSecurityToken,
                                                   null);
    
                } catch (SQLException e) {                
                    String errorMessage = null;
                    try {
                        // processError always throws, rethrowing the original exception when the
                        // connection is still valid or a repository-down exception otherwise. That
                        // is why this catch always ends in an ExecutionException with code 99999
                        // and whichever message was thrown. The master connection fills both
                        // connection arguments and the repository name is empty.
                        processError(new OdiAgentException(AgentExceptionKey.AGENT_MASTER_JDBC_ERROR, pAgentName), "", pMasterRepository,
                                     pMasterRepository, pSessionInformation, pAgentName);
                    } catch (OdiAgentException agentException) {
                        errorMessage = agentException.getFullMessageText();
                        throw new ExecutionException("OdiCleanStaleSessions",
                                                     99999, errorMessage);
                    }
                } catch (Exception e) {
                    // Any other failure is logged as an unexpected error and reported with code
                    // 99999.
                    OdiAgentException ex =
                        new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR, pAgentName, "");
                    AgentLogger.log(ex);
                    throw new ExecutionException("OdiCleanStaleSessions",
                                                 99999, ex.getFullMessageText());
                }
                return workRepositories;
            }
        });
    }
    
    /** 
     * Helper method that converts a Map consisting of list of session numbers
     * with work repository names to mulitple JAXB objects.
     * 
     * @param  cleanedStaleSessionsMap    Stale sessions map
     * @param  cleanupFailedWorkReposLst  List of work repositories
     *
     * @return JAXBElement containing cleaned up work repos and sessions
     * 
     */
    protected static JAXBElement<OdiCleanStaleSessionsAckType> createResponse(Map<String,Collection<StaleSession>> cleanedStaleSessionsMap,
                                                                              List<String[]> cleanupFailedWorkReposLst){
        // XmlBindHelper supplies an empty acknowledgement, and its WorkRepository list is filled
        // in place. For example, the map {WREP1=[101, 102]} with the failure {WREP2, "99999", msg}
        // yields WREP1 carrying sessions 101 and 102, then WREP2 carrying code 99999 and msg with
        // no sessions.
        JAXBElement<OdiCleanStaleSessionsAckType> cleanStaleSessResponse =
            XmlBindHelper.getInstance().createOdiCleanStaleSessionsResponse();
        OdiCleanStaleSessionsAckType cleanStaleSessResp =
            cleanStaleSessResponse.getValue();
        // Iterates in the map's insertion order, one WorkRepository element per cleaned
        // repository.
        for (Iterator<String> iter = cleanedStaleSessionsMap.keySet().iterator();
             iter.hasNext(); ) {
            String workRepoName = iter.next();
            OdiCleanStaleSessionsAckType.WorkRepository workRepoType =
                XmlBindHelper.getInstance().createWorkRepositoryType();
            // The element is added to the response before it is filled; setting its fields
            // afterwards changes the same object.
            cleanStaleSessResp.getWorkRepository().add(workRepoType);
            workRepoType.setName(workRepoName);
            Collection<StaleSession> staleSessions =
                        cleanedStaleSessionsMap.get(workRepoName);
            // Only the session number of each StaleSession appears in the response; the OWB and
            // cleanup flags are not reported.
            for (StaleSession staleSess : staleSessions) {
                workRepoType.getSession().add(staleSess.getSessNo());
            }
        }
        for (Iterator<String[]> iter= cleanupFailedWorkReposLst.iterator();     
             iter.hasNext(); ) {
            // The triple layout is fixed by the callers: index 0 is the repository name, 1 the
            // numeric error code as text, and 2 the message.
            String[] workRepoErrorCodes = iter.next();
            String workRepoName = workRepoErrorCodes[0];
            String errorCode = workRepoErrorCodes[1];
            String errorMessage = workRepoErrorCodes[2];
            OdiCleanStaleSessionsAckType.WorkRepository workRepoType =
                XmlBindHelper.getInstance().createWorkRepositoryType();
            cleanStaleSessResp.getWorkRepository().add(workRepoType);
            workRepoType.setName(workRepoName);
            // new Integer throws NumberFormatException if the code text is not an integer. The
            // callers build it only from getOdiErrorCode or 99999.
            workRepoType.setErrorCode(new Integer(errorCode));
            workRepoType.setErrorMessage(errorMessage);   
        }
        return cleanStaleSessResponse;
    }

    /**
     * Runs one repository's whole cleanup inside a single work-repository callback with
     * auto-commit. It chooses the stale sessions, marks them in error, sends restarts, records
     * them in the shared map, flags the repositories as back up and, for named agents, starts load
     * plan continuation. SQL and query errors go to processError, which throws. Any other
     * exception is only logged, so the caller then treats the repository as cleaned.
     */
    private static void cleanStaleSessions(OdiInstance pOdiInstance, 
                                           final String pWorkRepoName,
                                           final Map<String,Collection<StaleSession>> cleanedStaleSessionsMap,
                                           final ISessionInformation pSessionInformation, 
                                           final String pAgentName, 
                                           final IAgentCredentialProvider pAgentCredentialProvider)
            throws OdiAgentException, RepositoryDownException {
        // Alias of the session information used inside the anonymous callback.
        final ISessionInformation sessInfo = pSessionInformation;
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        // Auto-commit is enabled on the template that runs the whole repository pass.
        template.setUseAutoCommit(true);
        template.execute(new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) {           
                try {
                    Collection<StaleSession> staleSessionIDs = null;
                    // For the Internal agent, or a null agent name, candidates come from the
                    // in-memory stale list kept by session information instead of repository
                    // queries. Each number is loaded with getObjectByIdent and wrapped with both
                    // flags false, so neither the OWB update nor cleanUp applies.
                    if(isInternalAgent(pAgentName)) {
                        // Keyed by session number: a repeated id keeps its first position but
                        // holds the last loaded session.
                        Map<Long, StaleSession> staleSessionsById = new LinkedHashMap<Long, StaleSession>();
                        for(Long sessId : (List<Long>) sessInfo.getStaleSessions(pWorkRepoName)) {
                            SnpSession session = (SnpSession) SnpSession.getObjectByIdent(new SnpsParam[] { new SnpsParam(sessId, Types.NUMERIC) },
                                          pWorkRepository, pMasterRepository, pSecurityToken);
                            staleSessionsById.put(sessId, new StaleSession(session, false, false));
                        }                        
                        staleSessionIDs = staleSessionsById.values();
                    }
                    else {
                        // Named agents derive their candidates from repository queries, minus the
                        // sessions still running in memory.
                        staleSessionIDs =
                                computeStaleSessions(pWorkRepoName, pMasterRepository,
                                                     pWorkRepository, pSecurityToken, pAgentName, pSessionInformation);
                    }
                    
                    // Sessions are marked in error before any restart request is sent for them.
                    // Only a non-empty set is stored in the map, so a repository with nothing to
                    // clean is absent from the response.
                    if (staleSessionIDs != null && staleSessionIDs.size() > 0) {
                        markSessionsToError(staleSessionIDs, pMasterRepository,
                                                       pWorkRepository, pSecurityToken,
                                                       pAgentName, pAgentCredentialProvider,
                                                       pSessionInformation);
                        restartRestartableSessions(staleSessionIDs, pOdiInstance,
                                                       pMasterRepository, pWorkRepository,
                                                       pSecurityToken,
                                                       pAgentName, pAgentCredentialProvider,
                                                       pSessionInformation);
                        cleanedStaleSessionsMap.put(pWorkRepoName,
                                                    staleSessionIDs);  
                    }
                    // Reached after any pass that did not throw, even with no stale sessions, so a
                    // cleanup clears the down state of both this work repository and the master
                    // repository.
                    sessInfo.workRepositoryCameBackUp(pWorkRepoName);
                    sessInfo.masterRepositoryCameBackUp();
                    
                    // Reports the number of sessions handled for this repository to the agent
                    // tracker.
                    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_CLEANED_UP_SESSIONS, pAgentName,
                                                            staleSessionIDs.size()+"", pWorkRepoName,""));
                                    
                    // The Internal agent (or a null name) skips load plan continuation. For other
                    // agents it runs in the background, so this callback does not wait for it.
                    if( !isInternalAgent(pAgentName) ) {
                        startContinueLoadPlansThread(pAgentName, pOdiInstance, 
                                                     pSessionInformation, pAgentCredentialProvider, pWorkRepoName);
                    }
                    
                } catch (SQLException e) {
                    // processError throws either this database error or a repository-down error,
                    // and that exception leaves the callback. This is how the callers receive
                    // OdiAgentException.
                    processError(new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR, e, 
                                                       pAgentName, pWorkRepoName), pWorkRepoName, pMasterRepository,
                                 pWorkRepository, pSessionInformation, pAgentName);
                } catch (SnpsQueryException e) {
                    // Query-layer failures are routed through processError in the same way as SQL
                    // failures.
                    processError(new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR, e, 
                                                       pAgentName, pWorkRepoName), pWorkRepoName, pMasterRepository,
                                 pWorkRepository, pSessionInformation, pAgentName);
                } catch (Exception e) {
                    // Unexpected failures are only logged: the method then returns normally, and
                    // the all-repository path adds the instance to its cleaned list.
                    AgentLogger.log(new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR, e,
                                                          pAgentName,
                                                          pWorkRepoName));
                }
                return null;
            }
        });
    }    
    
    /**
     * Handles an agent exception that happened because of an SQL Exception.
     * @param pOriginalException original OdiAgentException with SQLException
     *                           as cause exception
     * @param pWorkRepoName Work Repository Name
     * @param pMasterRepository Master repository
     * @param pWorkRepository Work repository
     * @param pSessionInformation Session Information
     * @param pAgentName Name of the agent
     * @throws OdiRuntimeException
     */
    protected static void processError(final OdiAgentException pOriginalException, 
                                       final String pWorkRepoName,
                                       final DwgConnectConnection pMasterRepository,
                                       final DwgConnectConnection pWorkRepository,
                                       final ISessionInformation pSessionInformation,
                                       final String pAgentName)
            throws OdiRuntimeException {
        
        // At most one flag is set. The master connection is tested first, and the work connection
        // is tested only when the master is valid. Example: master valid and work invalid reports
        // only the work repository down, then throws the repo-down exception wrapping the
        // original.
        boolean masterRepoDown = false;
        boolean workRepoDown = false;
        
        if (!pMasterRepository.isValidInPool()) {
            masterRepoDown = true;
        }
        else if (!pWorkRepository.isValidInPool()){
            workRepoDown = true;
        }
        
        // With both connections valid, the failure is not attributed to connectivity: the original
        // exception is logged and rethrown unchanged.
        if (!masterRepoDown && !workRepoDown) {
            AgentLogger.log(pOriginalException);
            throw pOriginalException;
        }
        
        if (workRepoDown) {
            // Records the down state against this repository name and agent.
            pSessionInformation.workRepositoryWentDown(pWorkRepoName, pAgentName, true);
        }
        
        if (masterRepoDown) {
            // A master failure is recorded with the work repository name as well.
            pSessionInformation.masterRepositoryWentDown(pWorkRepoName, pAgentName, true);
        }
        
        // Every path through this method ends in a throw, which getAllWorkRepos relies on when it
        // converts the result into an ExecutionException.
        OdiAgentException ex = 
            new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_ERROR_REPO_DOWN, pOriginalException, pAgentName, 
                                  pWorkRepoName);
        AgentLogger.log(ex);
        throw ex;        
        
    }
    
    /**
     * Gets a Target OdiInstance. If needed, create and authentication object
     * with Supervisor credentials.
     * 
     * @param  pOdiInstanceCache        ODI instance cache
     * @param  pWorkRepoName            Work repository name
     * @param  pOdiUser                 ODI USer that submitted the command
     * @param  pAgentCredentialProvider AgentCredentialProvider 
     * 
     * @return The target OdiInstance
     */
    private static OdiInstance getTargetOdiInstance(OdiInstanceCache pOdiInstanceCache,
                                                    String pWorkRepoName,
                                                    String pOdiUser,
                                                    IAgentCredentialProvider pAgentCredentialProvider) {
        // Comes from the shared cache, so the same instance can be handed out again, which is why
        // its thread authentication is cleared after use.
        OdiInstance targetOdiInstance =
            pOdiInstanceCache.getWorkInstance(pWorkRepoName);
        // A new authentication is created only when none is current, so an authentication already
        // on the thread is kept and reused.
        if (targetOdiInstance.getSecurityManager().getCurrentAuthentication() ==
            null) {
            // Supervisor user and password come from the agent credential provider, with the
            // submitting ODI user passed alongside them.
            String odiSupervisorUser =
                pAgentCredentialProvider.getCredential().getOdiUser();
            char[] odiSupervisorPassword =
                pAgentCredentialProvider.getCredential().getOdiPassword();
            Authentication auth =
                targetOdiInstance.getSecurityManager().createAuthentication(odiSupervisorUser,
                                                                            odiSupervisorPassword,
                                                                            pOdiUser);            
            // Binds the authentication to the current thread, so later template calls on this
            // thread run under it until clearAuthenticationToken removes it.
            targetOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
            
        }
        return targetOdiInstance;
    }
    
    /**
     * Merges three repository queries into one map keyed by session number, then drops the
     * sessions still running in memory. A later put replaces the value, so a session matched by
     * both a regular query and the OWB query ends up flagged as OWB. Example: repository rows 10
     * (plain), 11 (needs cleanup) and 12 (OWB) with memory list [11] yield [10, 12].
     */
    private static Collection<StaleSession> computeStaleSessions(String pWorkRepositoryName,
                                                        DwgConnectConnection pMasterRepository,
                                                        DwgConnectConnection pWorkRepository,
                                                        DwgSecurityManager pSecurityToken,
                                                        String pAgentName, ISessionInformation pSessionInformation)
            throws Exception, SQLException {

        // LinkedHashMap keeps the query order, which markSessionsToError and the response follow.
        Map<Long, StaleSession> runningSessionIdsFromRepository = new LinkedHashMap<Long, StaleSession>();
        Vector<SnpSession> runningSessionsFromRepository =
            SnpSession.getObjectLst(new SnpsParam[] { new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME") }, pWorkRepository,
                                    pMasterRepository, pSecurityToken, CLEAN_STALE_SESSIONS_WHERE_CLAUSE);
        for (SnpSession session : runningSessionsFromRepository) {
            runningSessionIdsFromRepository.put(session.getSessNo().getLongValue(),
                                                new StaleSession(session, false, false));
        }
        
        // Sessions with a pending cleanup step get the second StaleSession flag set, which makes
        // markSessionsToError call cleanUp.
        Vector<SnpSession> runningSessionsToCleanFromRepository = 
            SnpSession.getObjectLst(new SnpsParam[] { new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME") }, pWorkRepository,
                                    pMasterRepository, pSecurityToken, CLEAN_STALE_SESSIONS_TO_CLEAN_WHERE_CLAUSE);
        for (SnpSession session : runningSessionsToCleanFromRepository) {
            runningSessionIdsFromRepository.put(session.getSessNo().getLongValue(),
                                                new StaleSession(session, false, true));
        }
        
        // Binds the agent name to MASTER_AGENT_NAME and "L" to the session type for the OWB
        // clause.
        Vector<SnpSession> runningOWBSessionsFromRepository =
            SnpSession.getObjectLst(new SnpsParam[] { new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME"),                                                      
                                                      new SnpsParam("L", Types.VARCHAR, "OWB_SESSION_CODE") }, 
                                                      pWorkRepository,
                                                      pMasterRepository,
                                                      pSecurityToken,
                                                      CLEAN_STALE_OWB_SESSIONS_WHERE_CLAUSE);
        for (SnpSession session : runningOWBSessionsFromRepository) {
            runningSessionIdsFromRepository.put(session.getSessNo().getLongValue(),
                                                new StaleSession(session, true, false));
        }
        
        // Session numbers that session information still lists as running for this repository are
        // removed, so only sessions without an in-memory counterpart remain.
        List<Long> runningSessionIdsFromMemList =
            pSessionInformation.getRunningTaskList(pWorkRepositoryName);
        for (Long sessionId : runningSessionIdsFromMemList) {
            runningSessionIdsFromRepository.remove(sessionId);
        }
        // Returns the map's values view, in insertion order.
        return runningSessionIdsFromRepository.values();
     
    }

    /**
     * Handles only sessions that have a non-null restart type. For each, it builds an
     * OdiRepositoryUtil on the current connections to resolve the physical agent URL, then sends
     * either a start-scenario request or a restart-session request to that agent.
     */
    private static void restartRestartableSessions(Collection<StaleSession> pSessionIdList,
                                                   OdiInstance pOdiInstance,
                                                   DwgConnectConnection pSecurityConnection,
                                                   DwgConnectConnection pRepositoryConnection,
                                                   DwgSecurityManager pSecurityToken,
                                                   String pAgentName,
                                                   IAgentCredentialProvider pAgentCredentialProvider,
                                                   ISessionInformation pSessionInformation)
        throws SecurityAccessException, SQLException, Exception {
        // Spring Assert throws IllegalArgumentException before any session is processed if no
        // credential provider is given.
        Assert.notNull(pAgentCredentialProvider, "pAgentCredentialProvider should not be null");
        
        for (StaleSession staleSession : pSessionIdList) {
            SnpSession session = staleSession.getSession();
            if (session.getRestartType() != null) {
                OdiRepositoryUtil odiRep =
                    new OdiRepositoryUtil(session.getWorkRepositoryName());
                odiRep.setDwgMasterRepConnection(pSecurityConnection);
                odiRep.setDwgWorkRepConnection(pRepositoryConnection);
                odiRep.setSecurityToken(pSecurityToken);
                // The URL belongs to the agent named on the session record, which is not
                // necessarily the agent doing the cleanup.
                String physicalAgentUrl =
                    odiRep.getAgentUrl(session.getAgentName());

                boolean isRestartSession = false;
                // Restart type "RN" with a scenario name starts the scenario again. Any other
                // restart type, or "RN" without a scenario, falls through to a session restart
                // below.
                if ("RN".equals(session.getRestartType())) {
                    // scenario sessions are restarted by starting the scenario again
                    if (session.getScenName() != null) {
                        isRestartSession = true;

                        // The stored variable string is decoded into name/value pairs.
                        // StartupParams is passed as null when the session holds no variable
                        // string.
                        Map<String, String> varValueMap =
                            getVarValueMap(VariablesEncoder.decode(session.getCurrentVariableValuesString()));
                        StartupParams startupParams =
                            session.getCurrentVariableValuesString() != null ?
                            new StartupParams(varValueMap) : null;
                        // The step-level log method comes from the SessionStepIndLogMethod session
                        // parameter. It is used only when exactly one row exists; zero or several
                        // rows give null.
                        Vector<?> paramSessRecords =
                            SnpParamSess.getObjectLst(new SnpsParam[] { new SnpsParam(Long.valueOf(session.getSessNo().getLongValue()), Types.NUMERIC, "SESS_NO") },
                                                      pRepositoryConnection, pSecurityConnection, pSecurityToken,
                                                      "SESS_NO=:SESS_NO and PARAM_NAME='SessionStepIndLogMethod'");
                        String paramValue =
                            (paramSessRecords.size() == 1) ?
                            ((SnpParamSess)paramSessRecords.get(0)).getValue() :
                            null;
                        // Enum.valueOf throws IllegalArgumentException if the stored text is not
                        // an IndLogMethod constant name.
                        IRuntimeEngineInvoker.IndLogMethod sessLogMethod =
                            session.getIndLogMethod() != null ?
                            IRuntimeEngineInvoker.IndLogMethod.valueOf(session.getIndLogMethod()) :
                            null;
                        IRuntimeEngineInvoker.IndLogMethod stepLogMethod =
                            paramValue != null ?
                            IRuntimeEngineInvoker.IndLogMethod.valueOf(paramValue) :
                            null;
                        // Sent with no keywords and synchronous false, reusing the session's
                        // context, log methods, work repository and invocation properties. The log
                        // level is narrowed from long to int.
                        invokeStartScenarioRequestOnAgent(session.getScenName(),
                                                          session.getScenVersion(),
                                                          startupParams, null,
                                                          session.getContextCode(),
                                                          sessLogMethod,
                                                          stepLogMethod,
                                                          (int)session.getLogLevel().getLongValue(),
                                                          false, session.getWorkRepositoryName(),
                                                          session.getInvocationProperties(),
                                                          physicalAgentUrl,
                                                          pOdiInstance, pAgentCredentialProvider, session.getAgentName());
                    }
                }

                if (!isRestartSession) {
                    // Invocation properties are created when absent so the restart flag can be
                    // stored on the session object.
                    if (session.getInvocationProperties() == null) {
                        session.setInvocationProperties(new Properties());
                    }
                    // The flag is "true" only for restart type "RS". For example, "RS" gives
                    // "true", and "RN" without a scenario gives "false".
                    session.getInvocationProperties()
                           .put("RestartAllTasksInFailedStep",
                                String.valueOf("RS".equals(session.getRestartType())));
                    // Restarts by session number at the session agent's URL, while the cleaning
                    // agent's name is passed as the last argument.
                    OdiRepositoryUtil.invokeRestartSessionRequestOnAgent(session.getSessNo().getLongValue(),
                                                                          physicalAgentUrl,
                                                                          null, false,                                                               
                                                                          session.getWorkRepositoryName(),
                                                                          session.getInvocationProperties(),                                                                                                                                                    
                                                                          pOdiInstance,
                                                                          pAgentCredentialProvider,
                                                                          (int)session.getLogLevel().getLongValue(),
                                                                          pAgentName);                                
                }
            }
        }
    }

    /**
     * Makes three passes over the list. The first updates each session row (after an optional
     * cleanUp) and its ESS status, the second moves running step logs to E, and the third does the
     * same for task logs. Each update uses its own SnpsQuery, which is closed in finally. An
     * exception stops all remaining work, so sessions later in the list stay unmarked.
     */
    private static void markSessionsToError(Collection<StaleSession> pSessionIdList,
                                                   DwgConnectConnection pSecurityConnection,
                                                   DwgConnectConnection pRepositoryConnection,
                                                   DwgSecurityManager pSecurityToken,
                                                   String pAgentName,
                                                   IAgentCredentialProvider pAgentCredentialProvider, ISessionInformation pSessionInformation)
        throws SecurityAccessException, SQLException, Exception {
        // Spring Assert rejects a null provider before any update.
        Assert.notNull(pAgentCredentialProvider, "pAgentCredentialProvider should not be null");
        
        // Computed once: the error code of CLEAN_STALE_SESSION_ERROR_MSG becomes SESS_RC, STEP_RC
        // and TASK_RC for every session, OWB sessions included.
        String sessRc = AgentExceptionKey.CLEAN_STALE_SESSION_ERROR_MSG.getStringErrorCode();
        String sessionCleanedMsg = AgentExceptionKey.CLEAN_STALE_SESSION_ERROR_MSG.getLocalizedMessage(pAgentName);
        // Message localized with the cleaning agent's name, used only for OWB session rows.
        String owbSessionCleanedMsg = AgentExceptionKey.CLEAN_STALE_OWB_SESSION_ERROR_MSG.getLocalizedMessage(pAgentName);;
                         
        for (StaleSession session: pSessionIdList) {
            SnpsQuery updateSessQuery = null;
            try {
                String errMsg = null;
                updateSessQuery = new SnpsQuery();
                updateSessQuery.setDbConnection(pRepositoryConnection.getConnectConnection());
                // OWB sessions get their own message and the update keyed on MASTER_AGENT_NAME,
                // matching the query that found them.
                if (session.isOwbSession()) {
                    errMsg = owbSessionCleanedMsg;
                    updateSessQuery.setSqlTxt(MessageFormat.format(CLEAN_STALE_OWB_SESSIONS_UPDATE_QUERY,
                                        new Object[] { pRepositoryConnection.getConnectionTechno().getDateFct() }));
                }
                else {
                    errMsg = sessionCleanedMsg;
                    // Other sessions use the update keyed on AGENT_NAME, with the date function
                    // substituted for {0}.
                    updateSessQuery.setSqlTxt(MessageFormat.format(CLEAN_STALE_SESSIONS_UPDATE_QUERY,
                                        new Object[] { pRepositoryConnection.getConnectionTechno().getDateFct() }));
                }
                // cleanUp runs before the status update, with the agent's credential provider set
                // on the session first. If it throws, this session's update is skipped and the
                // exception leaves the method.
                if (session.needsToBeCleaned()) {
                    session.getSession().setCrendentialProvider(pAgentCredentialProvider);
                    session.cleanUp(pSecurityToken.getOdiInstance(),
                                    pSessionInformation);
                }
                // Binds status "E", the shared return code, the security token's user as LAST_USER
                // and the message as a CLOB.
                updateSessQuery.addParam(new SnpsParam[] { new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME"),
                                                           new SnpsParam(session.getSessNo(), Types.INTEGER, "SESS_NO"),
                                                           new SnpsParam("E", Types.VARCHAR, "SESS_STATUS"),
                                                           new SnpsParam(sessRc, Types.VARCHAR, "SESS_RC"),
                                                           new SnpsParam(pSecurityToken.getUserName(), Types.VARCHAR,
                                                                         "LAST_USER"),
                                                           new SnpsParam(errMsg, Types.CLOB, "ERROR_MESSAGE") });
                // The affected-row count is not checked.
                updateSessQuery.executeUpdate();
            } finally {
                if (updateSessQuery != null) {
                    updateSessQuery.close();
                }
            }
                       
            //update ESS
            EssCallback.updateEssStatus(pSecurityToken, pSecurityConnection, pRepositoryConnection, session.getSessNo(), 
                                        "E", sessionCleanedMsg, pAgentCredentialProvider);
        }
        
        // Step logs are handled only after every session row has been updated, each with a fresh
        // query.
        for (StaleSession session: pSessionIdList) {
            SnpsQuery updateStepLogQuery = null;
            try {
                updateStepLogQuery = new SnpsQuery();
                updateStepLogQuery.setDbConnection(pRepositoryConnection.getConnectConnection());
                // The same date function fills STEP_END as the session update.
                updateStepLogQuery.setSqlTxt(MessageFormat.format(CLEAN_STALE_SESS_STEP_LOG_UPDATE_QUERY,
                                                      new Object[] { pRepositoryConnection.getConnectionTechno().getDateFct() }));
                updateStepLogQuery.addParam(new SnpsParam[] { new SnpsParam(session.getSessNo(), Types.INTEGER, "SESS_NO"),
                                                              new SnpsParam("E", Types.VARCHAR, "STEP_ERROR_STATUS"),
                                                              new SnpsParam(sessRc, Types.VARCHAR, "STEP_RC"),
                                                              new SnpsParam(sessionCleanedMsg, Types.CLOB, "ERROR_MESSAGE"),
                                                              new SnpsParam(SnpStepLog.STATUS_RUNNING_CODE, Types.VARCHAR, "STEP_STATUS") });
                // Only rows still at the running code change, so completed steps keep their
                // status.
                updateStepLogQuery.executeUpdate();
            } finally {
                if (updateStepLogQuery != null) {
                    updateStepLogQuery.close();
                }
            }
        }
        
        // Task logs follow the same pattern. SnpStepLog's running code is also used as the task
        // status to match.
        for (StaleSession session: pSessionIdList) {
            SnpsQuery updateTaskLogQuery = null;
            try {
                updateTaskLogQuery = new SnpsQuery();
                updateTaskLogQuery.setDbConnection(pRepositoryConnection.getConnectConnection());
                updateTaskLogQuery.setSqlTxt(MessageFormat.format(CLEAN_STALE_SESS_TASK_LOG_UPDATE_QUERY,
                                                      new Object[] { pRepositoryConnection.getConnectionTechno().getDateFct() }));
                updateTaskLogQuery.addParam(new SnpsParam[] { new SnpsParam(session.getSessNo(), Types.INTEGER, "SESS_NO"),
                                                              new SnpsParam("E", Types.VARCHAR, "TASK_ERROR_STATUS"),
                                                              new SnpsParam(sessRc, Types.VARCHAR, "TASK_RC"),
                                                              new SnpsParam(sessionCleanedMsg, Types.CLOB, "ERROR_MESSAGE"),
                                                              new SnpsParam(SnpStepLog.STATUS_RUNNING_CODE, Types.VARCHAR, "TASK_STATUS") });
                // Only tasks still at the running code are moved to E.
                updateTaskLogQuery.executeUpdate();
            } finally {
                if (updateTaskLogQuery != null) {
                    updateTaskLogQuery.close();
                }
            }
        }
    }
    
    /**
     * A null name counts as Internal, and the comparison ignores case, so "INTERNAL" also matches.
     */
    private static boolean isInternalAgent(String pAgentName) {
        return (pAgentName == null || pAgentName.equalsIgnoreCase("Internal"));
    }
    
    /**
     * Clears the Authentication token of each OdiInstance in the list.
     * 
     * @param  pOdiInstanceLst
     */    
    private static void clearAuthenticationTokens(List<OdiInstance> pOdiInstanceLst) {
        // Clears each listed instance in turn.
        for (OdiInstance odiInstance  : pOdiInstanceLst) {
            clearAuthenticationToken(odiInstance);
        }
    }
    
    /**
     * The Authentication token of the OdiInstance is cleared.
     * 
     * @param pOdiInstance
     */
    private static void clearAuthenticationToken(OdiInstance pOdiInstance) {
        // Skips a null instance or one with no current authentication. Otherwise it detaches the
        // authentication from the thread before closing it.
        if (pOdiInstance != null && pOdiInstance.getSecurityManager().getCurrentAuthentication() != null) {
            Authentication auth =  pOdiInstance.getSecurityManager().getCurrentAuthentication();
            pOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
            auth.close();
            auth = null;
        }    
    }
    
    /**
     * Returns the Boolean result of a master-repository callback with auto-commit. Supervisors are
     * authorized directly; other users need the cleanstalesessions method on SnpAgent to be
     * authorized. For named agents the lookup is scoped to that agent's GUID and identifiers, and
     * for the Internal agent both stay null.
     */
    private static boolean isAuthorizedToCleanStaleSessions(String pAgentName, String pWorkRepositoryName, 
                                                            OdiInstance pOdiInstance) throws OdiAgentException {
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.setUseAutoCommit(true);
        return (Boolean)template.execute(new IMasterRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository) {
                boolean authorized = false;
                // Authentication is read from the instance, not from the callback's security
                // token.
                Authentication authToken = pOdiInstance.getSecurityManager().getCurrentAuthentication();
                // Supervisors are authorized by definition.
                if (authToken != null && authToken.isSupervisor()) {
                    authorized = true;
                }
                else {
                    try {
                        String objectName = SnpAgent.class.getName();
                        String methodName = "cleanstalesessions";
                        SnpsParam[] agentIdentifiers = null;
                        String agentGUID = null;
                        // For the Internal agent no agent record is looked up, so the permission
                        // lookup runs at class level.
                        if (!isInternalAgent(pAgentName)) {
                            // Throws OdiAgentException when the agent does not exist in the master
                            // repository.
                            SnpAgent agent = getAgent(pAgentName, pWorkRepositoryName, pMasterRepository, pSecurityToken);                         
                            agentIdentifiers= agent.getObjectIdentfiers();
                            agentGUID = agent.getGlobalId();
                        }
                        SnpMethod method =
                            pSecurityToken.getMethodByObject(pMasterRepository, pMasterRepository, methodName, objectName, 
                                                             agentGUID, agentIdentifiers);
                        // A missing method record means not authorized rather than an error.
                        if (method != null && method.isAuthorized()) {
                            authorized = true;
                        }
                    } catch (SQLException e) {
                        // SQL failures become a logged database error.
                        final OdiAgentException ex = new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR, 
                                                                     pAgentName, pWorkRepositoryName);
                        AgentLogger.log(ex);
                        throw ex;
                    } catch (OdiAgentException e) {
                          // Exceptions from getAgent were already logged, so they are rethrown
                          // unchanged rather than wrapped again.
                          throw e;
                    } catch (Exception e) {
                        // Anything else becomes a logged unexpected error.
                        final OdiAgentException ex = new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR, 
                                                                     pAgentName, pWorkRepositoryName);
                        AgentLogger.log(ex);
                        throw ex;
                    }
                }
                
                return authorized;
            }
        });
    }
    
    /**
     * Returns a SnpAgent based on the name of the agent. 
     *
     * @param pRemoteAgentName   The name of the agent 
     * @param pWorkRepositoryName Work repository name
     * @param pMasterRepository  The master repository to use
     * @param pSecurityToken     The security token
     *
     * @return                   The SnpAgent, if exists
     */
    private static SnpAgent getAgent(final String pRemoteAgentName, String pWorkRepositoryName,
                                     DwgConnectConnection pMasterRepository, 
                                     DwgSecurityManager pSecurityToken) throws OdiAgentException {     
        // Looks up the agent by name in the master repository, passing the master connection in
        // both connection slots.
        SnpAgent remAgent = null;
        try {
            remAgent =
                    SnpAgent.getAgentByName(pRemoteAgentName, pMasterRepository, pMasterRepository,
                                            pSecurityToken);
        } catch (SnpsInexistantObjectException e) {            
            // A missing agent is logged and raised as AGENT_NOT_FOUND_IN_MASTER with the agent
            // name.
            final OdiAgentException ex = new OdiAgentException(AgentExceptionKey.AGENT_NOT_FOUND_IN_MASTER, 
                                                         pRemoteAgentName);
                AgentLogger.log(ex);
                throw ex;
        } catch (SQLException e) {
            // SQL failures are logged as database errors naming the agent and repository.
            final OdiAgentException ex = new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR, 
                                                         pRemoteAgentName, pWorkRepositoryName);
            AgentLogger.log(ex);
            throw ex;
        } catch (Exception e) {
            // Any other failure is logged as an unexpected error.
            final OdiAgentException ex = new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR, 
                                                         pRemoteAgentName, pWorkRepositoryName);
            AgentLogger.log(ex);
            throw ex;
        }

        return remAgent;
    }

    /**
     * Wraps load plan continuation in a Runnable that uses supervisor credentials. It is submitted
     * as a SESSIONLESS_JOB when a job manager exists and started on a plain Thread otherwise. The
     * caller returns without waiting for it.
     */
    private static void startContinueLoadPlansThread(final String pAgentName, final OdiInstance pOdiInstance,
                                                     final ISessionInformation pSessionInformation, 
                                                     final IAgentCredentialProvider pAgentCredentialProvider, 
                                                     final String pWorkRepoName) {
        Runnable runnable = new Runnable() {
            public void run() {
                Authentication supervisorToken = null;

                try {
                    IAgentCredential agentCredential =
                        pAgentCredentialProvider.getCredential();
                    String odiSupervisorUser =
                        agentCredential.getOdiUser();
                    char[] odiSupervisorPassword =
                        agentCredential.getOdiPassword();
                                        
                    // Create an authentication token with supervisor credentials
                    supervisorToken =
                            pOdiInstance.getSecurityManager().createAuthentication(odiSupervisorUser, odiSupervisorPassword);
                    
                    // Clear the existing thread-based authentication context
                    if (pOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()) {
                        pOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                    }
                    pOdiInstance.getSecurityManager().setCurrentThreadAuthentication(supervisorToken);
                    
                    // Runs on the worker thread under the supervisor authentication set above.
                    CleanStaleSessionsUtils.continueLoadPlans(pAgentName, pOdiInstance, pSessionInformation, 
                                                              pAgentCredentialProvider, pWorkRepoName);
                    
                } finally {
                    // Cleanup happens only if the token was created. Exceptions from
                    // continueLoadPlans still propagate out of run after the token is closed and
                    // the thread authentication cleared.
                    if (supervisorToken != null) {
                        supervisorToken.close();
                        // clear the thread-based authentication
                        pOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                    }
                }
            }
        };
        // The job manager comes from the agent context singleton and may be absent, in which case
        // a thread is started instead.
        IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
        if (jobMgr != null) {
            jobMgr.submit(IOdiJobSession.SESSIONLESS_JOB,
                          new OdiJob(runnable));
        } else {
            new Thread(runnable).start();
        }
    }
    
    /**
     * Runs a separate work-repository callback with auto-commit on the worker thread. Error
     * handling matches the cleanup pass: SQL and query errors go to processError, which throws out
     * of the job, and other exceptions are only logged.
     */
    private static void continueLoadPlans(final String pAgentName, final OdiInstance pOdiInstance,
                                          final ISessionInformation pSessionInformation, 
                                          final IAgentCredentialProvider pAgentCredentialProvider, 
                                          final String pWorkRepoName) {     
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.setUseAutoCommit(true);
        template.execute(new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) {
                try {
                    doContinueLoadPlans(pAgentName, pOdiInstance, pSessionInformation, pAgentCredentialProvider, 
                                        pMasterRepository, pWorkRepository, pSecurityToken);
                } catch (SQLException e) {
                    processError(new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR, e, 
                                                       pAgentName, pWorkRepoName), pWorkRepoName, pMasterRepository,
                                 pWorkRepository, pSessionInformation, pAgentName);
                } catch (SnpsQueryException e) {
                    processError(new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR, e, 
                                                       pAgentName, pWorkRepoName), pWorkRepoName, pMasterRepository,
                                 pWorkRepository, pSessionInformation, pAgentName);
                } catch (Exception e) {
                    AgentLogger.log(new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR, e,
                                                          pAgentName,
                                                          pWorkRepoName));
                }
                return null;
            }
        });
    }
    
    private static void doContinueLoadPlans(String pAgentName, OdiInstance pOdiInstance,
                                            ISessionInformation pSessInfo, IAgentCredentialProvider pAgentCredentialProvider, 
                                            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository,
                                            DwgSecurityManager pSecurityToken) throws SQLException, Exception {
        
        // Selects every run in either status, with no agent filter, so runs of any agent in this
        // repository are continued. Each run's own agent name is passed on.
        String whereClause = "STATUS =:RUN_STATUS OR"+ " STATUS = :WAIT_STATUS";    
        Vector<SnpLpiRun> lpRunsLst =
            SnpLpiRun.getObjectLst(new SnpsParam[] { new SnpsParam(SnpLpiRun.STATUS_RUNNING_CODE, Types.VARCHAR, "RUN_STATUS"),
                                                           new SnpsParam(SnpLpiRun.STATUS_WAITING_CODE, Types.VARCHAR,
                                                                         "WAIT_STATUS") }, pWorkRepository,
                                                   pMasterRepository, pSecurityToken, whereClause);
        
        // Runs are processed in list order, and an exception stops the loop for the remaining
        // runs.
        for(int i=0; i<lpRunsLst.size(); i++) {
            SnpLpiRun lpRun = lpRunsLst.get(i);
            // Load plan instance id and run number identify the run to continue.
            long lpId = lpRun.getILpInst().getLongValue();
            long run = lpRun.getNbRun().getLongValue();
            String agentName = lpRun.getPagentName();
            String contextCode = lpRun.getContextCode();
            
            // The load plan name is read through the run's link to its SnpLpInst record.
            SnpLpInst lpInst = (SnpLpInst)lpRun.getSnpLinkLpiRunLpInst().getInstance();
            String loadPlanName = lpInst.getLoadPlanName();
            
            // The session information is cast to SessionInformationBean to reach the schedule
            // manager, so another implementation would raise ClassCastException.
            LoadPlanUtils.continueLoadPlan(loadPlanName, lpId, run, agentName, contextCode,
                                           ((SessionInformationBean)pSessInfo).getAgentScheduleManager(), pSessInfo, 
                                           pOdiInstance, pAgentCredentialProvider);
        }
        // Logged only when every run was handed on without an exception.
        AgentLogger.fine("Continue load plans finished successfully");
    }

    /**
     * Holds the arguments of a scenario invocation.
     * 
     */
    public final static class ScenarioInvocationArgs {
        /**
         * Fields mirror the parameters of invokeStartScenarioRequestOnAgent from scenName to
         * invocationProperties.
         */
        public String scenName;
        public String scenVersion;
        public StartupParams variables;
        public String keywords;
        public String contextCode;
        public IRuntimeEngineInvoker.IndLogMethod sessLogMethod;
        public IRuntimeEngineInvoker.IndLogMethod stepLogMethod;
        /**
         * Boxed Integer, so it may be null, matching the Integer log level parameter.
         */
        public Integer logLevel;
        public boolean synchronous;
        public String workRepName;
        public Properties invocationProperties;        
    }


    /**
     * Invoke start scenario request
     * 
     * @param scenName
     * @param scenVersion
     * @param variables
     * @param keywords
     * @param contextCode
     * @param sessLogMethod
     * @param stepLogMethod
     * @param logLevel
     * @param synchronous
     * @param workRepName
     * @param invocationProperties
     * @param pPhysicalAgentUrl
     * @param pInstance
     * @param pCredProvider
     * @param pAgentName
     * @return the result of the start scenario invocation
     * @throws InvocationException 
     */
    public static Object invokeStartScenarioRequestOnAgent(String scenName, String scenVersion,
                                                     StartupParams variables,
                                                     String keywords,
                                                     String contextCode, IRuntimeEngineInvoker.IndLogMethod sessLogMethod,
                                                     IRuntimeEngineInvoker.IndLogMethod stepLogMethod, Integer logLevel,                                                     
                                                     boolean synchronous,
                                                     String workRepName, Properties invocationProperties, 
                                                     String pPhysicalAgentUrl,
                                                     OdiInstance pInstance, IAgentCredentialProvider pCredProvider, String pAgentName) throws InvocationException {
        // Agent credentials authenticate the remote call itself.
        IAgentCredential cred = pCredProvider.getCredential();
        String user = cred.getOdiUser();
        char[] password = cred.getOdiPassword();
        // Requires a current authentication on pInstance; its user becomes the run-as user of the
        // started scenario.
        String runAsUser = pInstance.getSecurityManager().getCurrentAuthentication().getUserName();
        // The repository signature of the master repository is also passed to the invoker.
        InternalRemoteRuntimeAgentInvoker invoker =
            new InternalRemoteRuntimeAgentInvoker(pPhysicalAgentUrl, runAsUser, user,
                                                  password, pAgentName,
                                                  pInstance.getMasterRepository().getRepositorySignature());
        // Returns whatever the invoker returns. The three extra slots are passed as null.
        return invoker.invokeStartScenario(scenName, scenVersion,
                                                      variables, keywords,
                                                      contextCode, sessLogMethod,
                                                      stepLogMethod, logLevel, null,
                                                      synchronous,
                                                      workRepName,
                                                      invocationProperties, null, null);
    }

    /**
     * Returns a map of variable name to variable value
     * 
     * @param varValues
     * @return the map of variable names to values
     */
    protected static Map<String, String> getVarValueMap(Vector<String[]> varValues) {
        // HashMap keeps no order, and a repeated name keeps its last value. Example:
        // [["A","1"],["B","2"],["A","3"]] gives {A=3, B=2}.
        Map<String, String> varValueMap = new HashMap<String, String>();
        populateMap(varValues, varValueMap);
        return varValueMap;
    }

    protected static void populateMap(Vector<String[]> varValues, Map<String, String> varValuesMap) {
        // A null vector leaves the map unchanged. Each pair needs at least two elements, with
        // index 0 as the name and index 1 as the value; any further elements are ignored.
        if (varValues != null) {
            for (String[] varNameValuePair : varValues) {
                varValuesMap.put(varNameValuePair[0], varNameValuePair[1]);
            }
        }
    }
}
