package oracle.odi.runtime.agent.mbeans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.runtime.agent.DatabaseType;
import oracle.odi.runtime.agent.coherence.OdiAgentCoherenceCache;
import oracle.odi.runtime.agent.coherence.OdiAgentInstance;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.job.OdiJobUtil;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.loadplan.LPInfo;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;

import org.springframework.util.Assert;

/**
 * The Class SessionInformationBean.
 * 
 * Tracks running and stopping sessions, disconnected repositories and session statistics of the agent.
 * In a clustered environment the shared state is delegated to the agent coherence cache.
 */
public class SessionInformationBean implements IAgentMetrics, ISessionInformation
{

   public AgentScheduleManager getAgentScheduleManager() {
        return agentScheduleManager;
    }

    public void setAgentScheduleManager(AgentScheduleManager agentScheduleManager) {
        this.agentScheduleManager = agentScheduleManager;
    }

    /** Global static lock - satisfies both session count and global agent lock. */  
   private static final ReentrantLock maxSessionCountLock = new ReentrantLock();

   /** The m session task lists. */
   private Map<Long, AgentTask>        mRunTaskList           = new ConcurrentHashMap<Long, AgentTask>();

   /** The m session stop task lists. */
   private Map<Long, StopSessionInfo>  mStopTaskList          = new ConcurrentHashMap<Long, StopSessionInfo>();

   /** The threads that are running the session. */
   final private ConcurrentHashMap<Long, Set<Thread>> mSessionExecutionThreadsMap = new ConcurrentHashMap<Long, Set<Thread>>();
   
   /** The in-blocking-call to current thread call thread map. */
   private Map<Long, IBlockingCallsListener> mSessionBlockingCallsListenerMap = Collections.synchronizedMap(new LinkedHashMap<Long, IBlockingCallsListener>());

   /** Disconnected work repositories mapped to their stale session ids. */
   private ConcurrentHashMap<String, List<Long>> mUnconnectedWorkRepos = new ConcurrentHashMap<String, List<Long>>();

   /** maps work repository name to its database type */
   private Map<String, DatabaseType>           mWorkRepDatabaseTypeMap = new LinkedHashMap<String, DatabaseType>();
   
   /** Used to track whether the agent has declared master repository down */
   private volatile boolean mMasterRepositoryDown = false;

   /** The master repository timestamp */
   private String mMasterRepositoryTimestamp;
   
   /** The master repository id */
   private int mMasterRepositoryId;
   
   final int MILLIS_IN_SECOND = 1000;
   final int MILLIS_IN_MINUTE = 60000;
   final int MILLIS_IN_HOUR = 3600000;

   /** Count of the successful session until then. For statistics information. */
   private AtomicInteger mSucceededSessionCount;

   /** Count of the sessions that had warnings during execution. For statistics information. */
   private AtomicInteger mWarningSessionCount;

   /** The count of failed sessions. For statistics information. */
   private AtomicInteger mFailedSessionCount;
      
   /** The count of session preparations until then. For statistics information. */
   private AtomicInteger mPreparedSessionCount;   
   
   /** The session execution duration in ms. For statistics information. */
   private BigDecimal    mSessionExecutionTime;

   /** The session preparation duration in ms. For statistics information. */   
   private BigDecimal    mSessionPreparationTime;

   /** 
    * Start date of the statistic period.
    * counters. For statistics information.
    */
   private final Date			  mStartDate = new Date();

   /** 
    * Start time of the statistic period.
    * counters. For statistics information.
    */
   private long	   mStartTime;

   /** Count of the running agent tasks. */
   private AtomicLong mRunningAgentTaskCount = new AtomicLong(0);
   
   /** Whether this agent is part of a topology utilizing clustered agents */
   private boolean mIsClustered = false;

   /** Coherence cache related to agent clustering */
   private OdiAgentCoherenceCache mAgentCoherenceCache;
   
   /** List of all online agent instances */
   private Collection<OdiAgentInstance> mAgentInstanceList = new ArrayList<OdiAgentInstance>();

   private AgentScheduleManager agentScheduleManager;
   /**
    * Gets the running task.
    *
    * @param pSessionId the p session id
    *
    * @return the running task
    */
   public AgentTask getRunningTask(Long pSessionId)
   {
      // A null id returns null instead of querying the map, since ConcurrentHashMap rejects null
      // keys.
      return (pSessionId == null ? null : mRunTaskList.get(pSessionId));
   }
   
   /**
    * Adds the session to the hash table of the session to stop.
    *
    * @param pSessionId the p session id
    * @param pStopType the p stop type
    * @param pUserName the user name
    */
   public void addSessionToStop(Long pSessionId, StopType pStopType, String pUserName)
   {

      // ConcurrentHashMap rejects null keys, so null ids are silently ignored.
      if (pSessionId != null)
      {         
         mStopTaskList.put(pSessionId, new StopSessionInfo(pSessionId, pStopType, pUserName));
         
      }
   }

   /**
    * Removes the session from the hash table of the session to stop.
    *
    * @param pSessionId the p session id
    */
   public void removeSessionToStop(Long pSessionId)
   {
      if (pSessionId != null)
      {         
         mStopTaskList.remove(pSessionId);
                  
      }
   }

   /**
    * Adds the session to the hash table of the running session.
    *
    * @param pSessionId the p session id
    * @param pWorkRepoName
    * @param pTask the p task
    */
   public void addRunningSession(Long pSessionId, String pWorkRepoName, AgentTask pTask)
   {
      if (pSessionId != null)
      {
         mRunTaskList.put(pSessionId, pTask);
         if( isClustered() )
         {
        	 // The shared cache records which agent instance owns the session so other agents can
        	 // locate it.
        	 mAgentCoherenceCache.getRunningSessions().addSession(pSessionId, pWorkRepoName, mAgentCoherenceCache.getAgentInstanceId());
         }
         // pTask is dereferenced even when not clustered, so a null task with a non-null id throws
         // here after being stored.
         if (pTask.getLoadPlanSummary() != null && isClustered()) {
	       	LPInfo lpinfo = new LPInfo(pTask.getLoadPlanSummary());
	   		mAgentCoherenceCache.getRunningLPExecutions().addRunningLPExec(lpinfo, pWorkRepoName);
         }                  
      }
	}

   /**
    * Removes the session from the hash table of the running session.
    *
    * @param pSessionId the p session id
    */
   public void removeRunningSession(Long pSessionId)
   {
      if (pSessionId != null)
      {         
         mRunTaskList.remove(pSessionId);
         if( isClustered() )
         {
        	 mAgentCoherenceCache.getRunningSessions().removeSession(pSessionId);
         }
      }
   }

   /**
    * @param pSessionId
    * @param lpSummary 
    */
   public void sessionPreparationFailed(Long pSessionId, String lpSummary)
   {
   	// Load plan tracking only exists in the shared cache, so non-clustered agents have nothing to
   	// undo.
   	if (null == lpSummary || !isClustered()) {
   		return;
   	}
		LPInfo lpinfo = new LPInfo(lpSummary);
		mAgentCoherenceCache.getRunningLPExecutions().removeRunningLPExec(lpinfo);   	
   }

   /**
    * Default constructor for the class
    */   
   public SessionInformationBean()
   {	   
      // resetMetrics runs before any clustering flag is set, so construction only initialises
      // local counters.
      resetMetrics();      
   }

	/**
	 * @param pStartTime - the start time of the session preparation phase
	 */
	public void sessionPrepared(long pStartTime)
	{
		mPreparedSessionCount.getAndIncrement();
		
		// Not atomic: the read-add-assign on the BigDecimal total can lose an update if two
		// sessions finish preparing at the same time, unlike the AtomicInteger counter.
		mSessionPreparationTime = mSessionPreparationTime.add(new BigDecimal(System.currentTimeMillis() - pStartTime));
		if( isClustered() )
		{
			mAgentCoherenceCache.getAgentStatistics().sessionPrepared(pStartTime);
		}
	}
	
	/**
	 * @param pStartTime - the time of the beginning of the session
	 */
   public void sessionExecuted(long pStartTime)
	{		
      mSucceededSessionCount.getAndIncrement();
      
      // Same non-atomic accumulation as for preparation time; execution time is shared by
      // succeeded and warning sessions.
      mSessionExecutionTime = mSessionExecutionTime.add(new BigDecimal(System.currentTimeMillis() - pStartTime));
	  if( isClustered() )
	  {
		  mAgentCoherenceCache.getAgentStatistics().sessionExecuted(pStartTime);
	  }
	}
	
	/**
	 * @param pStartTime - the time of the beginning of the session
	 */
   public void sessionExecutedWithWarning(long pStartTime)
	{		
      mWarningSessionCount.getAndIncrement();
      
      mSessionExecutionTime = mSessionExecutionTime.add(new BigDecimal(System.currentTimeMillis() - pStartTime));
		if (isClustered())
		{
			mAgentCoherenceCache.getAgentStatistics().sessionExecutedWithWarning(pStartTime);
		}
  	}
	
	/**
	 * @param pId - id of the session
	 */
	public void sessionQueued(Long pId)
	{
	}
	
	/**
	 * Counts a failed session.
	 */
	public void sessionFailed()
	{
		mFailedSessionCount.getAndIncrement();
		  if( isClustered() )
		  {
			  mAgentCoherenceCache.getAgentStatistics().sessionFailed();
		  }
	}
   
	/**
	 * @return count of the session that are currently being executed
	 */
	public int getRunningSessionCount()
	{
	    if( isClustered() )
	    {
	    	return mAgentCoherenceCache.getAgentStatistics().getRunningSessionCount();
	    }
		return mRunTaskList.size();
	}

   /**
	* @return count of the sessions that were executed at this agent
    */
   public int getSucceededSessionCount()
   {
		   if( isClustered() )
		   {
			   return mAgentCoherenceCache.getAgentStatistics().getSucceededSessionCount();
		   }
      return mSucceededSessionCount.get();
   }

   /**
	* @return count of sessions that were executed at this agent but had warnings during it's execution
    */
   public int getWarningSessionCount()
   {
		   if( isClustered() )
		   {
			   return mAgentCoherenceCache.getAgentStatistics().getWarningSessionCount();
		   }
      return mWarningSessionCount.get();
   }

   /**
    * @return count of the failed sessions
    */   
   public int getFailedSessionCount()
   {
		   if( isClustered() )
		   {
			   return mAgentCoherenceCache.getAgentStatistics().getFailedSessionCount();
		   }
      return mFailedSessionCount.get();
   }

	/**
	 * @return the average session execution duration expressed as a String value
	 */
	public String getAverageSessionExecutionDuration()
	{
      // In clustered mode the called method already reads the cache, so the reassignment below
      // yields the same source value.
      long time = getAverageSessionExecutionDurationInMilliseconds();

      if (isClustered())
      {
          time = mAgentCoherenceCache.getAgentStatistics().getAverageSessionExecutionDurationInMilliseconds() ;
      }
      
	  // Splits milliseconds into h:m:s.ms without zero padding, e.g. 3723004 ms becomes "1:2:3.4".
	  long hours = time / MILLIS_IN_HOUR;
	  time -= hours * MILLIS_IN_HOUR;
	  long minutes = time / MILLIS_IN_MINUTE;
	  time -= minutes * MILLIS_IN_MINUTE;
	  long seconds = time / MILLIS_IN_SECOND;
	  long millis = time - seconds * MILLIS_IN_SECOND;

      return new StringBuilder().append(hours).append(':').append(minutes).append(':').append(seconds).append('.').append(millis).toString();
   }
	
	/**
	 * @return the average session preparation duration expressed as a String value
	 */
	public String getAverageSessionPreparationDuration()
	{
      long time = getAverageSessionPreparationDurationInMilliseconds();

      if (isClustered())
      {
          time = mAgentCoherenceCache.getAgentStatistics().getAverageSessionPreparationDurationInMilliseconds();
      }

	  long hours = time / MILLIS_IN_HOUR;
	  time -= hours * MILLIS_IN_HOUR;
	  long minutes = time / MILLIS_IN_MINUTE;
	  time -= minutes * MILLIS_IN_MINUTE;
	  long seconds = time / MILLIS_IN_SECOND;
	  long millis = time - seconds * MILLIS_IN_SECOND;

      return new StringBuilder().append(hours).append(':').append(minutes).append(':').append(seconds).append('.').append(millis).toString();
	}

	/**
	 * @return the average session execution duration expressed as a long value
	 */
	public long getAverageSessionExecutionDurationInMilliseconds()
	{
		   if( isClustered() )
		   {
			   return mAgentCoherenceCache.getAgentStatistics().getAverageSessionExecutionDurationInMilliseconds();
		   }
      // Succeeded and warning sessions both contribute to the execution time total, so both form
      // the divisor; zero returns 0 instead of dividing by zero.
      if (mSucceededSessionCount.get() + mWarningSessionCount.get() == 0)
      {
         return 0;
      }

      // Integer division of the total, e.g. 10001 ms over 3 sessions gives 3333.
      return mSessionExecutionTime.divideToIntegralValue(new BigDecimal(mSucceededSessionCount.get() + mWarningSessionCount.get())).longValue();
	}
	
	/**
	 * @return the average session preparation duration expressed as a long value
	 */
	public long getAverageSessionPreparationDurationInMilliseconds()
	{
		   if( isClustered() )
		   {
			   return mAgentCoherenceCache.getAgentStatistics().getAverageSessionPreparationDurationInMilliseconds();
		   }
      // No prepared sessions yet returns 0 rather than dividing by zero.
      if (mPreparedSessionCount.get() == 0)
      {
         return 0;
      }

      return mSessionPreparationTime.divideToIntegralValue(new BigDecimal(mPreparedSessionCount.get())).longValue(); 
	}
	
	/**
	 * Resets the metrics. (Statistics information).
	 */

   public void resetMetrics()
   {      
      mSucceededSessionCount = new AtomicInteger(0);
      mWarningSessionCount = new AtomicInteger(0);
      mFailedSessionCount = new AtomicInteger(0);
	  mPreparedSessionCount = new AtomicInteger(0);   
      // Zero totals paired with zero counters keep the averages at 0 until new sessions are
      // counted.
      mSessionExecutionTime = BigDecimal.ZERO;
      mSessionPreparationTime = BigDecimal.ZERO;
      
	  mStartTime = System.currentTimeMillis();
      // The start date object is reused and only its time is changed, so references returned
      // earlier see the reset too.
      mStartDate.setTime( mStartTime);
      if( isClustered() )
      {
    	  mAgentCoherenceCache.getAgentStatistics().resetMetrics();
      }
	}

	/**
	 * Check session to stop.
	 *
	 * @param pSessionId the p session id
	 *
	 * @return true, if the session was requested to stop, otherwise false
	 */
	public boolean checkSessionToStop(Long pSessionId)
	{
		boolean sessionRequestedForStop = false;
		
      if (pSessionId != null)
      {
    	  sessionRequestedForStop = mStopTaskList.containsKey(pSessionId);
      }
      
      return sessionRequestedForStop;
   }

   /*
    * (non-Javadoc)
    * 
    * @see oracle.odi.runtime.agent.exec.ISessionInformation #getStopSessionInfo(java.lang.Long)
    */
   public StopSessionInfo getStopSessionInfo(Long pSessionId)
	{
		StopSessionInfo stopInfo = null;
      if (pSessionId != null)
      {
         stopInfo = mStopTaskList.get(pSessionId);
	  }

      return stopInfo;

   }

   /**
    * class to store current session stop type and user.
    */
   public class StopSessionInfo
    {

       /** The m session id. */
       private Long     mSessionId;

       /** The m stop type. */
       private StopType mStopType;

       /** The m user name. */
       private String   mUserName;

       /**
        * Instantiates a new stop session info.
        *
        * @param pSessionId the p session id
        * @param pStopType the p stop type
        * @param pUserName the p user name
        */
       private StopSessionInfo(Long pSessionId, StopType pStopType, String pUserName)
       {
          mSessionId = pSessionId;
          mStopType = pStopType;
          mUserName = pUserName;

       }

       /**
        * Gets the session id.
        *
        * @return the session id
        */
       public Long getSessionId()
       {
          return mSessionId;
       }

       /**
        * Sets the session id.
        *
        * @param mSessionId the new session id
        */
       public void setSessionId(Long mSessionId)
       {
          this.mSessionId = mSessionId;
       }

       /**
        * Gets the stop type.
        *
        * @return the stop type
        */
       public StopType getStopType()
       {
          return mStopType;
       }

       /**
        * Sets the stop type.
        *
        * @param mStopType the new stop type
        */
       public void setStopType(StopType mStopType)
       {
          this.mStopType = mStopType;
       }

       /**
        * Gets the user name.
        *
        * @return the user name
        */
       public String getUserName()
       {
          return mUserName;
       }

       /**
        * Sets the user name.
        *
        * @param mUserName the new user name
        */
       public void setUserName(String mUserName)
       {
          this.mUserName = mUserName;
       }
    }
	/**
	 * Method sessionEnded.
	 */
	public void sessionEnded(Long pSessionId)
	{
		// The stop request is cleared before the running entry, so a stopped session is never both
		// absent from running and still marked to stop after this returns.
		removeSessionToStop(pSessionId);		
		removeRunningSession(pSessionId);
	}

	/**
	 * @param pWorkRepName - current work repository
	 */
	public void sessionUnqueued(Long pSessionId, String pWorkRepName, String pLoadPlanSummary)
	{
		// Re-registers the load plan execution in the cache when its session leaves the queue;
		// only done in clustered mode.
		if (pLoadPlanSummary != null && isClustered())
		{
			LPInfo lpInfo = new LPInfo(pLoadPlanSummary);
			mAgentCoherenceCache.getRunningLPExecutions().addRunningLPExec(lpInfo, pWorkRepName);
		}
	}

	/**
	 * @return the time when session counters were reset
	 */
	public Date getMetricsStartDate()
	{
	   if( isClustered() )
	   {
		   return mAgentCoherenceCache.getAgentStatistics().getMetricsStartDate();
	   }
		return mStartDate;
	}

	/**
	 * @return the time when session counters were reset
	 */
	public long getMetricsStartTime()
	{
	   if( isClustered() )
	   {
		   // Derived from the shared start date so clustered agents report one common reset time.
		   return mAgentCoherenceCache.getAgentStatistics().getMetricsStartDate().getTime();
	   }
		return mStartTime;
	}	
	
	public void decrementRunningAgentTask()
	{
		mRunningAgentTaskCount.getAndDecrement();
}

	public long getRunningAgentTaskCount()
	{
		return mRunningAgentTaskCount.get();
	}
	public void incrementRunningAgentTask()
	{
		mRunningAgentTaskCount.getAndIncrement();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.runtime.agent.exec.ISessionInformation #checkRunningSession(java.lang.Long)
	 */
	public boolean checkRunningSession(Long pSessionId)
	{
		boolean sessionRunning = false;

		if (pSessionId != null)
		{
          sessionRunning = mRunTaskList.containsKey(pSessionId);
		}

              return sessionRunning;
           }

	@Override
	public synchronized void workRepositoryWentDown(String pWorkRepoName, String pAgentName, boolean pNotifyEvent)
	{
		// In clustered mode this check reads the shared cache, so the local map may not get an
		// entry if another agent already marked the repository down.
		if (!isWorkRepositoryDown(pWorkRepoName))
			{
			// A fresh synchronized list replaces nothing here because the put only happens when
			// the repository is not already marked down; existing stale ids are kept.
			mUnconnectedWorkRepos.put(pWorkRepoName, Collections.synchronizedList(new ArrayList<Long>()));
			if (pNotifyEvent)
			{
				AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_WORK_REPO_DOWN, pAgentName, pWorkRepoName));
			}         
		}
		if( isClustered() )
		{
			mAgentCoherenceCache.getDisconnectedRepositoryList().repositoryDown(pWorkRepoName);
		}

	}
	
	@Override
	public synchronized void workRepositoryCameBackUp(String workRepoName)
	{
		if (isWorkRepositoryDown(workRepoName))
		{
			mUnconnectedWorkRepos.remove(workRepoName);
		}
		if( isClustered() )
		{
			mAgentCoherenceCache.getDisconnectedRepositoryList().repositoryUp(workRepoName);
		}		
		
	}

	@Override
	public void addStaleSession(String workRepoName, long sessionID)
	{
		List<Long> staleSessions = mUnconnectedWorkRepos.get(workRepoName);
		if (staleSessions == null)
		{
			staleSessions = Collections.synchronizedList(new ArrayList<Long>());
			// putIfAbsent resolves a race between two threads creating the list: whichever list
			// won is the one the id is added to, so no id is lost.
			List<Long> prevList = mUnconnectedWorkRepos.putIfAbsent(workRepoName, staleSessions);
			staleSessions = (prevList != null ?  prevList : staleSessions);	
		}
		staleSessions.add(sessionID);
	}

	@Override
	public void removeStaleSession(String workRepoName, long sessionID)
	{
		List<Long> staleSessions = mUnconnectedWorkRepos.get(workRepoName);
		if (staleSessions != null)
		{
			// sessionID is boxed to Long here, so remove(Object) deletes the matching id rather
			// than removing by index.
			staleSessions.remove(sessionID);
		}
	}

	@Override
	public boolean isWorkRepositoryDown(String workRepoName)
	{
		if( isClustered() )
		{
			return mAgentCoherenceCache.getDisconnectedRepositoryList().isRepositoryDown(workRepoName);
		}
		return mUnconnectedWorkRepos.containsKey(workRepoName);
	}

	@Override
	public List<Long> getStaleSessions(String workRepoName)
	{			
		// Returns the live shared list or null when the repository was never marked down or had no
		// stale sessions.
		return mUnconnectedWorkRepos.get(workRepoName);
	}

	@Override
	public void addSessionExecutionThreadSet(Long pSessionId, Set<Thread> pSessionThreads)
	{
		mSessionExecutionThreadsMap.put(pSessionId, pSessionThreads);
	}

	@Override
	public void removeSessionExecutionThreadSet(Long pSessionId)
	{
		mSessionExecutionThreadsMap.remove(pSessionId);
	}

	@Override
	public void interruptSessionExecutionThreads(Long pSessionId)
	{
		Set<Thread> threads = mSessionExecutionThreadsMap.get(pSessionId);
		if (threads != null)
		{
			// Iteration is done while holding the set's own monitor, so callers that mutate the
			// set are expected to synchronize on the same set.
			synchronized (threads) {
				for (Thread t : threads)
				{
					t.interrupt();
				}
			}
		}
	}
	
	@Override 
	public IBlockingCallsListener getBlockingCallsListener(Long pSessionId)
	{
		IBlockingCallsListener blockingCallsListener = mSessionBlockingCallsListenerMap.get(pSessionId);
		// A null session id never creates a listener, so callers get null back for it.
		if (blockingCallsListener == null && pSessionId != null) 
		{
			blockingCallsListener = new SessionBlockingCallListener(pSessionId);
			// Get-then-put is not atomic; two threads asking for the same new session may each
			// create a listener and the later put wins.
			mSessionBlockingCallsListenerMap.put(pSessionId, blockingCallsListener);
		}
		return blockingCallsListener;
	}
	
	@Override
	public void removeBlockingCallsListener(Long pSessionId)
	{
		mSessionBlockingCallsListenerMap.remove(pSessionId);
	}
	
	private class SessionBlockingCallListener implements IBlockingCallsListener
	{
		private Long   mSessionId;

		private Map<Thread, IBlockingCall> mBlockingCalls = Collections.synchronizedMap(new HashMap<Thread, IBlockingCall>());

		public SessionBlockingCallListener(long pSessionId)
		{
			mSessionId = pSessionId;
		}

		@Override
		public IBlockingCall push(IBlockingCall pBlockingCall)
		{
			return mBlockingCalls.put(Thread.currentThread(), pBlockingCall);
		}
		@Override
		public IBlockingCall pop(IBlockingCall pExpectedBlockingCall, IBlockingCall pBlockingCall)
		{
			// Removes this thread's entry first; only when nothing was registered for the current
			// thread and a specific call is expected does it scan other threads' entries, by
			// identity, for that call.
			IBlockingCall bc = mBlockingCalls.remove(Thread.currentThread());
			if( bc==null && pExpectedBlockingCall != null )
			{
				//remove expected blocking call which could be called in other thread
				Iterator<Map.Entry<Thread,IBlockingCall>> it = mBlockingCalls.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Thread, IBlockingCall> entry = it.next();
					if (entry.getValue() == pExpectedBlockingCall) {
						bc = pExpectedBlockingCall;
						it.remove();
					}
				}
			}
			// Identity check: a mismatch, including a null expected call while this thread had a
			// call registered, throws instead of silently dropping the entry.
			if( bc != pExpectedBlockingCall )
			{
				throw new RuntimeException("pop blockingCall ("+bc+") != expected blockingCall ("+pExpectedBlockingCall+")" );
			}
			if( pBlockingCall != null )
			{
				// Restores the caller's outer blocking call for this thread, so nested calls
				// unwind as a stack kept one level deep per thread.
				mBlockingCalls.put(Thread.currentThread(), pBlockingCall);
			}

			//If the session was requested to stop, unblock the restored blocking call
		   if (checkSessionToStop(mSessionId)) {
		     if (pBlockingCall != null)
		     {
		     	if( AgentLogger.isLoggable(Level.FINER) )
		     	{
		     		AgentLogger.log( Level.FINER, "calling parent unblock "+bc);
		     	}
		     	pBlockingCall.unblock(getCurrentSessionUserName());
		     }
		   }
			return bc;
		}
		@Override
		public void clearBlockingCalls()
		{
			mBlockingCalls.clear();
		}
		@Override
		public IBlockingCall[] getBlockingCalls() 
		{
			IBlockingCall[] blockingCalls = null;
			if (mBlockingCalls != null) {
				// Passing a one-element array means an empty map still yields a one-element array
				// holding null, not an empty array.
				blockingCalls = mBlockingCalls.values().toArray(new IBlockingCall[1]);
			}
			return blockingCalls;
		}
	   
	   String getCurrentSessionUserName() {
	     // Assumes the session is still in the running task list; if it has already been removed
	     // the get returns null and this throws.
	     return mRunTaskList.get(mSessionId).getSessTotreat().getUserName();
	   }
	}

	@Override
	public synchronized void masterRepositoryWentDown(String pWorkRepositoryName, String pAgentName, boolean pNotifyEvent) 
	{
		if (pWorkRepositoryName != null)
		{
		if (!isWorkRepositoryDown(pWorkRepositoryName))
		{
				// Unlike workRepositoryWentDown, this list is not synchronized, so concurrent
				// addStaleSession calls on it are not guarded by the list itself.
				mUnconnectedWorkRepos.put(pWorkRepositoryName, new ArrayList<Long>());
				if( isClustered() )
				{
					mAgentCoherenceCache.getDisconnectedRepositoryList().repositoryDown(pWorkRepositoryName);
				}
			}			
		}
		
		// The master-down event is sent at most once until masterRepositoryCameBackUp clears the
		// flag; without pNotifyEvent the flag stays unset and a later call can still notify.
		if( !mMasterRepositoryDown && pNotifyEvent )
		{
			AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_MASTER_REPO_DOWN, pAgentName));
			mMasterRepositoryDown = true;
		}
	}

	@Override
	public void masterRepositoryCameBackUp() 
	{
		mMasterRepositoryDown = false;
	}
	
	@Override
	public List<Long> getRunningTaskList(String pWorkRepositoryName)
	{
		List<Long> taskList = null;
		if( isClustered() )
		{
			// Clustered mode returns sessions of all agents for the repository; the local list
			// below covers only this instance.
			taskList = mAgentCoherenceCache.getRunningSessions().getRunningSessions(pWorkRepositoryName);
		}
		else
		{
			taskList = getAgentInstanceRunningTaskList(pWorkRepositoryName);
		}
		return taskList;
	}

	@Override
	public List<Long> getAgentInstanceRunningTaskList(String pWorkRepositoryName)
	{
		List<Long> taskList = new ArrayList<Long>();
		for( Map.Entry<Long, AgentTask> agentTaskEntry : mRunTaskList.entrySet() )
		{
			AgentTask agentTask = agentTaskEntry.getValue();
			// Sessions with no work repository name never match, even when a null repository name
			// is passed.
			if( agentTask.getWorkRepositoryName() != null && agentTask.getWorkRepositoryName().equals(pWorkRepositoryName))
			{
				taskList.add(agentTaskEntry.getKey());
			}
		}
		return taskList;
	}

	@Override
	public boolean isClustered()
	{
		return mIsClustered;
	}

	@Override
	public void setClustered(boolean isClustered)
	{
		mIsClustered = isClustered;
	}

	@Override
	public void setAgentCoherenceCache(OdiAgentCoherenceCache cache)
	{
		mAgentCoherenceCache = cache;
	}

	@Override
	public OdiAgentCoherenceCache getAgentCoherenceCache()
	{
		return mAgentCoherenceCache;
	}

	@Override
	public Collection<OdiAgentInstance> getAgentInstances() 
	{
		if( isClustered() )
		{
			return getAgentCoherenceCache().getAgentInstancesList().getAgentInstances();
		}
		else
		{
			return mAgentInstanceList;
		}
	}
	
	@Override
	public void registerAgentInstance(OdiAgentInstance agentInstance)
	{
		if( isClustered() )
		{
			getAgentCoherenceCache().getAgentInstancesList().addAgentInstance(agentInstance);
		}
		else
		{
			mAgentInstanceList.add(agentInstance);
		}
	}

   public String getAgentUrlOfRunningSession(Long pSessionId)
   {
	   // Always goes to the cache, so this needs a cache to have been set even when not clustered.
	   return getAgentCoherenceCache().getAgentUrlOfRunningSession(pSessionId);
   }

	@Override
	public void globalAgentLock() 
	{
		// The local static lock is taken before the cluster-wide lock so threads of this JVM queue
		// locally first and only one reaches the cache lock at a time.
		maxSessionCountLock.lock();
		if( isClustered() ) 
		{
			mAgentCoherenceCache.globalAgentLock();
		}
	}

	@Override
	public void globalAgentUnlock() 
	{
		// Release order mirrors the acquire only partly: the local lock is freed before the
		// cluster lock, so another local thread may start acquiring the cluster lock while this
		// one still holds it.
		maxSessionCountLock.unlock();
		if( isClustered() ) 
		{
			mAgentCoherenceCache.globalAgentUnlock();
		}
	}

	@Override
	public String getMasterRepositoryTimestamp() 
	{
		return mMasterRepositoryTimestamp;
	}

	@Override
	public void setMasterRepositoryTimestamp(String pMasterRepositoryTimestamp) 
	{
		mMasterRepositoryTimestamp = pMasterRepositoryTimestamp; 
	}

	@Override
	public int getMasterRepositoryId() 
	{
		return mMasterRepositoryId;
	}

	@Override
	public void setMasterRepositoryId(int pMasterRepositoryId) 
	{
		mMasterRepositoryId = pMasterRepositoryId; 
	}
	
	@Override
	public void setDatabaseType(String pWorkRepName, DatabaseType pDatabaseType)
	{
		// Fails with IllegalArgumentException on a null repository name; the database type itself
		// may be null.
		Assert.notNull(pWorkRepName);
		mWorkRepDatabaseTypeMap.put(pWorkRepName, pDatabaseType);
	}

	@Override
	public DatabaseType getDatabaseType(String pWorkRepName)
	{
		// Backed by an unsynchronized LinkedHashMap, so concurrent setDatabaseType calls are not
		// guarded here.
		return mWorkRepDatabaseTypeMap.get(pWorkRepName);
	}

	@Override
	public void addRunningLPExec(LPInfo pLPInfo, String pWorkRepName) 
	{
		// Non-clustered agents do not track load plan executions, so this is a no-op for them.
		if(isClustered())
   	{
   		mAgentCoherenceCache.getRunningLPExecutions().addRunningLPExec(pLPInfo, pWorkRepName);
   	}
		
	}

	@Override
	public void removeRunningLPExec(LPInfo pLpInfo) 
	{
		if(isClustered())
   	{
   		mAgentCoherenceCache.getRunningLPExecutions().removeRunningLPExec(pLpInfo);
   	}
	}

	@Override
	public String logThreadDump()
	{
		String threadDump = OdiJobUtil.dumpThreads();
		AgentLogger.info(threadDump);
		return threadDump;
	}

	@Override
	public List<Long> logRunningSession(String workRepoName)
    {
        List<Long> sessIds = getRunningTaskList(workRepoName);
        StringBuilder sb = new StringBuilder();
        sb.append("Running sessions in work repository '").append(workRepoName).append("': ").append(String.valueOf(sessIds));
        AgentLogger.info(sb.toString());
        return sessIds;
    }

}
