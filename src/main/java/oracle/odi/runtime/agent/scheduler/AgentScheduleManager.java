/*
 * Starts and maintains one OdiAgentScheduler per work repository listed in the master repository,
 * each running on its own named thread. Startup runs on a background thread in three stages:
 * authenticate and read the repository list, wait until the agent answers an is-alive call, then
 * start a scheduler for each repository, retrying each stage every RETRY_INTERVAL.
 * updateSchedulers later brings the running schedulers in line with the current repository list by
 * starting, stopping or refreshing them. The AgentSchedulerHolder is shared with the schedulers,
 * while this manager keeps its own scheduler and thread lists for shutdown. Light task schedule
 * definitions go to the cluster cache when the agent is clustered, and otherwise straight to that
 * repository's scheduler.
 */
package oracle.odi.runtime.agent.scheduler;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.timer.IMigratableLightTaskFactory;
import com.torrorix.timer.ITaskScheduleDefinition;
import com.torrorix.timer.filterbased.IBaseScheduleDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentExceptionUtils;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.OdiConfigurationException;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.coherence.OdiLightTaskSchedule;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.processor.impl.QueuedSessionsExecutor;
import oracle.odi.runtime.agent.scheduler.timer.FilterBasedTaskScheduleDefinition;
import oracle.odi.runtime.agent.support.DefaultRuntimeAgent;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;

/**
 * This class manages all agent schedulers. It starts a scheduler for each work
 * repository registered in the master repository.
 * The AgentScheduleManager also handles the update operation over all schedulers.
 *
 */
public class AgentScheduleManager
{
    /**
     * stopSchedulerForWorkRep finds a scheduler thread by rebuilding this prefix plus the
     * repository name, so thread names also serve as lookup keys.
     */
    private final static String THREAD_NAME_PREFIX = "AgentScheduler-";
    /**
     * Pause between retries in milliseconds (30000); log messages divide it by 1000 to report 30
     * seconds.
     */
    private static int    RETRY_INTERVAL   = 30 * 1000;
      
    /**
     * Created lazily on the first scheduler start and set back to null by stopSchedulers.
     */
    private List<Thread>             mSchedulerThreads = null;
    /**
     * Every scheduler started by this manager, in start order; stopSchedulers walks it to request
     * a stop.
     */
    private List<OdiAgentScheduler>  mSchedulers = null;
    
    /**  Agent associated, each agent scheduler is proper to an agent. */
    private DefaultRuntimeAgent mRuntimeAgent;

    /**  Agent Scheduler Holder */
    private AgentSchedulerHolder mAgentSchedulerHolder;

    /**
     * Credential provider used to retrieve the agent credentials.
     */
    private IAgentCredentialProvider mCredentialProvider;
    
    /** Session Information Bean */
    private ISessionInformation mSessionInformationBean;
    
    /** Agent Url */
    private String mAgentUrl;

    /** Odi Instance Cache */
    private OdiInstanceCache mOdiInstanceCache;
    /**
     * Passed unchanged to each new OdiAgentScheduler.
     */
    private QueuedSessionsExecutor mQueuedSessionsExecutor;

	/**
	 * Background startup thread; stopSchedulers interrupts it so its retry loops end at their next
	 * sleep or interrupt check.
	 */
	private Thread mStartSchedulerThread;

    /**
     * Registers this manager with the holder, so pAgentSchedulerHolder must not be null.
     */
    public AgentScheduleManager( DefaultRuntimeAgent pRuntimeAgent,
                                 AgentSchedulerHolder pAgentSchedulerHolder,                                 
                                 IAgentCredentialProvider pAgentCredProvider,
                                 ISessionInformation pSessionInformationBean,
                                 OdiInstanceCache pOdiInstanceCache,
                                 QueuedSessionsExecutor pQueuedSessionsExecutor)
    {
        mRuntimeAgent = pRuntimeAgent;
        mAgentSchedulerHolder = pAgentSchedulerHolder;
        mCredentialProvider = pAgentCredProvider;
        mSessionInformationBean = pSessionInformationBean;
        mOdiInstanceCache = pOdiInstanceCache;
        mQueuedSessionsExecutor = pQueuedSessionsExecutor;
        mAgentSchedulerHolder.setScheduleManager(this);
    }

    /**
     * Returns at once; the actual start happens on the background thread.
     */
    public void startSchedulers()
    {
    	internalStartSchedulers(false);
    }
    
    /**
     * Same start sequence, but each scheduler it starts is put in service-migration state.
     */
    public void serviceMigrateSchedulers()
    {
    	internalStartSchedulers(true);
    }
    
    private void internalStartSchedulers(boolean serviceMigrationState)
    {
    	AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_SCHEDULER_STARTING,
                mRuntimeAgent.getAgentName()));
    	// Copied into a final local so the anonymous Runnable below can read it.
    	final boolean mServiceMigrationState = serviceMigrationState;
    	
    	mStartSchedulerThread = new Thread(new Runnable() 
    	{
			@Override
			public void run() 
			{
				OdiDmsUtil.clearExecPhaseAttribute();
				boolean isUserAuthenticated = false;
		        List<String> workReposList = new ArrayList<String>();
		        
		        try{
		        	// The retry count and start time feed only the log messages: a warning on the
		        	// first failure, then an info line with the retry count and elapsed seconds
		        	// once the stage succeeds.
		        	int retryCount = 0;
	            	long retryStartTime = System.currentTimeMillis();
		        	//Get User Authenticated
		        	while (!isUserAuthenticated)
		            {
		        		try {
		        			// Both steps are retried together. authenticateUser does nothing once
		        			// the thread holds an authentication, so a retry after a failed
		        			// listing reuses the existing authentication.
		        			authenticateUser();
		        			workReposList =
		        					getAllWorkRepos(mOdiInstanceCache.getMasterInstance());
		        			//User is Authenticated
		        			isUserAuthenticated = true;
		        		} catch (Exception e) {
		        			// Warns only on the first failure so a long outage does not log every
		        			// 30 seconds.
		        			if( retryCount == 0 && AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.WARNING) )
		                    {
		                        AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING,
		                                                        "agent.scheduler.master.repository.connect.error",
		                                                        new Object[] {e.getLocalizedMessage()});
		                    }
		        			try {
		        				Thread.sleep(RETRY_INTERVAL);
		        				if( retryCount == 0 )
		                        {
		                            AgentSchedulerLogger.LOGGER.info("agent.scheduler.retry");
		                        }
		        				retryCount++;
		        			} catch (InterruptedException ie) {
		        				// An interrupt from stopSchedulers ends the thread here; the
		        				// finally block still releases the authentication.
		        				return;
		        			} 
		        		}
		            } // while 
		        	
		        	// For example, success after 3 retries logs 3 and about 90 seconds.
		        	if( retryCount > 0  && AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.INFO) )
                    {
                        AgentSchedulerLogger.LOGGER.log(OdiLevels.INFO,
                                "agent.scheduler.success.rep.list.retrieval",
                                new Object[] {retryCount,(System.currentTimeMillis()-retryStartTime)/1000});
                    }
		        	
		        	retryCount = 0;
		        	retryStartTime = System.currentTimeMillis();
		        	//Check if Agent is up
		        	while(!pingAgent())
		            {
		        		try 
		                {
		                    if(retryCount == 0 && AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.WARNING))
		                    {
		                        AgentSchedulerLogger.LOGGER.log(
		                                        OdiLevels.WARNING, 
		                                        "agent.scheduler.not.reachable", 
		                                        new Object[]{mRuntimeAgent.getAgentName(),RETRY_INTERVAL/1000});
		                    }
		                    Thread.sleep(RETRY_INTERVAL);
		                    retryCount++;
		               	} catch (InterruptedException ie) {
                            return;
		               	} 
		            }
		        	
		        	if( retryCount > 0 && AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.INFO))
                    {
                        AgentSchedulerLogger.LOGGER.log(
                                        OdiLevels.INFO, 
                                        "agent.scheduler.success.ping.agent", 
                                        new Object[]{retryCount,(System.currentTimeMillis()-retryStartTime)/1000});
                    }
		        	
		        	retryCount = 0;
		        	retryStartTime = System.currentTimeMillis();
		        	// Each repository whose scheduler starts is removed from the list, so the loop
		        	// ends once all have started. A null or empty list starts nothing, and the
		        	// thread then ends.
		        	while (workReposList != null && !workReposList.isEmpty())
		            {
		            	Iterator<String> i = workReposList.iterator();
		            	// The interrupt flag is checked between repositories. If the flag is set,
		            	// the inner loop exits and the following sleep throws InterruptedException
		            	// at once, which returns.
		            	while (i.hasNext() && !Thread.currentThread().isInterrupted()) 
		                {
		                    String workRepName = i.next();
		                    try {
		                    	// Only OdiConfigurationException is caught and retried; any other
		                    	// exception leaves run(), after the finally block.
		                    	startSchedulerForWorkRep(workRepName,mServiceMigrationState);
		                    	if( retryCount > 0 && AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.INFO))
		                    	{
			                        AgentSchedulerLogger.LOGGER.log(
			                                        OdiLevels.INFO, 
			                                        "agent.scheduler.success.scheduler.start", 
			                                        new Object[]{workRepName,retryCount,(System.currentTimeMillis()-retryStartTime)/1000});
		                    	}
		                    	// Removing through the iterator keeps the iteration valid.
		                    	i.remove();
		                    } catch (OdiConfigurationException e){
		                    	// Only failures on the first pass are logged and reported to
		                    	// AgentTracker; failures on later passes are retried without
		                    	// further reports.
		                    	if(retryCount == 0) {
		                    		if(AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.WARNING))
		                    		{
		                    			AgentSchedulerLogger.LOGGER.log(
			                    				OdiLevels.WARNING,
			                    				"agent.scheduler.work.repository.connect.error", 
			                    				new Object[]{workRepName,e.getLocalizedMessage(),RETRY_INTERVAL/1000});
		                    		}
		                    		AgentTracker.reportAgent(OdiAgentExceptionUtils
                                            .createAgentException(
                                                e, 
                                                OdiAgentExceptionUtils.AgentState.START,
                                                mRuntimeAgent.getAgentName(),
                                                workRepName));
		                    	}
		                    }
		            	}
		            	// Sleeps only while some repositories still have no scheduler.
		            	if(!workReposList.isEmpty())
		            	{
		            		try 
			                {
			                    Thread.sleep(RETRY_INTERVAL);
			               	} catch (InterruptedException ie) {
	                            return;
			               	} 
		            	}
		            	// Counts passes, so the success message above gives the pass on which a
		            	// repository finally started.
		            	retryCount++;
		            } 
		        }finally{
		        	// Runs on every exit path, including the interrupt returns, and releases the
		        	// thread-bound authentication created by authenticateUser on this same thread.
		        	if(mOdiInstanceCache.getMasterInstance().getSecurityManager().hasCurrentThreadAuthentication())
		            {
		                mOdiInstanceCache.getMasterInstance().getSecurityManager().getCurrentAuthentication().close();
		                mOdiInstanceCache.getMasterInstance().getSecurityManager().clearCurrentThreadAuthentication();
		            }
		        }				
			}
		});
    	
    	mStartSchedulerThread.start();
    }

    /**
     * Returns false on InvocationException and on runtime failures, such as a failed URL lookup,
     * so the caller keeps retrying.
     */
    private boolean pingAgent()
    {
        // getAgentUrl may query the master repository on its first call; a failure there arrives
        // as a RuntimeException and is caught below.
        IAgentCredential credential = mCredentialProvider.getCredential();
        OdiInstance odiInstance = mOdiInstanceCache.getMasterInstance();
        String agentName = mRuntimeAgent.getAgentName();
        boolean isOk;
        try {
            RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker(
                                                getAgentUrl(odiInstance),
                                                credential.getOdiUser(), 
                                                credential.getOdiPassword(),
                                                agentName,
                                                odiInstance.getMasterRepository().getRepositorySignature());
            // Reaching the next line without an exception is what counts as alive.
            invoker.invokeIsAlive();
            isOk = true;
        } catch (InvocationException e) {
            isOk = false;
            if(AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.WARNING))
            {
                AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING, "agent.scheduler.pingAgent.failed", new String[]{agentName, e.toString()});
            }
        } catch (RuntimeException e) {
            isOk = false;
            if(AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.WARNING))
            {
                AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING, "agent.scheduler.pingAgent.failed", new String[]{agentName, e.toString()});
            }
        }
        
        return isOk;
    }

    /**
     * False when the holder has no scheduler for the name, including a null name, and otherwise
     * whatever the scheduler reports.
     */
    public boolean isSchedulerStarted(String pWorkRepName)
    {
    	OdiAgentScheduler agentScheduler = mAgentSchedulerHolder
                    						.getAgentScheduler(pWorkRepName);
    	boolean schedulerStarted = (agentScheduler != null) ? agentScheduler.isStarted() : false;
    	return schedulerStarted;
    }
    
    /**
     * Adds a scheduler to the list of managed schedulers.
     * @param pScheduler the scheduler to add
     */
    private void addScheduler( OdiAgentScheduler pScheduler ) {
        // Created lazily with an initial capacity of 5; a Vector is synchronized.
        if( mSchedulers == null )
        {
            mSchedulers = new Vector<OdiAgentScheduler>(5);
        }

        mSchedulers.add(pScheduler);
    }

    /**
     * Adds a scheduler thread to the list of managed threads.
     * @param t the scheduler thread to add
     */
    private void addSchedulerThread(Thread t) {
        if( mSchedulerThreads == null )
        {
            mSchedulerThreads = new Vector<Thread>(5);
        }

        mSchedulerThreads.add(t);
    }

    /**
     * Updates the specified scheduler or all schedulers. If
     * the provided workrepository corresponds to an existing scheduler, the method updates
     * this scheduler's definition list.
     * If the workrepository does not correspond to an existing scheduler, this might means
     * either this is a new work repository for the agent or this has been removed from the agent.
     * In case this is a new work repository, the method creates a new scheduler, if not the
     * method remove this scheduler from the list.
     * If null is provided for the workrepository name, this method performs for each scheduler of
     * the list an update, according to the previous described pattern.
     * @param work The workrepository name to update or null for all schedulers.
     * @throws Exception If an error occur if the method updates the scheduler's list.
     */
    public void updateSchedulers(String work) throws Exception
    {
        try  {            
            //use set to prevent duplication
            HashSet<String> allReposSet = new HashSet<String>();
            // For a named repository this thread authenticates here and the finally block releases
            // it. For null, no authentication is created or released here, so whatever the calling
            // thread already holds is used.
            if (work != null) {
                authenticateUser();
            }
            List<String> workReposList = getAllWorkRepos(mOdiInstanceCache.getMasterInstance());
            // For null, the union of existing scheduler names and current repository names is
            // visited, so both removed and new repositories are seen. Example: holder {A,B}, list
            // {B,C} gives A stopped, B updated, C started.
            if (work == null) {
                allReposSet.addAll(mAgentSchedulerHolder.getAllSchedulers().keySet());
                allReposSet.addAll(workReposList);
            }
            else {
                // Only the named repository is checked against the current list.
                allReposSet.add(work);
            }

            Iterator<String> allRepos = allReposSet.iterator();
            while (allRepos.hasNext()) {
                String targetRepo = allRepos.next();
                boolean workRepoExist = false;
                // Linear search; equivalent to workReposList.contains(targetRepo).
                Iterator <String> workRepos = workReposList.iterator(); 
                while (workRepos.hasNext()) {
                    if (workRepos.next().equals(targetRepo)) {
                        workRepoExist = true;
                        break;
                    }
                
                }
                OdiAgentScheduler scheduler = mAgentSchedulerHolder.getAgentScheduler(targetRepo);
                // valid repo entries and a scheduler is null, create scheduler. 
                if (workRepoExist && scheduler == null) {
                    startSchedulerForWorkRep(targetRepo,false);
                }
                // invalid repo entries and a scheduler is not null, stop scheduler.
                else if (!workRepoExist && scheduler != null) {
                    stopSchedulerForWorkRep(targetRepo);
                }
                // valid repo entries and a scheduler is not null, request update.
                else if (workRepoExist && scheduler != null) {
                    scheduler.requestUpdate();
                }
            }
            
        } catch (Exception e) {           
            // Logged at ERROR and rethrown unchanged to the caller.
            AgentSchedulerLogger.LOGGER.log(OdiLevels.ERROR, "agent.scheduler.update.error", new Object[]{e.getLocalizedMessage()});
            throw e;
        } finally  {
            oracle.odi.core.security.SecurityManager secMgr = 
                mOdiInstanceCache.getMasterInstance().getSecurityManager();
            // if work is not null, that means the authentication happen in this thread. 
            // clean it up here to prevent authentication leak.
            if (work != null) {
                if (secMgr.hasCurrentThreadAuthentication() ) {
                    secMgr.getCurrentAuthentication().close();
                    secMgr.clearCurrentThreadAuthentication();
                }
            }
        }
    }
    
    private void startSchedulerForWorkRep(String work, boolean serviceMigrationState)
    {
        // Tags log output with the repository name until it is cleared at the end of the method.
        OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.WrepName, work);
            // If building the scheduler throws, nothing has been registered yet, so the startup
            // loop can retry this repository cleanly.
            OdiAgentScheduler scheduler =
                new OdiAgentScheduler(
                    mRuntimeAgent,
                    mOdiInstanceCache.getWorkInstance(work),
                    mCredentialProvider,
                    isAgentClustered(),
                    getAgentUrl(mOdiInstanceCache.getMasterInstance()), 
                    mQueuedSessionsExecutor );
            
            scheduler.setServiceMigrationState(serviceMigrationState);
            // Registered in the holder before its thread starts, so isSchedulerStarted and
            // addLightTaskScheduleDefinition can find it while it starts.
            mAgentSchedulerHolder.addAgentScheduler(work, scheduler);
            scheduler.setScheduleManager(this);
            scheduler.setSessionInformationBean(mSessionInformationBean);
            
            addScheduler(scheduler);
            
            // For example, repository WREP1 runs on thread "AgentScheduler-WREP1", the name
            // stopSchedulerForWorkRep matches on.
            Thread t = new Thread( scheduler, THREAD_NAME_PREFIX + work );
            addSchedulerThread(t);
            t.start();
                            
            // Asks the freshly started scheduler to load its definitions; the count read next is
            // used only for the CONFIG log line.
            scheduler.requestUpdate();
    
            int counter;
            counter = scheduler.getTaskDefinitionCount();
    
            AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_SCHEDULER_STARTED_FOR_WORKREP,
                                                    work, mRuntimeAgent.getAgentName()));
            AgentSchedulerLogger.LOGGER.config("agent.scheduler.scheduling.mode");
            if( AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.CONFIG) )
            {
                AgentSchedulerLogger.LOGGER.log(OdiLevels.CONFIG,
                                                "agent.scheduler.number.of.items.to.execute",
                                                new Object[] {new Integer(counter)});
            }
            OdiDmsUtil.clearLogAttribute(OdiDmsUtil.RuntimeLogAttribute.WrepName);
    }
    
    public void stopSchedulers()
    {
        // The startup thread is interrupted first so its retry loops stop, in addition to stopping
        // the schedulers already started.
        if (mStartSchedulerThread != null)
        {
            mStartSchedulerThread.interrupt();
        }
        // Skipped when no scheduler has been started yet, since both lists are still null.
        if(mSchedulerThreads != null && mSchedulers != null) 
        {
            // Ask all schedulers to stop
            for (OdiAgentScheduler scheduler : mSchedulers) 
            {
                // Each scheduler is asked to stop before its thread is interrupted, which wakes
                // any thread that is sleeping or waiting.
                scheduler.requestStop();
            }
            
            for (Thread t : mSchedulerThreads)
            {
                t.interrupt();
            }
            
            // Only the thread list is reset; the scheduler list and the holder keep their entries.
            mSchedulerThreads = null;

            AgentSchedulerLogger.LOGGER.config("agent.scheduler.shutdown");
        }
    }

    private void stopSchedulerForWorkRep(String work)
    {
        OdiAgentScheduler scheduler = 
            mAgentSchedulerHolder.getAgentScheduler(work);
        if (scheduler != null) {
            scheduler.requestStop();
            mAgentSchedulerHolder.removeAgentScheduler(work);
        }
        // remove agent scheduler thread as well.
        Iterator<Thread> threads = mSchedulerThreads.iterator();
        while (threads.hasNext()) {
            Thread schedulerThread = threads.next();
            if (schedulerThread.getName().equals(THREAD_NAME_PREFIX + work)) {
                schedulerThread.interrupt();
                // The loop breaks straight after removing from the list, so the iterator is not
                // used after the list changes.
                mSchedulerThreads.remove(schedulerThread);
                break;
            }
        }
        AgentSchedulerLogger.LOGGER.config("agent.scheduler.shutdown for work repository-"+work);
    }
    
    /**
     * Creates an authentication only if the current thread has none. It is bound to this thread,
     * so the callers release it in finally blocks on the same thread.
     */
    private void authenticateUser() throws OdiConfigurationException {
        if(!mOdiInstanceCache.getMasterInstance().getSecurityManager().hasCurrentThreadAuthentication())
        {
            IAgentCredential credential = mCredentialProvider.getCredential();
            Authentication auth = mOdiInstanceCache.getMasterInstance().getSecurityManager().createAuthentication(credential.getOdiUser(),
                credential.getOdiPassword());
            mOdiInstanceCache.getMasterInstance().getSecurityManager().setCurrentThreadAuthentication(auth);
        }
    }
    
    private List<String> getAllWorkRepos(OdiInstance pOdiInstance)
        throws Exception
    {
        // The callback returns null; the names are collected into this final Vector, which the
        // anonymous class can reach.
        final Vector<String> ans = new Vector<String>();
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.setUseAutoCommit(true);
        template.execute(new IMasterRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
                try
                {
                    // Every work repository record from the master repository is read and only its
                    // name is kept.
                    Vector workRepositories = SnpRemRep.getObjectLst(null, null, pMasterRepository, pSecurityToken, null);
                    Iterator iter = workRepositories.iterator();
                    while (iter.hasNext())
                    {
                        SnpRemRep workRepo = (SnpRemRep) iter.next();
                        String workRepoName = workRepo.getRepName();
                        ans.add(workRepoName);
                    }
                } catch (Exception e) {
                	// A failure while listing is passed on to the caller as an exception, so an
                	// empty or partial list is never taken as the full list.
                	e.printStackTrace();
                	throw new OdiRuntimeException(e);
                }
                return null;
            }
        });
        return ans;
    }
    
    /**
     * Returns true if the Agent is running within a cluster
     * @return
     */
    public boolean isAgentClustered()
    {
        return mSessionInformationBean.isClustered();
    }

    /**
     * The URL is looked up by agent name once and then cached in mAgentUrl for the life of the
     * manager.
     */
    private String getAgentUrl(OdiInstance pOdiInstance)
    {
        if(mAgentUrl == null)
        {
            DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
            mAgentUrl = (String) template.execute( new IMasterRepositoryDwgObjectCallback()
             {
                 public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) 
                 {
                     try {
                         SnpAgent agent = SnpAgent.getAgentByName(mRuntimeAgent.getAgentName(), pMasterRepository, pMasterRepository, pSecurityToken);
                         return agent.getAgentUrl();
                     } catch (Exception e) {
                         // Wrapped as a runtime exception; pingAgent catches it and treats it as
                         // an unreachable agent.
                         throw new OdiRuntimeException(e);
                     }
                 }
            });
        }
        return mAgentUrl;
    }
    
    public void addLightTaskScheduleDefinition(String workRep, IBaseScheduleDefinition pBase, Collection pFilters,
            IMigratableLightTaskFactory pTaskFactory)
    {
        ITaskScheduleDefinition scheduleDefinition = null;
        // Built eagerly, but only the non-clustered branch uses it.
        scheduleDefinition = new FilterBasedTaskScheduleDefinition(pBase, pFilters, pTaskFactory);
        
        if( isAgentClustered() )
        {
            // When clustered, the definition goes into the shared cache keyed by workRep, with the
            // task factory recorded only as its class name plus its migratable attributes.
            OdiLightTaskSchedule taskSch = new OdiLightTaskSchedule();
            taskSch.setFilters(pFilters);
            taskSch.setScheduleDefinition(pBase);
            taskSch.setScheduleTaskFactoryType(pTaskFactory.getClass().getName());
            taskSch.setAttributes(pTaskFactory.getMigratableTaskAttributes());
            
            mSessionInformationBean.getAgentCoherenceCache().getLightTaskScheduleDefinitionList().addTaskScheudleDefinition(workRep, taskSch);
        }
        else
        {
            // Requires a scheduler registered for workRep; otherwise getAgentScheduler returns
            // null and this call throws NullPointerException.
            mAgentSchedulerHolder.getAgentScheduler(workRep).addLightTaskScheduleDefinition(scheduleDefinition);
        }
    }
}
