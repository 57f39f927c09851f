/*
 * Prepares and runs an agent request that starts or restarts an existing repository session,
 * identified by number. doPrepareAgentTask reads the request map and the session row, rejects
 * sessions whose status is not W, E or M, and fills a StartSessTask with flags, variables and
 * invocation properties. goPrepareOrDelegatePrepare then runs one auto-commit repository callback.
 * In it the session is either prepared locally through prepareSession, which rewrites the session
 * row and its SNP_PARAM_SESS rows, or forwarded through delegatePrepareSession to a load-balanced
 * execution agent, trying the next agent when a remote call fails. Later, StartSessTask.doExecute
 * runs the prepared task and turns a non-zero return code into ExecutionException.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.PreparationException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.exec.SessionIdentifier;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.response.OdiStartType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.TaskExecutorAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IAgentTaskExecutor;
import oracle.odi.runtime.agent.processor.task.ISessAgentTask;

/**
 * Implements the OdiStartSess request.
 * 
 */
public class StartSessRequestProcessor extends TaskExecutorAgentRequestProcessor {

    /**
     * Each constructor passes the fixed request name "OdiStartSess" to the parent. This one
     * supplies a debug service but no internal agent.
     */
    public StartSessRequestProcessor(SessionInformationBean pSessInfo, IAgentTaskExecutor pAgentTaskExecutor,
                                     QueuedSessionsExecutor pQueuedSessionsExecutor,
                                     IAgentCredentialProvider pCredProvider, IAgentDebugService pAgentDebugService) {
        super("OdiStartSess", pSessInfo, pAgentTaskExecutor, pQueuedSessionsExecutor, pCredProvider,
              pAgentDebugService);
    }

    /**
     * This variant passes neither a debug service nor an internal agent to the parent.
     */
    public StartSessRequestProcessor(SessionInformationBean pSessInfo, IAgentTaskExecutor pAgentTaskExecutor,
                                     QueuedSessionsExecutor pQueuedSessionsExecutor,
                                     IAgentCredentialProvider pCredProvider) {
        super("OdiStartSess", pSessInfo, pAgentTaskExecutor, pQueuedSessionsExecutor, pCredProvider);
    }

    /**
     * Constructor taking an internal runtime agent.
     */
    public StartSessRequestProcessor(SessionInformationBean pSessInfo, IAgentTaskExecutor pAgentTaskExecutor,
                                     QueuedSessionsExecutor pQueuedSessionsExecutor,
                                     IAgentCredentialProvider pCredProvider, RuntimeAgent pInternalAgent,
                                     IAgentDebugService pDebugService) {
        super("OdiStartSess", pSessInfo, pAgentTaskExecutor, pQueuedSessionsExecutor, pCredProvider, pInternalAgent,
              pDebugService);
    }

    /**
     * Builds the task for one start request. A missing or non-numeric "Session" value throws
     * NumberFormatException, which the generic catch turns into a failed preparation with code 0.
     * An OdiAgentException, such as a missing session or a wrong status, is logged at FINE and
     * also rethrown with code 0. On success the task is returned and the preparation start time is
     * passed to the session information bean.
     */
    @Override
    protected AgentTask doPrepareAgentTask(final Map<String, String> pRequest, final OdiInstance pOdiInstance) throws PreparationException {
        // Captured before any repository access, so the task's creation time covers the whole
        // preparation, including the lookup below.
        long taskPreparationStartTime = System.currentTimeMillis();
        // Created before the try so the catch blocks can report its session id and load plan
        // summary. If parsing fails early, those are still the task's initial values.
        StartSessTask task = new StartSessTask(pOdiInstance);
        try {

            // Get Session number to treat
            final long sessionId = Long.valueOf(pRequest.get("Session"));

            // Get Work repository
            final String workRepositoryName = pRequest.get("WorkRepository");

            // Update the DMS execution hierarchy attribute with the session id
            OdiDmsUtil.updateExecHierarchyAttr(Long.toString(sessionId));

            // This first template call only reads the session to check its status. The session is
            // loaded again inside goPrepareOrDelegatePrepare.
            DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);

            final SnpSession sess =
                (SnpSession)template.execute(new IWorkRepositoryDwgObjectCallback() {
                        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                               DwgConnectConnection pWorkRepository) {
                            // Security checks are switched off on the instance's current
                            // authentication before the session is read.
                            checkSecurity(pOdiInstance);
                            // The session is looked up by its SESS_NO column, bound as a NUMERIC
                            // parameter.
                            SnpsParam[] params =
                                new SnpsParam[] { new SnpsParam(Long.valueOf(sessionId), Types.NUMERIC, "SESS_NO") };
                            try {
                                return (SnpSession)SnpSession.getObjectByIdent(params, pWorkRepository, pMasterRepository,
                                                                   pSecurityToken);
                            } catch (SnpsInexistantObjectException sioe) {
                                // A missing session becomes SESSION_NOT_FOUND, naming the number
                                // and the requested work repository. Any other lookup failure is
                                // wrapped in OdiRuntimeException.
                                throw new OdiAgentException(AgentExceptionKey.SESSION_NOT_FOUND, "" + sessionId,
                                                            workRepositoryName);
                            } catch (Exception e) {
                                throw new OdiRuntimeException(e);
                            }
                        }
                    });

            // Check session status :  W, E, M
            String status = sess.getSessStatus();
            // Only status codes W, E and M may be started or restarted. Any other code, or a null
            // status, raises SESSION_NOT_IN_STATUS_TO_START_RESTART.
            if (!("W".equals(status) || "E".equals(status) ||
                  "M".equals(status))) {
                throw new OdiAgentException(AgentExceptionKey.SESSION_NOT_IN_STATUS_TO_START_RESTART,
                                            getAgentName(), "" + sessionId);
            }

            // Create a session information bean structure
            task.setSessionIdentifier(new SessionIdentifier(sessionId, workRepositoryName));
            task.setSessionId(sessionId);
            // Built-in execution is marked here, and prepareSession copies it onto the session
            // row.
            task.setBuiltInExecution(true);
            task.setContext(pRequest.get("Context"));
            task.setWorkRepositoryName(workRepositoryName);
            task.setCreationTime(taskPreparationStartTime);
            // This execution context id is provisional: prepareSession replaces it with a fresh
            // one once the session number is stored.
            task.setEcid(ExecutionContextManager.getWrappedChildContext());
            task.setInternalExecution(isInternalExecution());

            // A LogLevel in the request overrides the session's own level, but only after
            // validateTaskLogLevel accepts it. prepareSession writes the chosen level onto the
            // session, while delegation sends the level already stored on the session.
            String logLevelFromReq = pRequest.get("LogLevel");
            if (logLevelFromReq == null) {
                // If the log level is not specified in the request, we use the one defined for the session
                task.setLogLevel((int)sess.getLogLevel().getLongValue());
            } else {
                // Otherwise we use the one specified in the request after validation
                int logLevel = validateTaskLogLevel(logLevelFromReq);
                task.setLogLevel(logLevel);
            }

            try {
                // Boolean.valueOf returns true only for the text "true" in any letter case. So a
                // missing "Synchronous" key gives false.
                task.setSynchronous(Boolean.valueOf(pRequest.get("Synchronous")));
            } catch (Exception e) {
                AgentLogger.log(Level.FINE, "agent.error.get.sync.parameter", e);
                task.setSynchronous(false);
            }

            try {
                // "Keep" is parsed the same way, so an absent key gives false. Previous variable
                // values are merged on restart only when the request says "true".
                task.setKeepSessParams(Boolean.valueOf(pRequest.get("Keep")));
            } catch (Exception e) {
                AgentLogger.log(Level.FINE, "agent.error.get.keep.parameter", e);
                task.setKeepSessParams(true);
            }

            try {
                // "Restart" must be parsed before the loop below, which reads isRestart() to
                // decide RestartAllTasksInFailedStep.
                task.setRestart(Boolean.valueOf(pRequest.get("Restart")));
            } catch (Exception e) {
                AgentLogger.log(Level.FINE, "agent.error.get.restart.parameter", e);
                task.setRestart(false);
            }

            // Keys starting with "Ext." become startup variables and keys starting with "Ess."
            // become invocation properties, each with its prefix stripped. Other keys are ignored
            // here. For example, "Ext.COUNT"="5" adds the pair {"COUNT","5"}, and
            // "Ess.LoadPlanSummary"="x" stores property LoadPlanSummary=x and sets the task's load
            // plan summary to x.
            int prefixLength = "Ext.".length();
            for (String param : pRequest.keySet()) {
                if (param.startsWith("Ext.")) {
                    String varname = param.substring(prefixLength);
                    String varvalue = pRequest.get(param);
                    task.getStartupVariablesList().add(new String[] { varname, varvalue });
                } else if (param.startsWith("Ess.")) {
                    int propPrefixLength = "Ess.".length();
                    String paramName = param.substring(propPrefixLength);
                    String paramValue = pRequest.get(param);
                    // The stored property value goes through replaceNVL, while the task's load
                    // plan summary below receives the raw request value.
                    task.getInvocationProperties().put(paramName, SnpsStringTools.replaceNVL(paramValue));
                    if (paramName.equals("LoadPlanSummary")) {
                        task.setLoadPlanSummary(paramValue);
                    } else if (paramName.equals("RestartAllTasksInFailedStep")) {
                        try {
                            // The flag can be true only on a restart request. With Restart false,
                            // the property is still stored but the flag stays false.
                            task.setRestartAllTasksInFailedStep(task.isRestart() &&
                                                                Boolean.valueOf(paramValue));
                        } catch (Exception e) {
                            AgentLogger.log(Level.FINE, "agent.error.get.restart.all.tasks.in.failed.step.parameter", e);
                            task.setRestartAllTasksInFailedStep(false);
                        }
                    }
                }
            }
            // Written after the loop, so these two entries replace any "Ess.Restart" or "Ess.Keep"
            // values from the request and always match the parsed flags.
            task.getInvocationProperties().put("Restart", String.valueOf(task.isRestart()));
            task.getInvocationProperties().put("Keep", String.valueOf(task.isKeepSessParams()));
            task.setDebuggableService(mDebugService);

            // Set debug session params
            if(Boolean.valueOf(pRequest.get("DebugSession"))){
              // Reached only when DebugSession is "true". Otherwise the other DebugSession keys
              // are ignored and the task keeps its initial debug settings.
              task.setIsDebuggable(Boolean.valueOf(pRequest.get("DebugSession")));
              task.setSuspendFirstStep(Boolean.valueOf(pRequest.get("DebugSessionSuspendFirstStep")));
              task.setDebugDescendants(Boolean.valueOf(pRequest.get("DebugSessionDebugDescendants")));
              task.setBreakOnError(Boolean.valueOf(pRequest.get("DebugSessionBreakOnError")));
            }

            // The callback's code is 0 after local preparation, the remote agent's code after
            // delegation, -1 when an exception was handled inside the callback, and -2 when every
            // load-balancing agent failed.
            int rc = goPrepareOrDelegatePrepare(task, pOdiInstance);

            // Error during session preparation
            if (rc < 0) {
                // A negative code is reported as a failed preparation before PreparationException
                // is raised with that code and the task's error message.
                getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
                throw new PreparationException("OdiStartSess", rc, task.getErrorMessage());
            }

            // Success is reported with the start time captured at the top of this method.
            getSessionInformation().sessionPrepared(taskPreparationStartTime);
            return task;

        } catch (OdiAgentException e) {
            AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
            getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
            throw new PreparationException("OdiStartSess", 0, e);

        } catch (Exception e) {

            // unknown exception model
            AgentTracker.reportAgent(new OdiAgentException(AgentExceptionKey.INTERNAL_UNEXPECTED_ERROR, e));
            // Unexpected exceptions are reported to the agent tracker as INTERNAL_UNEXPECTED_ERROR
            // before preparation is marked failed.
            getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
            throw new PreparationException("OdiStartSess",
                                           0, //unknown error
                                           e);
        }
    }

    /**
     * Builds an OdiStartSess response element whose value is filled from the task by the inherited
     * fillResponseObject.
     */
    @Override
    protected Object getResponseObject(AgentTask pAgentTask) {
        JAXBElement<OdiStartType> response = XmlBindHelper.getInstance().createOdiStartSessResponse();
        fillResponseObject(pAgentTask, response.getValue());
        return response;
    }

    /**
     * Forwards the session to the task's execution agent instead of preparing it here. It stamps
     * this agent as master on the session row and saves it, then calls the remote agent and copies
     * the returned status, code and message to the task. A restart sends the startup variables,
     * the requested synchronous and keep flags and the debug options. A plain start sends no
     * variables and is never synchronous. Both send the log level stored on the session. An
     * InvocationException thrown here makes the caller try the next agent.
     */
    @SuppressWarnings("deprecation")
    private int delegatePrepareSession(StartSessTask pTask, DwgConnectConnection pSecurityConnection,
                                       DwgConnectConnection pRepositoryConnection,
                                       DwgSecurityManager pSecurityToken) throws SQLException,
                                                                                            ClassNotFoundException,
                                                                                            SecurityAccessException,
                                                                                            SnpsInexistantObjectException,
                                                                                            OdiAgentException,
                                                                                            Exception {

        // pSecurityConnection is the master repository and pRepositoryConnection the work
        // repository, matching the order in which goPrepareOrDelegatePrepare passes them.
        SnpSession session =
            (SnpSession)SnpSession.getObjectByIdent(new SnpsParam[] { new SnpsParam(Long.valueOf(pTask.getSessionId()),
                                                                        Types.NUMERIC) }, pRepositoryConnection,
                                        pSecurityConnection, pSecurityToken);

        // Define the session master and supervisor
        session.setSessionInformation(mSessionInformation);
        session.setMasterAgentName(getAgentName());
        // The row is updated before the remote call, so the master agent name stays set even if
        // the call fails and the caller moves on to another agent.
        session.update();

        // Trace
        AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_DELEGATING_SESSION, getAgentName(),
                                                "" + session.getSessNo().getLongValue(),
                                                pRepositoryConnection.getDefaultConnectDefinition().getConName(),
                                                pTask.getExecutionAgent().getAgentName()));

        // Non Built-in execution, then we send the message
        IAgentCredential cred = getCredentialProvider().getCredential();

        // The remote call carries the current user's name, the credential provider's user and
        // password, the execution agent's URL and name, and the session's master repository
        // signature.
        InternalRemoteRuntimeAgentInvoker invoker =
            new InternalRemoteRuntimeAgentInvoker(pTask.getExecutionAgent().getAgentUrl(),
                                                  pTask.getOdiInstance().getSecurityManager().getCurrentAuthentication().getUserName(),
                                                  cred.getOdiUser(), cred.getOdiPassword(),
                                                  pTask.getExecutionAgent().getAgentName(),
                                                  session.getMasterRepositorySignature());

        ExecutionInfo response = null;

        // These are the properties built in doPrepareAgentTask, including the Restart and Keep
        // entries.
        Properties invocationProperties = pTask.getInvocationProperties();
        if (pTask.isRestart()) {

            Map<String, String> varValueMap = getVarValueMap(pTask.getStartupVariablesList());

            // StartupParams is built only when at least one startup variable exists. Otherwise
            // null is sent.
            response =
                    invoker.invokeRestartSession(session.getSessNo().getLongValue(),
                                                 ((varValueMap.size() > 0) ? new StartupParams(varValueMap) :
                                                  null),
                                                 pTask.isSynchronous(), session.getWorkRepositoryName(),
                                                 invocationProperties,
                                                 pTask.isKeepSessParams(),
                                                 Integer.valueOf(session.getLogLevel().toString()), 
                                                 pTask.isDebuggable(), pTask.isSuspendFirstStep(), 
                                                 pTask.isDebugDescendants(), pTask.isBreakOnError());
        } else {
            // A plain start sends no startup parameters and false for the synchronous flag,
            // whatever the request asked.
            response =
                    invoker.invokeStartSession(session.getSessNo().getLongValue(), null, false,
                                               session.getWorkRepositoryName(),
                                               Integer.valueOf(session.getLogLevel().toString()),
                                               invocationProperties, pTask.isDebuggable(), pTask.isSuspendFirstStep(), 
                                               pTask.isDebugDescendants(), pTask.isBreakOnError());
        }
        // Copy the session status returned by the execution agent
        pTask.setSessionStatus(response.getSessionStatusInRepository());
        // We copy the return code and error status
        pTask.setReturnCode(response.getReturnCode());
        pTask.setErrorMessage(response.getStatusMessage());

        AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_SENT_REQ, session.getMasterAgentName(),
                                                pTask.getExecutionAgent().getAgentName()));
        // A null remote return code is treated as 0, so only a negative code returned by the
        // remote agent makes doPrepareAgentTask fail.
        return (response.getReturnCode() != null) ? response.getReturnCode() : 0;
    }

    /**
     * Prepares the session on this agent. It rewrites the session row for the new run, stores
     * every invocation property as an SNP_PARAM_SESS row, records a fresh execution context id and
     * traces the creation. It returns 0 whenever it finishes, and any failure leaves as an
     * exception for the calling callback to handle.
     */
    private int prepareSession(StartSessTask pTask, DwgConnectConnection pSecurityConnection,
                               DwgConnectConnection pRepositoryConnection,
                               DwgSecurityManager pSecurityToken) throws SQLException, ClassNotFoundException,
                                                                         SecurityAccessException,
                                                                         SnpsInexistantObjectException, Exception {

        if (AgentLogger.isLoggable(Level.FINE)) {
            AgentLogger.log(Level.FINE, "agent.get.session", pTask.getSessionId());
        }

        try {
            SnpSession session =
                (SnpSession)SnpSession.getObjectByIdent(new SnpsParam[] { new SnpsParam(Long.valueOf(pTask.getSessionId()),
                                                                            Types.NUMERIC) }, pRepositoryConnection,
                                            pSecurityConnection, pSecurityToken);
            // The task's log level, taken from the request or the session, replaces the loaded
            // one. The update() below writes it to the row.
            session.setLogLevel(new DbInt((long)pTask.getLogLevel()));
            // setSessTotreat also bars the task from the agent's reserved thread when the session
            // is CEC-enabled.
            pTask.setSessTotreat(session);
            pTask.getSessTotreat().setSessionInformation(getSessionInformation());
            pTask.getSessTotreat().setCrendentialProvider(getCredentialProvider());
            pTask.getSessTotreat().setUserName(pSecurityToken.getUserName());

        } catch (SnpsInexistantObjectException e) {
            // The not-found error names the work repository connection rather than the repository
            // name from the request.
            throw new OdiAgentException(AgentExceptionKey.SESSION_NOT_FOUND, "" + pTask.getSessionId(),
                                        pRepositoryConnection.getDefaultConnectDefinition().getConName());
        }

        pTask.getSessTotreat().setSessionInformation(getSessionInformation());
        // The thread id is this processor's identifier and the thread creation is the task's
        // creation time, both stored as strings.
        pTask.getSessTotreat().setThreadId(String.valueOf(getIdentifier()));
        pTask.getSessTotreat().setThreadCreation(String.valueOf(pTask.getCreationTime()));
        pTask.getSessTotreat().setBuiltInExecution(pTask.isBuiltInExecution());
        // An agent name that is empty after replaceNVL records the session as run by "Internal".
        if (!SnpsStringTools.replaceNVL(getAgentName()).equals("")) {
            pTask.getSessTotreat().setAgentName(getAgentName());
        } else {
            pTask.getSessTotreat().setAgentName("Internal");
        }
        
        pTask.getSessTotreat().setRestartAllTasksInFailedStep(pTask.isRestartAllTasksInFailedStep());

        // Encoded once here. This string is stored as the current values when no merge happens,
        // and it is also the value sent as the STARTUP_VARIABLES property.
        String encodedStartupVarValues = SnpsStringTools.replaceNVL(VariablesEncoder.encode(pTask.getStartupVariablesList()));

        // On a restart with Keep, the previous run's variables are merged with the new startup
        // values, and the merged set becomes both the effective list and the session's current
        // values. Otherwise only the startup values are used.
        if (pTask.isRestart() && pTask.isKeepSessParams()) {
            Vector<String[]> mergedVarValues =
                mergeVariableValues(pTask.getStartupVariablesList(),
                                    pTask.getSessTotreat().getCurrentVariableValuesString());
            pTask.setEffectiveVariablesList(mergedVarValues);
            String encodedMergedVarValues = VariablesEncoder.encode(mergedVarValues);
            pTask.getSessTotreat().setCurrentVariableValuesString(encodedMergedVarValues);
        } else {
            pTask.setEffectiveVariablesList(pTask.getStartupVariablesList());
            pTask.getSessTotreat().setCurrentVariableValuesString(encodedStartupVarValues);
        }

        // The property is added only for a non-blank encoding, so a request without startup
        // variables stores no such parameter.
        if (!SnpsStringTools.isEmptyOrBlank(encodedStartupVarValues)) {
            pTask.getInvocationProperties().put("STARTUP_VARIABLES", encodedStartupVarValues);
        }

        // A restart resets the session to waiting with no return code. The old STARTUP_VARIABLES
        // row is deleted first, so the loop below either inserts the new encoding or leaves the
        // parameter absent. For example, a restart with Ext.A=1 deletes the old row, the lookup
        // then misses, and a new row is inserted.
        if (pTask.isRestart()) {
            pTask.getSessTotreat().setSessStatus(SnpSession.STATUS_WAITING_CODE);
            pTask.getSessTotreat().setSessRc(null);

            // Removes the startup variables record from SNP_PARAM_SESS
            deleteSessParamRecord(pRepositoryConnection, pTask.getSessTotreat(), "STARTUP_VARIABLES");
        }

        // For non-internal executions, record the frontal agent as the session's master agent.
        if (!isInternalExecution()) {
            // Uses the frontal agent that goPrepareOrDelegatePrepare looked up by this agent's
            // name.
            pTask.getSessTotreat().setMasterAgentName(pTask.getFrontalAgent().getAgentName());
        }

        // All changes made above to the session object are written in this single update.
        pTask.getSessTotreat().update();

        // For every Invocation property, checks if it is already inserted into database
        //  if not, insert it.
        // then update it.
        Iterator iterator = pTask.getInvocationProperties().keySet().iterator();
        // A first start inserts one row per property. A restart updates the row found by session
        // number and name, and inserts only when none exists, so repeated restarts keep one row
        // per name.
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            String value = (String)pTask.getInvocationProperties().get(key);

            if(!pTask.isRestart()){
            //---FOR NON-RESTART Session STARTUP ------ 

            SnpParamSess newParamSess = new SnpParamSess(pSecurityToken);
            newParamSess.setParamName(key);
            newParamSess.setValue(value);
            newParamSess.setSessNo(pTask.getSessTotreat().getSessNo());
            newParamSess.setRepositoryConnection(pRepositoryConnection);
            newParamSess.setSecurityConnection(pSecurityConnection); 
            newParamSess.insert();
            
            //---END OF NON-RESTART Session STARTUP ------ 
            }
            
            else{
            //-------FOR RESTART Session STARTUP ------ 
            SnpParamSess paramSess = new SnpParamSess(pSecurityToken);
            paramSess.setParamName(key);
            paramSess.setParamValue(value);
            paramSess.setSessNo(pTask.getSessTotreat().getSessNo());
            try {
                SnpParamSess existingParamSess =
                    (SnpParamSess)SnpParamSess.getObjectBySessNoName(paramSess.getSessNoNameParams(),
                                                                     pRepositoryConnection, pSecurityConnection,
                                                                     pSecurityToken);
                existingParamSess.setValue(value);
                existingParamSess.update();
            } catch (SnpsInexistantObjectException e) {
                paramSess.setRepositoryConnection(pRepositoryConnection);
                paramSess.setSecurityConnection(pSecurityConnection);
                paramSess.insert();
            }
            }
        }
        //-------END OF RESTART Session STARTUP ------ 
        
        // Store the ecid only after the session no of the child is available
        String wrappedChildEcStr = ExecutionContextManager.getWrappedChildContext();
        // The context fetched now replaces the ecid set in doPrepareAgentTask and is persisted as
        // a session parameter under this session's number.
        pTask.setEcid(wrappedChildEcStr);
        persistEcidSessionParam(wrappedChildEcStr, pTask.getSessTotreat().getSessNo(),
                                pSecurityConnection, pRepositoryConnection, pSecurityToken);

        // Trace
        if (pTask != null && pTask.getSessTotreat() != null) {
            // Traces session creation with the tracker's agent name, the session name and number,
            // and the work repository connection name.
            AgentTracker.notify(new OdiSessionMessage(pTask.getSessTotreat(), AgentEventKey.AGENT_CREATED_SESSION,
                                                      AgentTracker.getAgentName(), pTask.getSessTotreat().getSessName(),
                                                      pTask.getSessTotreat().getSessNo().toString(),
                                                      pRepositoryConnection.getDefaultConnectDefinition().getConName()));
        }

        // Ok:
        return 0; //ok
    }

    /**
     * Runs preparation inside one work repository callback with auto-commit enabled, and turns
     * every failure into a return code. The code starts at -1. An SQLException, OdiAgentException
     * or other exception is passed to processSQLException or processSessionError and leaves it at
     * -1. With a load-balancing list, its first member becomes the execution agent. If there is
     * none, or it equals the frontal agent, the session is prepared locally; otherwise it is
     * delegated.
     */
    private int goPrepareOrDelegatePrepare(final StartSessTask pTask, final OdiInstance pOdiInstance) {
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.setUseAutoCommit(true);
        return ((Integer)template.execute(new IWorkRepositoryDwgObjectCallback() {
                    public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                           DwgConnectConnection pWorkRepository) {
                        int retcode = -1;

                        // --------------------------------------------
                        // Read the session to treat
                        // --------------------------------------------
                        try {
                            ISessionInformation sessInfo = getSessionInformation();
                            // Check if repositories were down and restored - if yes, do session cleanup
                            if (sessInfo.isWorkRepositoryDown(pTask.getWorkRepositoryName())) {
                                // Check that master & work repositories are both up
                                if (pMasterRepository.isValidInPool() && pWorkRepository.isValidInPool()) {
                                    // Stale-session cleanup runs only when the work repository was
                                    // flagged down and both connections are again valid in the
                                    // pool. Otherwise preparation continues without it.
                                    launchCleanStaleSessions(pOdiInstance, pTask.getWorkRepositoryName(),
                                                             getCredentialProvider());
                                }
                            }

                            // Both agents are cleared first, so when the agent name is null or
                            // "Internal" the execution agent stays null and the session is
                            // prepared locally.
                            pTask.setFrontalAgent(null);
                            pTask.setExecutionAgent(null);
                            Vector<SnpAgent> secondaryAgentLst = null;

                            // Get agent for session
                            if (getAgentName() != null &&
                                !getAgentName().toUpperCase().equals("Internal".toUpperCase())) {
                                // Agent not internal
                                try {
                                    // The frontal agent is looked up only for a name other than
                                    // "Internal", compared ignoring case. An unknown name raises
                                    // AGENT_NOT_FOUND_IN_MASTER.
                                    pTask.setFrontalAgent(SnpAgent.getAgentByName(getAgentName(), pWorkRepository,
                                                                                  pMasterRepository, pSecurityToken));
                                } catch (SnpsInexistantObjectException inexistantEx) {
                                    throw new OdiAgentException(AgentExceptionKey.AGENT_NOT_FOUND_IN_MASTER,
                                                                inexistantEx, getAgentName());
                                }
                                if (pTask.getFrontalAgent() != null) {
                                    // A null or empty load-balancing list keeps execution on this
                                    // agent. Otherwise the list's first entry is tried first.
                                    secondaryAgentLst = pTask.getFrontalAgent().getLBAgentList(pWorkRepository);
                                    if (secondaryAgentLst == null ||
                                        (secondaryAgentLst != null && secondaryAgentLst.size() == 0)) {
                                        pTask.setExecutionAgent(null);
                                    } else {
                                        pTask.setExecutionAgent(secondaryAgentLst.elementAt(0));
                                    }
                                }
                            }

                            // agentNumber is the index in secondaryAgentLst of the agent currently
                            // being tried.
                            int agentNumber = 0;
                            boolean doPreparation = true;
                            // The loop repeats only on InvocationException. Example with a list of
                            // A, B and C: A fails, agentNumber becomes 1 and B is tried; B fails,
                            // it becomes 2 and C is tried; C fails, 3 is not below 3, so retcode
                            // becomes -2 and LOAD_BALANCING_INVOCATION_FAILURE is reported with
                            // the contacted agents. Other exceptions leave the loop and reach the
                            // catches below.
                            while (doPreparation) {
                                try {
                                    // When the chosen agent equals the frontal agent, equals sends
                                    // the session down the local path even though a list exists.
                                    if (pTask.getExecutionAgent() == null ||
                                        (pTask.getExecutionAgent() != null &&
                                         pTask.getExecutionAgent().equals(pTask.getFrontalAgent()))) {
                                        // No agent defined, or the master or the supervisor are the same
                                        retcode =
                                                prepareSession(pTask, pMasterRepository, pWorkRepository, pSecurityToken);

                                    } else {
                                        // retcode is condition returned if the master agent is not the same as supervisor
                                        // agent
                                        retcode =
                                                delegatePrepareSession(pTask, pMasterRepository, pWorkRepository,
                                                                       pSecurityToken);
                                    }
                                    doPreparation = false;
                                } catch (InvocationException ex) {
                                    agentNumber++;
                                    if (secondaryAgentLst != null && agentNumber < secondaryAgentLst.size()) {
                                        pTask.setExecutionAgent(secondaryAgentLst.elementAt(agentNumber));
                                        doPreparation = true;
                                    } else {
                                        retcode = -2;
                                        processSessionError(pTask,
                                                            new OdiAgentException(AgentExceptionKey.LOAD_BALANCING_INVOCATION_FAILURE,
                                                                                  ex,
                                                                                  pTask.getFormatedLoadBalancingChildContactedList()));
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            // SQL errors go to processSQLException with the work repository name
                            // and both connections, and retcode stays -1.
                            processSQLException(pTask, e, pTask.getWorkRepositoryName(), pMasterRepository,
                                                pWorkRepository, 1);
                        } catch (OdiAgentException e) {
                            processSessionError(pTask, e);
                        } catch (Exception e) {
                            processSessionError(pTask, new OdiAgentException(AgentExceptionKey.SESSION_PREP_OTHER_UNEXPECTED,
                                                                             e));
                        }

                        return retcode;
                    }
                }));
    }

    /**
     * Requires the current authentication to be an InternalAuthentication; otherwise the cast
     * throws ClassCastException. doPrepareAgentTask calls it inside its first callback, before
     * reading the session.
     */
    private void checkSecurity(OdiInstance pOdiInstance) {
        // disable all security checks during prepareTask
        ((InternalAuthentication)pOdiInstance.getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true);
    }


    /**
     * Holds one start request's state. As an inner class it is built with the processor's
     * queued-sessions executor. It may run on the agent's reserved thread unless the session
     * attached later is CEC-enabled.
     */
    private class StartSessTask extends AgentTask implements ISessAgentTask {

        /** If true, restart all tasks in the failed step in case of a restart session request  */
        private boolean mRestartAllTasksInFailedStep = false;

        protected StartSessTask(OdiInstance pOdiInstance) {
            super(pOdiInstance, StartSessRequestProcessor.this.mQueuedSessionsExecutor);
            // The reserved thread is allowed by default, and setSessTotreat may revoke that.
            setCanRunOnReservedThread(true);
        }

        /**
         * The CEC check runs only after the parent has stored the session, and only for a non-null
         * session. Reserved-thread use is revoked, never granted back here.
         */
        @Override
        public void setSessTotreat(SnpSession pSessTotreat) {
            super.setSessTotreat(pSessTotreat);
            
            // Do not execute this task on agent reserved thread if the session is a CEC session.
            if(pSessTotreat != null && getHelper().isCecEnabledSession()){
              setCanRunOnReservedThread(false);
            }
        }

        public boolean isRestartAllTasksInFailedStep() {
            return mRestartAllTasksInFailedStep;
        }

        public void setRestartAllTasksInFailedStep(boolean pRestartAllTasksInFailedStep) {
            mRestartAllTasksInFailedStep = pRestartAllTasksInFailedStep;
        }

        /**
         * Executes the task on this thread
         * 
         * 
         * @throws ExecutionException
         */
        @Override
        protected void doExecute() throws ExecutionException {
            try {
                try {
                    // Runs the prepared session through the inherited doProcessStartAgentTask and
                    // stores its code on the task.
                    int rc = doProcessStartAgentTask(this);
                    setReturnCode(rc);
                    // A non-zero code fails the task. The message falls back to the session's own
                    // error message and is prefixed with "Session Failed :", the session number
                    // and " : " when the number is not null. A session in error status that has a
                    // recorded failure exception also has that exception reported.
                    if (rc != 0) {
                        if (mSessToTreat != null) {
                            if (mErrorMessage == null) {
                                mErrorMessage = mSessToTreat.getErrorMessage();
                            }
                            if (!mSessToTreat.getSessNo().isIsNull()) {
                                mErrorMessage = "Session Failed :" + mSessToTreat.getSessNo() + " : " + mErrorMessage;
                            }

                            if (mSessToTreat.getSessStatus().equals(DwgObject.STATUS_ERROR_CODE) &&
                                mSessToTreat.getFailureException() != null) {
                                AgentTracker.reportSession(mSessToTreat.getFailureException());
                            }
                        }
                        throw new ExecutionException("OdiStartSess", rc, mErrorMessage);
                    }
                } catch (RepositoryDownException e) {
                    // Fixed codes mark the failure kind: 55555 for RepositoryDownException and
                    // 7000 for any other unexpected exception. ExecutionException is rethrown as
                    // is, so it keeps its own code.
                    throw new ExecutionException("OdiStartSess", 55555, e);
                } catch (ExecutionException e) {
                    throw e;
                } catch (Exception e) {
                    throw new ExecutionException("OdiStartSess",
                                                 Integer.parseInt("7000"),
                                                 e);
                }
            } catch (ExecutionException e) {
                // Every ExecutionException is logged at FINE, and the task's return code is set to
                // its error code before rethrowing, so the task and the exception carry the same
                // code.
                AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);

                // Report the error ..
                setReturnCode(e.getErrorCode());
                throw e;
            }
        }

    }

    /**
     * This method merges the startup variable values with Previous Execution variable values.
     *
     * @param pStartupVarValues
     * @param prevExecutionVarValues
     * @return Vector< String [] > - merged variables.
     */
    private Vector<String[]> mergeVariableValues(Vector<String[]> pStartupVarValues,
                                                  String prevExecutionVarValues) throws IOException {
        // Previous-execution values are fed into the map first and startup values second. The
        // result holds one pair per map key, in HashMap iteration order rather than input order.
        Map<String, String> varValuesMap = new HashMap<String, String>();
        // The null check below allows decode to return null. A null input on either side simply
        // adds nothing to the map.
        Vector<String[]> prevExecVarValues = VariablesEncoder.decode(prevExecutionVarValues);
        if (prevExecVarValues != null) {
            populateMap(prevExecVarValues, varValuesMap);
        }
        if (pStartupVarValues != null) {
            populateMap(pStartupVarValues, varValuesMap);
        }
        Vector<String[]> mergedVarValues = new Vector<String[]>(varValuesMap.size());
        for (Map.Entry<String, String> entry : varValuesMap.entrySet()) {
            String[] varNameValuePair = new String[2];
            varNameValuePair[0] = entry.getKey();
            varNameValuePair[1] = entry.getValue();
            mergedVarValues.add(varNameValuePair);
        }
        return mergedVarValues;
    }

    /**
     * Delete SnpParamSess record before restarting a session
     * @param pRepositoryConnection
     * @param pSession
     * @param pParamName
     * @throws SQLException
     * @throws SnpsQueryException
     */
    private void deleteSessParamRecord(DwgConnectConnection pRepositoryConnection, SnpSession pSession,
                                       String pParamName) throws SQLException, SnpsQueryException {
      // Named parameters bind the session number and the parameter name, so every row for that
      // session with exactly this name is removed.
      String deleteSql = "DELETE FROM SNP_PARAM_SESS WHERE SESS_NO=:SESS_NO AND PARAM_NAME = :PARAM_NAME"; 
      SnpsQuery query = new SnpsQuery();
  
      try {
          query.setDbConnection(pRepositoryConnection.getConnectConnection());
          query.setSqlTxt(deleteSql);
          query.addParam(new SnpsParam(Long.valueOf(pSession.getSessNo().getLongValue()),
                                       Types.NUMERIC, "SESS_NO"));
          query.addParam(new SnpsParam(pParamName, Types.VARCHAR, "PARAM_NAME"));
          query.executeUpdate();
      } finally {
          // The query is closed in finally even when the delete fails, and the exception still
          // reaches the caller.
          query.close();
      }
    }
}
