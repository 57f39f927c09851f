/*
 * Builds the OdiGetPlanning answer: the jobs scheduled between the request's Begin and End values,
 * each with its context, user, loop settings and estimated end dates. doExecuteSchedulerRequest
 * works from local schedulers, picking one by WorkRepository or using all of them. It connects to
 * each scheduler's repository, expands the computed schedule and fills one shared response, using
 * past run statistics to turn a start time into minimum, average and maximum end dates.
 * forwardRequestToSchedNode instead sends the same time window to a remote agent URL. It then
 * copies the returned SchedulingInfo into the same response shape through
 * createGetPlanningResponseDocument.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.TaskSchedule;
import com.torrorix.timer.TaskScheduleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.SchedulingInfo;
import oracle.odi.runtime.agent.invocation.response.OdiGetPlanningAckType;
import oracle.odi.runtime.agent.invocation.response.ScenarioType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SchedulerRequestProcessor;
import oracle.odi.runtime.agent.scheduler.AbstractAgentRequestTaskAdapter;
import oracle.odi.runtime.agent.scheduler.OdiAgentScheduler;
import oracle.odi.runtime.agent.scheduler.timer.SnpsCyclicalTask;

/**
 * A processor service implementation for the <code>OdiGetPlanning</code> agent request type.
 */
public class GetPlanningRequestProcessor extends SchedulerRequestProcessor {
    /**
     * @param pSessInfo
     *            session information
     * @param pCredProvider
     *            agent credential provider
     */
    public GetPlanningRequestProcessor(ISessionInformation pSessInfo,
            IAgentCredentialProvider pCredProvider) {
        // Registers the request name OdiGetPlanning with the base class, together with the session
        // information and the credential provider.
        super("OdiGetPlanning", pSessInfo, pCredProvider);
    }

    /**
     * Computes the planning locally from the schedulers held by mAgentSchedulerHolder, gathering
     * the entries of every selected scheduler into one response in iteration order. The first
     * scheduler that fails ends the request with an ExecutionException, so a partly filled
     * response is never returned.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected Object doExecuteSchedulerRequest(Map<String, String> pRequest)
            throws ExecutionException {
        // Now get the 'WorkRepository' argument ...
        String work = pRequest.get("WorkRepository");

        // Compute the planning only for the specified work repository, or for ALL work
        // repositories (if no work repository name was passed in the 'GetPlanning' request) ...
        List<OdiAgentScheduler> schedulers = null;

        // Only a null WorkRepository means all schedulers; an empty string is passed to
        // getAgentScheduler like any other name. A name with no scheduler raises
        // IllegalStateException, quoting the request's Message value.
        if (work != null) {
            // Look up the scheduler instance ...
            final OdiAgentScheduler scheduler = mAgentSchedulerHolder.getAgentScheduler(work);

            // ... and throw an exception if no matching scheduler is found ...
            if (scheduler == null)
                throw new IllegalStateException(
                        "Could not find the AgentScheduler instance "
                                + "in order to process '"
                                + pRequest.get("Message") + "' request");

            // ... else use this scheduler only
            schedulers = new ArrayList<OdiAgentScheduler>(1);
            // A one-element list lets the single-repository case share the loop below with the
            // all-schedulers case.
            schedulers.add(scheduler);
        } else {
            // Get ALL agent schedulers listed in the agent local repository
            schedulers = new ArrayList<OdiAgentScheduler>(
                    mAgentSchedulerHolder.getAllSchedulers().values());

        }

        // An empty scheduler list, for example when no schedulers are held and WorkRepository is
        // absent, skips the loop and falls through to the error with code 99999 at the end.
        if (schedulers != null && schedulers.size() != 0) {
            // Prepare a brand new response ...
            final JAXBElement<OdiGetPlanningAckType> response = XmlBindHelper.getInstance()
                    .createOdiGetPlanningResponse();

            // ... and loop through the schedulers ...
            Iterator iterator = schedulers.iterator();
            // Each scheduler gets its own connection and callback, and all of them add to the
            // single response created above.
            while (iterator.hasNext()) {
                final OdiAgentScheduler scheduler = (OdiAgentScheduler) iterator.next();
                // The try covers connecting, computing and filling. Any exception, including an
                // ExecutionException thrown inside the callback, is logged at FINE and wrapped
                // again as an ExecutionException, while the finally disconnects in every case.
                try {
                    // Call the OdiAgentScheduler::computeSchedule(long, long) method ...
                    // Connect to repository
                    DwgObjectTemplate template = new DwgObjectTemplate(scheduler.connect());
                    // Auto-commit is set before execute so that it applies to the repository work
                    // done inside the callback.
                    template.setUseAutoCommit(true);

                    // Compute the schedule
                    template.execute(new IWorkRepositoryDwgObjectCallback() {
                        // Runs with this scheduler's security token and its master and work
                        // repository connections; both tracker messages name the work repository
                        // connection.
                        @Override
                        @SuppressWarnings("unchecked")
                        public Object doAction(DwgSecurityManager pSecurityToken,
                                DwgConnectConnection pMasterRepository,
                                DwgConnectConnection pWorkRepository) {

                            // Log start
                            AgentTracker.notify(new OdiAgentMessage(
                                    AgentEventKey.AGENT_RECVD_RETRIEVE_SCHED, getAgentName(),
                                    pWorkRepository.getDefaultConnectDefinition().getConName()));

                            // Begin and End are parsed inside the callback, once per scheduler. A
                            // missing or non-numeric value throws NumberFormatException, which
                            // reaches the outer catch and becomes an ExecutionException.
                            TaskScheduleList planningElementLst = scheduler.computeSchedule(
                                    Long.valueOf(pRequest.get("Begin")),
                                    Long.valueOf(pRequest.get("End")));

                            // Every computed entry is examined, but only entries passing both type
                            // checks below produce a scenario. The count reported to the tracker
                            // afterwards is the size of the whole list, skipped entries included.
                            Iterator it = planningElementLst.entries().iterator();
                            while (it.hasNext()) {
                                // A failure on one entry is not skipped: it is logged at FINE and
                                // rethrown as an ExecutionException, which ends this callback and,
                                // with it, the whole request.
                                try {
                                    TaskSchedule currentPlanningElt = (TaskSchedule) it.next();
                                    ISnpsTask task = currentPlanningElt.getTask();
                                    // Entries whose task is not an SnpsCyclicalTask are ignored,
                                    // because the loop count, cycle duration and repetition
                                    // interval set below come only from that type.
                                    if (task instanceof SnpsCyclicalTask) {

                                        // Only support for cyclical Tasks
                                        SnpsCyclicalTask currentExecutionCycle = (SnpsCyclicalTask) task;

                                        // Get the task associated to the planning element ...
                                        final ISnpsTask snpsTask = currentExecutionCycle
                                                .getTaskFactory().createTask();
                                        // The task factory creates a fresh task only so its job
                                        // details can be read; a task of any other type adds
                                        // nothing to the response.
                                        if (snpsTask instanceof AbstractAgentRequestTaskAdapter) {
                                            // The scheduled date's epoch-millisecond value serves
                                            // both as the scenario's begin date and as the base
                                            // for the three end dates.
                                            long scheduledTime = currentPlanningElt
                                                    .getScheduledDate().getTime().getTime(); // long value
                                            AbstractAgentRequestTaskAdapter cmd = (AbstractAgentRequestTaskAdapter) snpsTask;
                                            String jobName = cmd.getJobName();
                                            String jobVersion = cmd.getJobVersion();

                                            // Add new scenario
                                            ScenarioType scenario = XmlBindHelper.getInstance()
                                                    .createScenario();
                                            response.getValue().getScenario().add(scenario);
                                            scenario.setJobType(cmd.getJobType());
                                            scenario.setName(jobName);
                                            scenario.setVersion(jobVersion);
                                            scenario.setContext(cmd.getContextCode());
                                            // The user is the ODI user of the credential held by
                                            // the task itself, not the OdiUser value of the
                                            // request.
                                            scenario.setUser(cmd.getCredProvider().getCredential()
                                                    .getOdiUser());
                                            scenario.setBeginDate(scheduledTime);
                                            // Loop count, maximum loop duration and loop delay are
                                            // copied straight from the cycle, with no unit
                                            // conversion.
                                            scenario.setLoopCount(currentExecutionCycle
                                                    .getMaxRepetitionCount());
                                            scenario.setMaxLoopDuration(currentExecutionCycle
                                                    .getMaxCycleDuration());
                                            scenario.setLoopDelay(currentExecutionCycle
                                                    .getRepetitionInterval());
                                            // The work repository name comes from the scheduler's
                                            // own ODI instance, so entries gathered from different
                                            // schedulers stay distinguishable.
                                            scenario.setWorkRepository(scheduler.getOdiInstance()
                                                    .getWorkRepository().getName());
                                            // The three durations start at zero. For a job type
                                            // that is neither scenario nor load plan they stay
                                            // zero, so all three end dates equal the begin date.
                                            long mini = 0;
                                            long maxi = 0;
                                            long average = 0;
                                            if (cmd.getJobType().equals(
                                                    SchedulingInfo.JOB_TYPE_SCENARIO)) {
                                                // A scenario is looked up by job name and version,
                                                // and its statistics are computed before the
                                                // minimum, maximum and average durations are read.
                                                SnpScen currentScen = SnpScen
                                                        .getScenarionByCodeAndVersion(jobName,
                                                                jobVersion, pWorkRepository,
                                                                pMasterRepository, pSecurityToken);
                                                currentScen.computeStatistics();
                                                mini = (long) currentScen.getMinScenDuration();
                                                maxi = (long) currentScen.getMaxScenDuration();
                                                average = (long) currentScen.getAvgScenDuration();
                                            } else if (cmd.getJobType().equals(
                                                    SchedulingInfo.JOB_TYPE_LOADPLAN)) {
                                                // A load plan is looked up by job name only, so the
                                                // job version plays no part here; its statistics are
                                                // likewise computed before the durations are read.
                                                SnpLoadPlan currentLP = SnpLoadPlan
                                                        .getLoadplanByName(jobName,
                                                                pWorkRepository, pMasterRepository,
                                                                pSecurityToken);
                                                currentLP.computeStatistics();
                                                mini = (long) currentLP.getMinLoadPlanDuration();
                                                maxi = (long) currentLP.getMaxLoadPlanDuration();
                                                average = (long) currentLP.getAvgLoadPlanDuration();
                                            }

                                            // Durations are in seconds, dates in milliseconds
                                            long scenMaxEndDate = scheduledTime + maxi * 1000;
                                            // For example, with a scheduled time of 1,000,000 ms
                                            // and a minimum duration of 30, the minimum end date
                                            // is 1,000,000 + 30 * 1000 = 1,030,000 ms. The maximum
                                            // and average dates follow the same formula.
                                            long scenMindEndDate = scheduledTime + mini * 1000;
                                            long scenAvgEndDate = scheduledTime + average * 1000;
                                            scenario.setEndAvgDate(scenAvgEndDate);
                                            scenario.setEndMaxDate(scenMaxEndDate);
                                            scenario.setEndMinDate(scenMindEndDate);
                                        }
                                    }
                                } catch (Exception ex) {
                                    AgentLogger.log(OdiLevels.FINE,
                                            LoggerUtils.getNonNullExceptionMessage(ex), ex);
                                    throw new ExecutionException("OdiGetPlanning", 0,
                                            ex);
                                }
                            } // while

                            // Log execution termination
                            AgentTracker.notify(new OdiAgentMessage(
                                    AgentEventKey.AGENT_GOT_SCHEDULES,
                                    getAgentName(),
                                    planningElementLst.entries().size() + "",
                                    pWorkRepository.getDefaultConnectDefinition().getConName(),
                                    pWorkRepository.getDefaultConnectDefinition().getJavaUrl()));

                            // The callback's return value is unused; its output is the scenarios
                            // it added to the shared response.
                            return null;
                        } // doAction
                    });
                } catch (Exception ex) {
                    AgentLogger
                            .log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(ex), ex);
                    throw new ExecutionException("OdiGetPlanning", 0, ex);
                } finally {
                    // Pairs with scheduler.connect() above and runs even after a failure. Because
                    // the exception has already left the loop, no later scheduler is processed.
                    scheduler.disconnect();
                }
            } // while (iterator.hasNext())

            // Reached only after every selected scheduler succeeded; if no entry qualified, the
            // response carries no scenarios.
            return response;

        } // if

        // Reached only when there is no scheduler to query, and reports error code 99999.
        throw new ExecutionException("OdiGetPlanning", 99999,
                "parameter {0} is mandatory");
    }

    /**
     * @see oracle.odi.runtime.agent.processor.SchedulerRequestProcessor#forwardRequestToSchedNode(java.util.Map,
     *      java.lang.String)
     */
    @Override
    public Object forwardRequestToSchedNode(Map<String, String> pRequest, String pRemoteAgentUrl)
            throws ExecutionException {
        // Get work repository name, user and start and end dates.

        String workRepoName = pRequest.get("WorkRepository");
        // An empty or missing OdiUser means the remote call runs with the agent credential alone.
        String runAsUser = pRequest.get("OdiUser");
        // Begin and End are parsed before any remote call, outside the try below. A missing or
        // non-numeric value therefore throws NumberFormatException here instead of an
        // ExecutionException.
        long startTime = Long.valueOf(pRequest.get("Begin"));
        long endTime = Long.valueOf(pRequest.get("End"));

        // Create SchedulingInfo instance according to the SOAP response from
        // the scheduler node.
        SchedulingInfo schedInfo = null;

        // Call the remote agent and retrieve the scheduling
        IAgentCredential cred = mCredProvider.getCredential();

        InternalRemoteRuntimeAgentInvoker internalRemoteRuntimeAgentInvoker = null;
        // With a run-as user, the invoker gets that user plus the agent's own ODI login and
        // password; without one, it gets only the agent login.
        if (runAsUser != null && !runAsUser.equals("")) {
            internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(
                    pRemoteAgentUrl, runAsUser, cred.getOdiUser(), cred.getOdiPassword());
        } else {
            internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(
                    pRemoteAgentUrl, cred.getOdiUser(), cred.getOdiPassword());
        }

        try {
            // Unlike the local path, an empty WorkRepository is treated the same as a missing one
            // and calls the overload that takes no repository name.
            if (workRepoName != null && !workRepoName.equals("")) {
                schedInfo = internalRemoteRuntimeAgentInvoker.invokeGetSchedules(workRepoName,
                        startTime, endTime);
            } else {
                schedInfo = internalRemoteRuntimeAgentInvoker.invokeGetSchedules(startTime, endTime);
            }
        } catch (InvocationException e) {

            // The InvocationException's code and message are carried into the ExecutionException,
            // which is labelled OdiComputePlanning.
            throw new ExecutionException("OdiComputePlanning", e.getCode(),
                    e.getMessage());
        }

        // Return a response
        return createGetPlanningResponseDocument(schedInfo);
    }

    /* PRIVATE METHODS */

    /**
     * Create 'OdiGetPlanning' response document.
     * 
     * @param pSchedInfo
     *            scheduling information to be included in the response.
     * @return response element ready to be sent to the client.
     */
    private JAXBElement<OdiGetPlanningAckType> createGetPlanningResponseDocument(
            SchedulingInfo pSchedInfo) {

        // Copies each remote Schedule field by field into a ScenarioType, in the order
        // getSchedules returns them. Nothing is recomputed here, so the end dates are exactly
        // those sent by the remote agent.
        final JAXBElement<OdiGetPlanningAckType> response = XmlBindHelper.getInstance()
                .createOdiGetPlanningResponse();

        // if specified scheduling was not found then return without adding
        // scenarios

        if (pSchedInfo == null || pSchedInfo.equals(SchedulingInfo.EMPTY_SCHEDULING)) {
            // A null result and EMPTY_SCHEDULING both yield a response with no scenarios rather
            // than an error.
            return response;
        }

        // iterate over schedules and create appropriate response xml-bean
        // element.

        for (SchedulingInfo.Schedule schedule : pSchedInfo.getSchedules()) {
            // create new scenario type
            ScenarioType st = XmlBindHelper.getInstance().createScenario();

            // set its attributes
            st.setBeginDate(schedule.getBeginDate());
            st.setContext(schedule.getContext());
            st.setEndAvgDate(schedule.getEndAvgDate());
            st.setEndMaxDate(schedule.getEndMaxDate());
            st.setEndMinDate(schedule.getEndMinDate());
            st.setLoopCount(schedule.getLoopCount());
            st.setLoopDelay(schedule.getLoopDelay());
            st.setMaxLoopDuration(schedule.getMaxLoopDuration());
            st.setName(schedule.getName());
            // The remote username fills the user field, and getWorkRep fills the work repository
            // field below.
            st.setUser(schedule.getUsername());
            st.setVersion(schedule.getVersion());
            st.setWorkRepository(schedule.getWorkRep());
            st.setJobType(schedule.getJobType());

            // add created scenario to the response.
            response.getValue().getScenario().add(st);
        }

        return response;
    }
}
