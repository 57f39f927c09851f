package oracle.odi.runtime.agent.loadplan;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantContextException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLpiRun;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.security.DwgSecurityManager;
import java.sql.SQLException;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.support.InternalAgentUtils;
import org.springframework.util.Assert;

public class LoadPlanProcessor {

    private final LoadPlanInstance lp;

    /**
     * check that the current user may restart a load plan run and may view the execution context.
     * On success, security checks are disabled for the current authentication.
     *
     * @param pLpId
     * @param executionContext
     * @param odiInst
     * @param pMasterConn
     * @param pWorkConn
     * @param pSecurityToken
     * @throws OdiAgentException
     */
    private static void checkUserIsAuthorizedToRestartLP(Long pLpId, String executionContext, OdiInstance odiInst,
                                DwgConnectConnection pMasterConn, DwgConnectConnection pWorkConn, DwgSecurityManager pSecurityToken) {
        // Any OdiAgentException thrown inside is rethrown unchanged so it is not rewrapped as an
        // unknown error by the last catch.
        try {
            // Check with Security Manager
            Authentication auth = odiInst.getSecurityManager().getCurrentAuthentication();
            // Spring's Assert throws IllegalArgumentException here, which the generic catch below
            // reports as an unknown error rather than a privilege failure.
            Assert.notNull(auth, "No Authentication is bound to the current thread");
            String odiUserName = auth.getUserName();
            String workRepName = odiInst.getWorkRepository().getName();

            // Restart is checked at class level on the run type, with no object id, so a grant
            // applies to every run rather than to this load plan run.
            SnpMethod method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "restart", SnpLpiRun.class.getName(),
                    null, null);
            // A null method counts as allowed; only a method found and explicitly not authorized
            // denies the restart.
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_NO_RESTART_PRIV, "" + pLpId, odiUserName);
            }

            SnpContext context = null;
            try {
                // A context the user cannot see raises SecurityAccessException, which maps to the
                // same not-viewable key as the consult check below, so callers get one error for
                // both cases.
                context = SnpContext.getContextByCodeSecure(executionContext, pWorkConn, pMasterConn, pSecurityToken);
            } catch (SnpsInexistantContextException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_FOUND,
                        new Object[]{"" + pLpId, executionContext, workRepName});
            } catch (SecurityAccessException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_VIEWABLE, new Object[]{"" + pLpId,
                        odiUserName, executionContext});
            }

            // Unlike the restart check, consult is evaluated on the specific context instance,
            // using its global id and identifiers.
            method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "consult", SnpContext.class.getName(), context
                    .getGlobalId(), context.getObjectIdentfiers());
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_VIEWABLE, "" + pLpId, odiUserName,
                        executionContext);
            }
        } catch (SQLException e) {
            // A SQLException from any lookup is reported under the SQL key with the cause
            // attached, separately from unknown errors.
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_SQL_EXCEPTION, e, "" + pLpId);
        } catch (OdiAgentException e) {
            // rethrow internal agent exception
            throw e;
        } catch (Exception e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_UNKNOWN_ERROR, e, "" + pLpId);
        }

        // All checks were successful; the following operations run without user security checks.
        ((InternalAuthentication) odiInst.getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true);

    }

    /**
     * check that the current user may execute the named load plan and may view the execution context.
     * On success, security checks are disabled for the current authentication.
     *
     * @param pLoadPlanName
     * @param executionContext
     * @param odiInst
     * @param pMasterConn
     * @param pWorkConn
     * @param pSecurityToken
     * @throws OdiAgentException
     */
    private static void checkUserIsAuthorizedToStartLP(String pLoadPlanName, String executionContext, OdiInstance odiInst,
                                DwgConnectConnection pMasterConn, DwgConnectConnection pWorkConn, DwgSecurityManager pSecurityToken) {
        try {
            // Check with Security Manager
            Authentication auth = odiInst.getSecurityManager().getCurrentAuthentication();
            Assert.notNull(auth, "No Authentication is bound to the current thread");
            String odiUserName = auth.getUserName();
            String workRepName = odiInst.getWorkRepository().getName();

            SnpLoadPlan lp = null;
            try {
                lp = SnpLoadPlan.getLoadplanByName(pLoadPlanName, pWorkConn, pMasterConn, pSecurityToken);
                // The log attribute is set as soon as the plan is found, before the execute
                // privilege is checked, so a denied start is still logged with the plan's id.
                OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.EntityGuid, lp.getGlobalIdToDisplay());
            } catch (SnpsInexistantObjectException e) {
                throw new OdiAgentException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_START_NO_LOADPLAN,
                        new Object[]{pLoadPlanName, workRepName});
            }

            // Execute is checked on this particular load plan, not at class level, so the lookup
            // above must succeed first.
            SnpMethod method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "execute", SnpLoadPlan.class.getName(), lp
                    .getGlobalId(), lp.getObjectIdentfiers());
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_NO_EXECUTE_PRIV, pLoadPlanName, odiUserName);
            }

            SnpContext context = null;
            try {
                context = SnpContext.getContextByCodeSecure(executionContext, pWorkConn, pMasterConn, pSecurityToken);
            } catch (SnpsInexistantContextException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_CONTEXT_NOT_FOUND, new Object[]{pLoadPlanName,
                        executionContext, workRepName});
            } catch (SecurityAccessException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_CONTEXT_NOT_VIEWABLE, new Object[]{pLoadPlanName,
                        odiUserName, executionContext});
            }

            method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "consult", SnpContext.class.getName(), context
                    .getGlobalId(), context.getObjectIdentfiers());
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_CONTEXT_NOT_VIEWABLE, new Object[]{pLoadPlanName,
                        odiUserName, executionContext});
            }

        } catch (SQLException e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_SQL_EXCEPTION, e, pLoadPlanName);
        } catch (OdiAgentException e) {
            // rethrow internal agent exception
            throw e;
        } catch (Exception e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_UNKNOWN_ERROR, e, pLoadPlanName);
        }

        // All checks were successful; the following operations run without user security checks.
        ((InternalAuthentication) odiInst.getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true);
    }

    /**
     * check to see if user can stop this LP based on owner or if user can stop LP task overall.
     * <p/>
     * (note that the if user is stopping the task, then we have to confirm that
     * they can stop the session)
     *
     * @param lpId
     * @param runNo
     * @param pOwnerOfLPRun
     * @param pStopType
     * @param pAgentName
     * @param pSecurityManager
     * @param pSecurityToken
     * @throws OdiAgentException
     */
    private static void checkIfUserIsAuthorizedToStopLP(Long lpId, Long runNo, String pOwnerOfLPRun, StopType pStopType,
                                                        String pAgentName, oracle.odi.core.security.SecurityManager pSecurityManager,
                                                        DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository,
                                                        DwgSecurityManager pSecurityToken) {

        // First check if user is supervisor or owner of the run, if so,
        // run under authority of agent
        Authentication authToken = pSecurityManager.getCurrentAuthentication();
        // Supervisors and the run's owner skip all privilege checks; the owner match is an exact,
        // case-sensitive comparison with pOwnerOfLPRun. A null authentication does not
        // short-circuit and goes through the privilege checks.
        if ((authToken != null) && (authToken.isSupervisor() || authToken.getUserName().equals(pOwnerOfLPRun))) {
            ((InternalAuthentication) pSecurityManager.getCurrentAuthentication()).setSecurityCheckDisabled(true);
            // Security checks are disabled before returning, the same as after the full checks at
            // the end.
            return;
        }

        // Check with Security Manager that user has the stop privilege for the stop type
        try {
            String objectName = SnpLpiRun.class.getName();
            // The privilege name depends on the stop type, so each kind of stop needs its own
            // grant.
            String methodName = InternalAgentUtils.getMethodName(pStopType);
            SnpMethod method = pSecurityToken.getMethodByObject(pWorkRepository, pMasterRepository, methodName,
                    objectName, null, null);
            // A missing method record is treated as authorized, as in the start and restart
            // checks.
            if ((method == null) || method.isAuthorized()) {
                // all good, run as agent
            } else {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_NO_STOP_LP_PRIV, new Object[]{
                        "" + lpId,
                        "" + runNo,
                        pAgentName,
                        authToken.getUserName()});
            }

            // Next check that user has privilege to stop a session, depending on the stop type
            boolean authorizedToStopSess = InternalAgentUtils.isAuthorizedToStopSession(pStopType, pMasterRepository, pWorkRepository, pSecurityToken);
            // Stopping the plan also stops its sessions, so the session stop privilege for the
            // same stop type is required as well.
            if (authorizedToStopSess) {
                // all good, run as agent
            } else {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_NO_STOP_SESS_PRIV, new Object[]{
                        "" + lpId,
                        "" + runNo,
                        pAgentName,
                        authToken.getUserName()});
            }
        } catch (SQLException e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_SQL_EXCEPTION, e,
                    "" + lpId,
                    "" + runNo,
                    pAgentName,
                    authToken.getUserName());
        } catch (OdiAgentException e) {
            // just rethrow if an agent exception
            throw e;
        } catch (Exception e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_UNKNOWN_EXCEPTION, e,
                    "" + lpId,
                    "" + runNo,
                    pAgentName,
                    authToken.getUserName());
        }

        // All checks were successful; the following operations run without user security checks.
        ((InternalAuthentication) pSecurityManager.getCurrentAuthentication()).setSecurityCheckDisabled(true);

    }

    /**
     * This method never returns normally; every path ends in a throw. Caches for the plan are
     * cleared first, and the lock is released only after the error has been reported and logged.
     */
    private static void cleanupAndThrow(LoadPlanOperation op, String pAgentName, Throwable e, RepositoryUtil r, Long lpId, String loadPlanSummary) {

        // 0. clear caches
        r.clearLPCaches(lpId, loadPlanSummary);

        // 1. agent exception
        OdiAgentException ex = null;
        // Agent exceptions keep their original key. Anything else becomes a fatal operation error
        // carrying the operation name, the agent name and the cause's message.
        if (e instanceof OdiAgentException) {
            // if there was an agent problem we just rethrow
            ex = (OdiAgentException) e;
        } else {
            //if not an agent problem, then it must be unexpected
            ex = new OdiAgentException(AgentExceptionKey.LOADPLAN_OPERATION_FATAL_ERROR, e, op.name(), pAgentName, e.getMessage());
        }

        // 2. log
        AgentTracker.reportAgent(ex);
        AgentLogger.logLeafStackTrace(ex);
        // The lock is released by rollback, so repository changes not yet committed in this
        // transaction do not survive the failure.
        r.releaseLockByRollback();

        // 3. throw
        throw ex;
    }

    /**
     * Constant names appear in fatal error messages via name(), so renaming a constant changes
     * what is reported.
     */
    private enum LoadPlanOperation {

        LOADPLAN_PREPARE,
        LOADPLAN_EXECUTION,
        LOADPLAN_CONTINUE,
        LOADPLAN_STOP,
        LOADPLAN_ADVANCE_ON_SESS_COMPLETION,
        LOADPLAN_ADVANCE_ON_TIMEOUT
    }

}
