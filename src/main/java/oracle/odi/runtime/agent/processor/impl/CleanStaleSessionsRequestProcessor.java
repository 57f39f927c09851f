/*
 * Handles the clean stale sessions request by handing the work to CleanStaleSessionsUtils, either
 * for one named work repository or, through the instance cache, for all work repositories. The
 * request's WorkRepository and OdiUser values choose the path, and the agent kind limits it: an
 * internal agent must name a repository, while a named agent may leave it out to clean all.
 * Cleaning started this way is never forced and always dequeues sessions.
 */
package oracle.odi.runtime.agent.processor.impl;

import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.invocation.response.OdiCleanStaleSessionsAckType;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;

/**
 * The processor for the clean stale sessions request
 */
public class CleanStaleSessionsRequestProcessor extends SimpleAgentRequestProcessor {

	/**
	 * Loaded once when the class initializes; a missing bundle or key makes ResourceBundle throw
	 * MissingResourceException, and class initialization then fails.
	 */
	private static ResourceBundle resobject = ResourceBundle.getBundle("com/torrorix/res/object");
	private QueuedSessionsExecutor mQueuedSessionsExecutor;
	private OdiInstanceCache mOdiInstanceCache;
	private IAgentCredentialProvider mCredProvider;
	
	public final static String CLEAN_STALE_SESSIONS_INFO_MSG = resobject.getString("CleanStaleSessionsRequestProcessor.session_cleaned");
	
	/**
	 * Constructor
	 * @param pSessInfo 
	 * @param pQueuedSessionsExecutor
	 */
	public CleanStaleSessionsRequestProcessor(SessionInformationBean pSessInfo, QueuedSessionsExecutor pQueuedSessionsExecutor,
                                              OdiInstanceCache pOdiInstanceCache, IAgentCredentialProvider pCredProvider)
	{
		super("OdiCleanStaleSessions", pSessInfo);
		mQueuedSessionsExecutor = pQueuedSessionsExecutor;
		mOdiInstanceCache = pOdiInstanceCache;
		mCredProvider = pCredProvider;
	}

    @Override
    protected Object doProcessRequest(Map<String, String> pRequest,
            OdiInstance pOdiInstance) throws AgentRequestException 
    {
        // Both values may be null when the request omits them; OdiUser is only used when all
        // repositories are cleaned.
        String workRepoName = pRequest.get("WorkRepository");
        String odiUserName = pRequest.get("OdiUser");
        // Example: WorkRepository "WR1" cleans only WR1. An absent or empty value on the agent
        // named "Internal" (or null) throws below. The same value on any other agent name cleans
        // all repositories.
        if ((workRepoName != null && !workRepoName.equals("")) || !isInternalAgent())
        {        	
	        // Passes force as false and dequeue as true for every request-driven clean.
	        return cleanStaleSessions(pOdiInstance, workRepoName, odiUserName, false,
	        		true);
        }
        else
        {
            throw new OdiAgentException(AgentExceptionKey.AGENT_CLEAN_STALE_SESS_ALL_WORK_CLEAN_UNSUPPORTED);
        }
    }
    
    private JAXBElement<OdiCleanStaleSessionsAckType> cleanStaleSessions(OdiInstance pOdiInstance, String pWorkRepoName, 
    		String pOdiUser, boolean pForce, boolean pDequeueSessions) throws AgentRequestException
    {
        // An empty string is treated like null, so both route to the all-repositories path.
        if (pWorkRepoName != null && !pWorkRepoName.equals(""))
        {
			return(CleanStaleSessionsUtils.cleanStaleSessions(pOdiInstance, pWorkRepoName, pForce, 
					pDequeueSessions, getSessionInformation(), getAgentName(), mQueuedSessionsExecutor, mCredProvider));
        }
        else
        {
			// Only this path needs the instance cache and the OdiUser, to reach each work
			// repository beyond the one in pOdiInstance.
			return(CleanStaleSessionsUtils.cleanStaleSessionsAllWorkRepositories(mOdiInstanceCache, pOdiInstance, pOdiUser, 
					pForce, pDequeueSessions, getSessionInformation(), getAgentName(), 
					mQueuedSessionsExecutor, mCredProvider));	
        }    	
    }
    
}
