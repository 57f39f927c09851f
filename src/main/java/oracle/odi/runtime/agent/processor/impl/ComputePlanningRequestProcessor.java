/*
 * Handles the compute planning request, which asks the agent's schedule manager to update its
 * schedulers. The inherited final process method picks where this runs. On a clustered node that
 * is not the scheduler, it calls forwardRequestToSchedNode with the scheduler node's URL.
 * Otherwise doExecuteSchedulerRequest updates local schedulers for one named work repository or
 * for all of them, and logs an event for each. Both paths return a response from
 * createOdiComputePlanningResponse. setAgentSchedulerHolder must be called before local execution,
 * because only that path reads mAgentSchedulerHolder.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SchedulerRequestProcessor;
import oracle.odi.runtime.agent.scheduler.OdiAgentScheduler;

/**
 * Processor for the OdiComputePlanning message. 
 */
public class ComputePlanningRequestProcessor extends SchedulerRequestProcessor 
{
	
	public ComputePlanningRequestProcessor(ISessionInformation pSessInfo, IAgentCredentialProvider pCredProvider)
	{
		super("OdiComputePlanning", pSessInfo, pCredProvider);
	}
	
    @Override
    protected Object doExecuteSchedulerRequest(Map<String, String> pRequest) throws ExecutionException
    {
        try 
        {
        	String work = pRequest.get("WorkRepository");
        	List<OdiAgentScheduler> schedulers = null;
        	
        	// Only null selects the all-schedulers branch; an empty string is not null and is
        	// looked up as a repository name.
        	if (work != null) 
            {
            	// The update runs before the lookup, so the lookup sees the schedulers as they
            	// stand after the update.
            	mAgentSchedulerHolder.getScheduleManager().updateSchedulers(work);
            	OdiAgentScheduler scheduler = mAgentSchedulerHolder.getAgentScheduler(work);
                if (scheduler != null) 
                {
                	schedulers = new ArrayList<OdiAgentScheduler>(1);
                	schedulers.add(scheduler);
                }
                else
                {
                    // Caught below with every other exception, so the caller receives an
                    // ExecutionException with code 0 instead.
                    throw new IllegalStateException("Could not find the AgentScheduler instance in order to" +
                    		" process '" + pRequest.get("Message") + "' request");
                }
            }
            else
            {
            	mAgentSchedulerHolder.getScheduleManager().updateSchedulers(null);
            	// Copies the holder's current schedulers. With none, the loop logs nothing and a
            	// response is still returned.
            	schedulers = new ArrayList<OdiAgentScheduler>(mAgentSchedulerHolder.getAllSchedulers().values());
            }

            /* Log Agent Received Compute Scheduling message */
            for (OdiAgentScheduler scheduler : schedulers)
            {
            	AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_RECVD_COMPUTE_SCHED, getAgentName(), 
            			scheduler.getOdiInstance().getWorkRepository().getName()));
            }

            return XmlBindHelper.getInstance().createOdiComputePlanningResponse();
        }
        catch (Exception ex)
        {
        	// Every failure, including a missing scheduler, is logged at FINE and rethrown with
        	// code 0 and the original exception as cause.
        	AgentLogger.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(ex), ex);
            throw new ExecutionException("OdiComputePlanning", 0, ex);
        }
    }

    public Object forwardRequestToSchedNode(
	Map<String, String> pRequest, String pRemoteAgentUrl) throws ExecutionException {
        
		String workRepoName = pRequest.get("WorkRepository");
        String runAsUser = pRequest.get("OdiUser");
        // The agent credential is always fetched; its user and password authenticate the call to
        // the scheduler node on both branches.
        IAgentCredential cred = mCredProvider.getCredential();
        InternalRemoteRuntimeAgentInvoker internalRemoteRuntimeAgentInvoker = null;
        // A non-empty OdiUser is passed to the invoker in addition to the agent credential. A null
        // or empty value uses the three-argument form with the agent credential alone.
        if (runAsUser != null && !runAsUser.equals(""))
        {
            internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(pRemoteAgentUrl, 
            		runAsUser, cred.getOdiUser(), cred.getOdiPassword()) ;
        }
        else
        {
            internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(pRemoteAgentUrl, 
            		cred.getOdiUser(), cred.getOdiPassword());
        }
        
        try 
        {
            // Here an empty repository name counts as absent and selects the no-argument
            // invocation. The local path treats it as a name.
            if (workRepoName != null && !workRepoName.equals(""))
            {
                internalRemoteRuntimeAgentInvoker.invokeComputePlanning(workRepoName);
            }
            else 
            {
                internalRemoteRuntimeAgentInvoker.invokeComputePlanning();
            }
        }
        catch (InvocationException e) 
        {
            // Keeps the remote failure's code and message so the caller sees the scheduler node's
            // error rather than a generic one.
            throw new ExecutionException("OdiComputePlanning", e.getCode(), e.getMessage());
        }

        // Once the remote call succeeds, a locally built response is returned; nothing from the
        // remote answer is passed back.
        return XmlBindHelper.getInstance().createOdiComputePlanningResponse();
    }

}
