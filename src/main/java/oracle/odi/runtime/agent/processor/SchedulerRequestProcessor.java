package oracle.odi.runtime.agent.processor;

import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.scheduler.AgentSchedulerHolder;

/**
 * Request processor that requires the scheduler's services to be started.
 * It takes special care that the processing is done in the agent instance where
 * the scheduler is deployed
 */
public abstract class SchedulerRequestProcessor extends AbstractAgentRequestProcessor
{
    /** The scheduler */
    protected AgentSchedulerHolder mAgentSchedulerHolder;
    /** Credential provider */
    protected IAgentCredentialProvider mCredProvider;

    /**
     * Constructor
     * @param pSupportedRequestName the supported request
     * @param pSessInfo the session information
     */
    public SchedulerRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo, IAgentCredentialProvider pCredProvider)
    {

        // This uses the constructor without an internal agent, so scheduler processors never
        // report an internal execution.
        super(pSupportedRequestName, pSessInfo);
        mCredProvider = pCredProvider;
    }

    /**
     * The holder has to be set before a request is handled on the scheduler node, because
     * subclasses use it there.
     */
    public void setAgentSchedulerHolder(AgentSchedulerHolder pAgentSchedulerHolder)
    {
        mAgentSchedulerHolder = pAgentSchedulerHolder;
    }


    /**
     * This is final so every scheduler request is routed in one place. In a cluster, a node that
     * is not the scheduler forwards the request to the scheduler's URL, taken from the coherence
     * cache. Otherwise, whether the agent is unclustered or is itself the scheduler, the request
     * runs locally.
     */
    public final Object process(Map<String, String> pRequest, OdiInstance pOdiInstance) throws ExecutionException
    {
        if (isAgentClustered() && !isScheduler())
        {

            // we're executing in a non-scheduler node but were invoked instead of the scheduler.
            // we must forward this request to the scheduler node
            String remoteAgentUrl = getSessionInformation().getAgentCoherenceCache().getSchedulerAgentInstance().getOdiSchedulerAgentURL();

            return forwardRequestToSchedNode(pRequest, remoteAgentUrl);
        }
        else
        {
            return doExecuteSchedulerRequest(pRequest);
        }
    }

    public boolean isAgentClustered()
    {
        return getSessionInformation().isClustered();
    }


    public boolean isScheduler()
    {
        return getSessionInformation().getAgentCoherenceCache().isSchedulerAgentNode();
    }

    /**
     * This runs only on the node that owns the scheduler, or on an unclustered agent.
     */
    protected abstract Object doExecuteSchedulerRequest(Map<String, String> pRequest) throws ExecutionException;

    /**
     * Execute the forwarding of the request to the scheduler node when this is in fact a clustered environment, but a client agent
     * was invoked 
     * @param pRequest - same as the original input object
     * @param pRemoteAgentUrl - URL of the scheduler node.
     * @return a xml response
     * @see XmlBindHelper
     */
    protected abstract Object forwardRequestToSchedNode(Map<String, String> pRequest, String pRemoteAgentUrl);

}
