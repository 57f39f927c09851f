/*
 * Starts a scenario on a remote agent as a scheduled task and later stops it or reports its
 * session status. doStartTask sends the start request with the configured scenario name, version,
 * variables, context, log level and work repository. It keeps the returned execution info, whose
 * session id drives kill and every status lookup. Before a successful start, kill returns at once
 * and status is an empty JobStatus. Status comes from loading the session row from the work
 * repository inside a transactional template, using an OdiInstance the caller passes in or one
 * obtained by connect and released by disconnect.
 */
package oracle.odi.runtime.agent.scheduler;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.timer.SnpsTaskException;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.SchedulingInfo;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;

/**
 * Task for starting a scenario on another agent.
 * 
 */
public class AgentRequestTaskAdapter extends AbstractAgentRequestTaskAdapter {

    /**
     * Set only by a successful doStartTask; its session id is the key for stopping and for status
     * queries.
     */
    private ExecutionInfo mExeInfo;

    public AgentRequestTaskAdapter(String pId, IAgentCredentialProvider pCredProvider, String pAgentUrl,
            String pWorkRepName, String pAgentName, OdiInstance pOdiInstance) {
        super(pId, pCredProvider, pAgentUrl, pWorkRepName, pAgentName, pOdiInstance);
    }

    @Override
    public void kill() {
        // No session has been started, so there is nothing to stop.
        if (mExeInfo == null) {
            return;
        }

        try {
            IAgentCredential cred = mCredProvider.getCredential();
            // The stop call adds the master repository signature from mOdiInstance to the same
            // credentials used for starting.
            InternalRemoteRuntimeAgentInvoker internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(
                    mRemoteAgentUrl, cred.getOdiUser(), cred.getOdiPassword(), null, mOdiInstance
                            .getMasterRepository().getRepositorySignature());

            internalRemoteRuntimeAgentInvoker.invokeStopSession(mExeInfo.getSessionId(), StopType.IMMEDIATE,
                    mWorkRepName);

        } catch (Exception e) {
            throw new SnpsRuntimeException("cannot kill task", e);
        }
    }

    @Override
    protected void doStartTask() {
        try {
            IAgentCredential cred = mCredProvider.getCredential();
            InternalRemoteRuntimeAgentInvoker internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(
                    mRemoteAgentUrl, cred.getOdiUser(), cred.getOdiPassword());

            // Without variables the request carries null startup parameters rather than an empty
            // set.
            StartupParams startupParams = mVars != null ? new StartupParams(mVars) : null;

            // The log level sent here comes from the overriding getLogLevel below, so it is never
            // null.
            mExeInfo = internalRemoteRuntimeAgentInvoker.invokeStartScenario(mJobName, mJobVersion, startupParams,
                    null, mContextCode, getLogLevel(), null, false, mWorkRepName);

        } catch (Exception e) {
            // All start failures become SnpsTaskException, which the base startTask logs and
            // rethrows as is.
            throw new SnpsTaskException(e);
        }
    }

    @Override
    public Integer getLogLevel() {
        // Defaults a missing level to 0; for example, with setLogLevel never called, the start
        // request and the not-found log message both use 0.
        Integer logLevel = super.getLogLevel();
        return logLevel == null ? 0 : logLevel.intValue();
    }

    @Override
    public JobStatus getStatus() {

        try {
            OdiInstance odiInstance = connect();
            return getStatusInternal(odiInstance);
        } catch (Exception e) {
            throw new SnpsRuntimeException("Error getting session status for the task : ", e);
        } finally {
            // Releases the thread authentication even when the lookup throws.
            disconnect();
        }
    }

    @Override
    synchronized public JobStatus getStatus(Object odiInstance) {
        OdiInstance instance = (OdiInstance)odiInstance;
        // A null or closed instance cannot be used, so the adapter authenticates for itself
        // instead.
        if (instance == null || instance.isClosed()) {
            return getStatus();
        }
        return getStatusInternal(instance);
    }
    
    private JobStatus getStatusInternal(Object pOdiInstance) {
        JobStatus sessStatus = new JobStatus();
        if (mExeInfo != null) {
            try {
                OdiInstance instance = (OdiInstance)pOdiInstance;
                // The repository read runs inside a transaction built on the given instance; the
                // callback receives the security token and both repository connections.
                TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(instance, new DefaultTransactionDefinition(
                        3));
                // The callback returns null and reports its result by filling sessStatus, which
                // the enclosing method then returns.
                template.execute(new IWorkRepositoryDwgObjectCallback() {

                    @Override
                    public Object doAction(DwgSecurityManager pSecurityToken,
                            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                        try {
                            // Looks the session up by its numeric id from the execution info; a
                            // missing row raises SnpsInexistantObjectException, handled below.
                            SnpSession session = (SnpSession) SnpSession
                                    .getObjectByIdent(new SnpsParam[] { new SnpsParam(Long.valueOf(mExeInfo.getSessionId()),
                                            java.sql.Types.NUMERIC) }, pWorkRepository, pMasterRepository, pSecurityToken);
                            
                            Long mSessNo = null;
                            // A null session number stays null in jobId instead of being
                            // converted.
                            if (!session.getSessNo().isIsNull()) {
                                mSessNo = session.getSessNo().getLongValue();
                            }
                           
                            sessStatus.jobId = mSessNo;
                            sessStatus.status = session.getSessStatus();
                            // A missing begin or end date is reported as -1, the same marker used
                            // when the session row is gone.
                            sessStatus.beginTime = session.getSessBeg() != null ? session.getSessBeg().getTime() : -1;
                            sessStatus.endTime = session.getSessEnd() != null ? session.getSessEnd().getTime() : -1;
                        } catch (SnpsInexistantObjectException e) {
                            // Session record not found: report it as done and log it
                            sessStatus.jobId = null;
                            // For example, after the session row is deleted, a status poll returns
                            // jobId null, status D and both times -1 instead of failing.
                            sessStatus.status = "D";
                            sessStatus.beginTime = -1L;
                            sessStatus.endTime = -1L;
                            AgentSchedulerLogger.LOGGER.fine("Session [" + mExeInfo.getSessionId() + "]  at log level ["
                                            + getLogLevel()
                                            + "] record not found, assuming it completed and session record has been deleted.");
                        } catch (Exception e) {
                            // Any other lookup failure is wrapped here and, at the outer catch,
                            // wrapped again as SnpsRuntimeException.
                            throw new OdiRuntimeException(e);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                // Failures from the transaction or the callback all reach the caller as
                // SnpsRuntimeException.
                throw new SnpsRuntimeException("Could not get session status: ", e);
            }

        }

        return sessStatus;
    }

    @Override
    public String getJobType() {
        return SchedulingInfo.JOB_TYPE_SCENARIO;
    }

}
