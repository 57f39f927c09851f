/*
 * Starts a load plan on a remote agent as a scheduled task, then lets the scheduler stop it and
 * poll its status. doStartTask sends the start request with the configured job name, context,
 * variables, work repository and log level. It keeps the returned execution info, which carries
 * the load plan instance id and run count. kill and the status methods depend on that info: before
 * a successful start, kill does nothing and status comes back as an empty JobStatus. Status is
 * read through an OdiInstance, either one the caller supplies or one obtained by connect and
 * released by disconnect.
 */
package oracle.odi.runtime.agent.scheduler;

import com.torrorix.timer.SnpsTaskException;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.invocation.LoadPlanExecutionInfo;
import oracle.odi.runtime.agent.invocation.LoadPlanStartupParams;
import oracle.odi.runtime.agent.invocation.SchedulingInfo;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.loadplan.LoadPlanProcessor;

/**
 * Task for starting LoadPlans.
 * 
 */
public class AgentRequestLoadPlanTaskAdapter extends AbstractAgentRequestTaskAdapter {


    /**
     * Set only by a successful doStartTask; null before that or after a failed start.
     */
    private LoadPlanExecutionInfo mExeInfo;


    public AgentRequestLoadPlanTaskAdapter(String pId, IAgentCredentialProvider pCredProvider, String pAgentUrl,
            String pWorkRepName, String pAgentName, OdiInstance pOdiInstance) {
        super(pId, pCredProvider, pAgentUrl, pWorkRepName, pAgentName, pOdiInstance);
    }

    @Override
    public void kill() {
        // Nothing has been started yet, so there is no instance to stop.
        if (mExeInfo == null) {
            return;
        }

        try {
            IAgentCredential cred = mCredProvider.getCredential();
            // The stop request also carries the master repository signature taken from
            // mOdiInstance, so that instance must be available here.
            InternalRemoteRuntimeAgentInvoker internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(
                    mRemoteAgentUrl, cred.getOdiUser(), cred.getOdiPassword(), null, mOdiInstance
                            .getMasterRepository().getRepositorySignature());

            // Stops the one run identified by instance id and run count, immediately rather than
            // waiting for it to finish.
            internalRemoteRuntimeAgentInvoker.invokeStopLoadPlan(mExeInfo.getLoadPlanInstanceId(),
                    mExeInfo.getRunCount(), StopType.IMMEDIATE, mWorkRepName);

        } catch (Exception e) {
            throw new SnpsRuntimeException("cannot kill load plan", e);
        }
    }

    @Override
    protected void doStartTask() throws SnpsTaskException {
        try {
            IAgentCredential cred = mCredProvider.getCredential();
            InternalRemoteRuntimeAgentInvoker internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(
                    mRemoteAgentUrl, cred.getOdiUser(), cred.getOdiPassword());

            // With no variables set, null startup parameters are passed instead of an empty set.
            mExeInfo = internalRemoteRuntimeAgentInvoker.invokeStartLoadPlan(mJobName, mContextCode,
                    mVars != null ? new LoadPlanStartupParams(mVars) : null, null, mWorkRepName, getLogLevel());

        } catch (Exception e) {
            // Every start failure is wrapped as SnpsTaskException, which startTask in the base
            // class logs and rethrows unchanged.
            throw new SnpsTaskException(e);
        }
    }

    @Override
    public JobStatus getStatus() {

        try {
            OdiInstance odiInstance = connect();
            return getStatusInternal(odiInstance);
        } catch (Exception e) {
            throw new SnpsRuntimeException("Error getting loadplan status for the task : ", e);
        } finally {
            // Runs whether the query succeeds or throws, so the thread never keeps the
            // authentication made by connect.
            disconnect();
        }
    }

    @Override
    public JobStatus getStatus(Object odiInstance) {
        OdiInstance instance = (OdiInstance)odiInstance;
        // A missing or closed instance falls back to getStatus(), which authenticates and releases
        // on its own.
        if (instance == null || instance.isClosed()) {
            return getStatus();
        }
        return getStatusInternal(instance);
    }
    
    private JobStatus getStatusInternal(OdiInstance pOdiInstance) {
        JobStatus lpStatus = new JobStatus();
        Long lpInstId = null;
        Long lpRunId = null;
        if (mExeInfo != null) {
            try {
                OdiInstance instance = pOdiInstance;

                List<Long> lpInstIds = new ArrayList<Long>();
                // The lookup takes parallel lists; here each holds one entry, pairing this task's
                // instance id with its run count.
                lpInstIds.add(Long.valueOf(mExeInfo.getLoadPlanInstanceId()));
                List<Long> lpRunNs = new ArrayList<Long>();
                lpRunNs.add(Long.valueOf(mExeInfo.getRunCount()));
                List<LoadPlanProcessor.LPStatus> loadPlanInstanceRunInfo = LoadPlanProcessor.retrieveLoadPlanRunStatus(
                        lpInstIds, lpRunNs, instance);

                // An empty result leaves the JobStatus as constructed, with no ids or times.
                if (loadPlanInstanceRunInfo.size() > 0) {
                    lpStatus.status = loadPlanInstanceRunInfo.get(0).loadPlanStatus;
                    lpStatus.endTime = loadPlanInstanceRunInfo.get(0).endDate;
                    lpStatus.beginTime = loadPlanInstanceRunInfo.get(0).beginDate;
                    lpInstId = loadPlanInstanceRunInfo.get(0).loadPlanInstanceId;
                    lpRunId = loadPlanInstanceRunInfo.get(0).loadPlanRunNumber;
                    // The ids are reported only as a pair; if either is missing, both become null.
                    if (lpInstId == null || lpRunId == null) {
                        lpInstId = null;
                        lpRunId = null;
                    }

                    lpStatus.jobId = lpInstId;
                    lpStatus.runId = lpRunId;
                }

            } catch (Exception e) {
                throw new SnpsRuntimeException("Could not get load plan run status: ", e);
            }
        }

        return lpStatus;
    }

    @Override
    public String getJobType() {
        return SchedulingInfo.JOB_TYPE_LOADPLAN;
    }

}
