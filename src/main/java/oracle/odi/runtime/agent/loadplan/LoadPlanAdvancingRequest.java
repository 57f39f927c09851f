/*
 * Runs load plan step advancing for a finished session on a background thread, one request at a
 * time per load plan instance. submitForSessComplete builds a request, which parses the summary
 * string into an LPInfo and captures the caller's execution context and user name, then submits a
 * task. That task registers with a shared per-instance entry holding a queue and a set of
 * advancing threads, and enqueues the request. It then either returns, because another thread is
 * already advancing that instance, or drains the queue itself. Each dequeued request calls
 * LoadPlanProcessor and then removes its LPInfo from the session's running load plan executions.
 */
package oracle.odi.runtime.agent.loadplan;

import com.torrorix.dwg.dbobj.SnpSession;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.execution.job.OdiJob;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;

import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;

public class LoadPlanAdvancingRequest
{
  /**
   * Per load plan instance state shared by all threads handling that instance. The queue and
   * thread set are guarded by this object's monitor, while mRefCnt is changed only under the lock
   * on cLpInstToRequestsDataMap.
   */
  private static class LpInstAdvancingRequestsData
  {
    /**
     * Counts threads between obtaining this entry and leaving
     * enqueueAndProcessLpAdvancingRequests; the entry leaves the map only when this is zero and
     * the queue is empty.
     */
    private long mRefCnt = 0;
    /**
     * Holds the threads currently draining the queue; its size is compared to
     * MAX_LP_ADV_THREADS_PER_LPINST to decide whether a new thread becomes an advancer.
     */
    private HashSet<Thread> mAdvancingThreadSet = new LinkedHashSet<Thread>();
    private BlockingQueue<LoadPlanAdvancingRequest> mRequestQueue = new LinkedBlockingQueue<LoadPlanAdvancingRequest>();

    @Override
    public String toString()
    {
      return MessageFormat.format("{0} : mRefCnt={1}, AdvancingThreads={2}, QueueSize={3}",
                                   super.toString(), mRefCnt, mAdvancingThreadSet, mRequestQueue.size());
    }
  }

  /**
   * Maps load plan instance id to its shared entry; every read and write happens inside a
   * synchronized block on this map, since HashMap does no locking of its own.
   */
  private static HashMap<Long, LpInstAdvancingRequestsData> cLpInstToRequestsDataMap = new HashMap<Long, LpInstAdvancingRequestsData>();
  private static TaskExecutor cAsynchronousExecutor;

  /**
   * With the value 1, the first thread for an instance adds itself to the set, making its size 1.
   * Each later thread sees 1 >= 1, so it only enqueues and returns.
   */
  private static int MAX_LP_ADV_THREADS_PER_LPINST = 1;  // Max number of threads that can do step advancing per load plan instance

  /**
   * Fallback used when there is no job manager; SimpleAsyncTaskExecutor starts a new thread per
   * task, and daemon threads do not keep the JVM running.
   */
  static
  {
    SimpleAsyncTaskExecutor executor = new SimpleAsyncTaskExecutor();
    executor.setDaemon(true);
    cAsynchronousExecutor = executor;
  }

  private SnpSession mSession;
  private String mLoadPlanSummary;
  private LPInfo mLPInfo;
  private AgentScheduleManager mScheduleManager;
  private ISessionInformation mSessInfo;
  private String mAgentName;
  private OdiInstance mOdiInstance;
  private IAgentCredentialProvider mAgentCredProvider;
  private String mWrappedChildEcStr;
  private String mCurrentUser;

  /**
   * Called when a session completes; it returns once the task is handed off, and the advancing
   * itself happens later on another thread.
   */
  public static void submitForSessComplete(SnpSession pSession,
                                           String pLoadPlanSummary,
                                           AgentScheduleManager pScheduleManager,
                                           ISessionInformation pSessInfo,
                                           String pAgentName,
                                           OdiInstance pOdiInstance,
                                           IAgentCredentialProvider pAgentCredProvider)
  {
    LoadPlanAdvancingRequest request = new LoadPlanAdvancingRequest(pSession, pLoadPlanSummary, pScheduleManager,
                                                                    pSessInfo, pAgentName, pOdiInstance,
                                                                    pAgentCredProvider);
    request.submit();
  }

  private LoadPlanAdvancingRequest(SnpSession pSession,
                                   String pLoadPlanSummary,
                                   AgentScheduleManager pScheduleManager,
                                   ISessionInformation pSessInfo,
                                   String pAgentName,
                                   OdiInstance pOdiInstance,
                                   IAgentCredentialProvider pAgentCredProvider)
  {
    mSession = pSession;
    mLoadPlanSummary = pLoadPlanSummary;
    // Parsing happens here, so a summary without exactly four comma separated numbers throws
    // IllegalArgumentException from this constructor and nothing is submitted.
    mLPInfo = new LPInfo(mLoadPlanSummary);
    mScheduleManager = pScheduleManager;
    mSessInfo = pSessInfo;
    mAgentName = pAgentName;
    mOdiInstance = pOdiInstance;
    mAgentCredProvider = pAgentCredProvider;
    // Captured on the calling thread and reactivated on the worker thread before advancing,
    // together with the user name read next.
    mWrappedChildEcStr = ExecutionContextManager.getWrappedChildContext();
    // Used later as the run-as user when the session credential uses the RunAs strategy.
    mCurrentUser = mOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
  }

  @Override
  public String toString()
  {
    // The session number goes through String.valueOf so MessageFormat prints plain digits instead
    // of grouping them as it would for a number argument.
    return MessageFormat.format("{0} : Session={1}, LPInfo={2}, CurrentUser={3}",
                                 super.toString(), String.valueOf(mSession.getSessNo().getLongValue()), mLPInfo, mCurrentUser );
  }

  private void submit()
  {
    // Create task to enqueue or execute load plan advancing request. This task is scheduled in own thread started from ODI job manager or
    // Spring Task Executor.
    Runnable runnable = new Runnable() {
      public void run() {
        enqueueAndProcessLpAdvancingRequests();
      }
    };

    // A job manager, when present, runs the task as a job not tied to a session; otherwise the
    // static daemon executor runs it.
    IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
    if (jobMgr != null)
    {
      jobMgr.submit(IOdiJobSession.SESSIONLESS_JOB, new OdiJob(runnable));
    }
    else
    {
      cAsynchronousExecutor.execute(runnable);
    }

  }

  /**
   * Reference counts the shared per-instance entry so it stays in the map while any thread still
   * uses it. This lets all threads for one instance share one queue and one advancer set.
   */
  private void enqueueAndProcessLpAdvancingRequests()
  {
    LpInstAdvancingRequestsData requestsData = null;
    try
    {
      // Create or get advancing requests queue/data for our load plan instance.
      synchronized (cLpInstToRequestsDataMap)
      {
        requestsData = cLpInstToRequestsDataMap.get(mLPInfo.lpInstId);
        if (requestsData == null)
        {
          requestsData = new LpInstAdvancingRequestsData();
          cLpInstToRequestsDataMap.put(mLPInfo.lpInstId, requestsData);
        }
        // Incremented under the map lock before the entry is used, so a concurrent thread
        // finishing for the same instance cannot remove it in between.
        requestsData.mRefCnt++;
        if (AgentLogger.isLoggable(Level.FINER))
        {
          AgentLogger.finer("Created/Obtained RequestsData ("+requestsData+") for LpInst ("+mLPInfo+") from RequestsDataMap (size="+cLpInstToRequestsDataMap.size()+")  "+cLpInstToRequestsDataMap);
        }
      }
      // Called after the map lock is released, so the map lock is never held while this thread
      // works with the per-instance entry.
      doEnqueueAndProcessLpAdvancingRequests(requestsData);
    }
    finally
    {
      if (requestsData != null)
      {
        synchronized (cLpInstToRequestsDataMap)
        {
          requestsData.mRefCnt--;
          // An entry with queued requests stays mapped even at zero references; those requests
          // wait until a later request for the same instance starts a new advancing thread.
          if (requestsData.mRefCnt == 0 && requestsData.mRequestQueue.isEmpty())
          {
            cLpInstToRequestsDataMap.remove(mLPInfo.lpInstId);
            if (AgentLogger.isLoggable(Level.FINER))
            {
              AgentLogger.finer("Removed RequestsData ("+requestsData+") for LpInst ("+mLPInfo+") from RequestsDataMap (size="+cLpInstToRequestsDataMap.size()+")  "+cLpInstToRequestsDataMap);
            }
          }
        }
      }
    }
  }

  private void doEnqueueAndProcessLpAdvancingRequests(LpInstAdvancingRequestsData pRequestsData)
  {
    // Enqueuing and the advancer check happen under one lock on the entry, and the loop below
    // checks for an empty queue under the same lock. So a request enqueued while an advancer is
    // finishing is either dequeued by it, or this thread becomes the advancer.
    synchronized (pRequestsData)
    {
      // Enqueue this load plan advancing request
      pRequestsData.mRequestQueue.add(this);
      if (AgentLogger.isLoggable(Level.FINE))
      {
        AgentLogger.fine(MessageFormat.format("{0}: \n " +
                                              "Session={1}, LPInfo={2}, requestsData={3}",
                                              "Load plan step advancing request enqueued",
                                              String.valueOf(mSession.getSessNo().getLongValue()), mLPInfo.toString(), pRequestsData.toString()));
        if (AgentLogger.isLoggable(Level.FINER))
        {
          AgentLogger.finer("LP advancing request queue: " + pRequestsData.mRequestQueue);
        }
      }

      // If our load plan instance is already in step advancing stage then this thread will return. Otherwise, this thread will mark itself as
      // load plan step advancing thread.
      if (pRequestsData.mAdvancingThreadSet.size() >= MAX_LP_ADV_THREADS_PER_LPINST)
      {
        // Another thread is already advancing this instance and will dequeue the request just
        // added.
        return;
      }
      pRequestsData.mAdvancingThreadSet.add(Thread.currentThread());
    }

    Authentication auth = null;
    Authentication origAuth = null;
    oracle.odi.core.security.SecurityManager secMgr = mOdiInstance.getSecurityManager();
    try
    {
      // Reactivates the execution context captured when the request was created; the finally block
      // deactivates it.
      ExecutionContextManager.activateContextFromWrappedEcStr(mWrappedChildEcStr, true);

      // Authenticate with the session's ODI credential, on behalf of the current user when the RunAs strategy is used.
      IAgentCredential cred = mSession.getCrendentialProvider().getCredential();
      try
      {
        // RunAs creates the authentication on behalf of the user captured at submit time;
        // otherwise only the session credential's own ODI user is used.
        if (cred.isRunAsStrategy())
        {
          auth = secMgr.createAuthentication(cred.getOdiUser(), cred.getOdiPassword(), mCurrentUser);
        }
        else
        {
          auth = secMgr.createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
        }

        // Any existing thread authentication is saved and cleared before the new one is set, and
        // the finally block restores it.
        if (secMgr.hasCurrentThreadAuthentication())
        {
          origAuth = secMgr.getCurrentAuthentication();
          secMgr.clearCurrentThreadAuthentication();
        }
        secMgr.setCurrentThreadAuthentication(auth);
      }
      catch (Throwable th)
      {
        // Log the authentication failure and continue with load plan step advancing.
        AgentLogger.log(Level.WARNING, AgentExceptionKey.LOADPLAN_FAILED_AUTH_EXCEPTION.getLocalizedMessage(), th);
        // An authentication failure does not stop advancing; the work continues without the new
        // authentication, and clearing here removes whatever was left set on this thread.
        auth = null;
        if (secMgr.hasCurrentThreadAuthentication())
        {
          secMgr.clearCurrentThreadAuthentication();
        }
      }
      // Disable security checks for the step advancing work.
      if (auth != null)
      {
        ((InternalAuthentication) secMgr.getCurrentAuthentication()).setSecurityCheckDisabled(true);
      }

      // Loops until the queue is empty, so this thread also handles requests that other threads
      // enqueued while it was working.
      boolean repeatAdvanceLP = true;
      while (repeatAdvanceLP)
      {
        // Start retrieving requests for advancing load plan step. Ensure only one thread advances load plan instance step at one time.
        LoadPlanAdvancingRequest request = null;
        synchronized (pRequestsData)
        {
          // Removing this thread from the set in the same locked block as the empty check lets the
          // next enqueuing thread become the advancer.
          if (pRequestsData.mRequestQueue.isEmpty())
          {
            pRequestsData.mAdvancingThreadSet.remove(Thread.currentThread());
            repeatAdvanceLP = false;
            break;
          }

          // Dequeued requests, including those from other threads, run with the authentication and
          // execution context set up above from this request.
          request = pRequestsData.mRequestQueue.remove();
          if (AgentLogger.isLoggable(Level.FINE))
          {
            AgentLogger.fine(MessageFormat.format("{0}: \n " +
                                                  "Session={1}, LPInfo={2}, requestsData={3}",
                                                  "Load plan step advancing request dequeued",
                                                  String.valueOf(request.mSession.getSessNo().getLongValue()), request.mLPInfo.toString(), pRequestsData.toString()));
          }
        }
        // Runs outside the lock so other threads can enqueue while a step is being advanced; it
        // catches its own failures, so one failed request does not end the loop.
        request.advanceLPInstanceOnSessComplete();
      }
    }
    catch (Throwable th)
    {
      // Reached when setup or dequeuing fails. Removing this thread lets a later request for the
      // instance start a new advancer, while any queued requests stay queued.
      synchronized (pRequestsData)
      {
        pRequestsData.mAdvancingThreadSet.remove(Thread.currentThread());
      }
      AgentLogger.log(Level.SEVERE, th.getLocalizedMessage(), th);
    }
    finally
    {
      // Cleanup runs in order: close the new authentication, clear the thread's authentication,
      // restore the saved one, then deactivate the execution context activated at the start.
      if (auth != null)
      {
        auth.close();
      }
      if (secMgr.hasCurrentThreadAuthentication())
      {
        secMgr.clearCurrentThreadAuthentication();
      }
      if (origAuth != null)
      {
        secMgr.setCurrentThreadAuthentication(origAuth);
      }
      ExecutionContextManager.deactivateContext();
    }
  }

  private void advanceLPInstanceOnSessComplete()
  {
    try
    {
      if (AgentLogger.isLoggable(Level.FINE))
      {
        AgentLogger.fine(MessageFormat.format("{0}: \n  " +
                                              "Session={1}, LPInfo={2}, LP Advancing Thread={3}",
                                              "Starting load plan step advancing",
                                              String.valueOf(mSession.getSessNo().getLongValue()), mLPInfo.toString(), Thread.currentThread().toString()));
      }

      // The session, schedule and credential data of this request are passed through unchanged;
      // LPInfo is used here only for logging and cleanup.
      LoadPlanProcessor.advanceLPInstanceOnSessCompleteImpl(mSession, mLoadPlanSummary, mScheduleManager, mSessInfo, mAgentName, mOdiInstance, mAgentCredProvider);
    }
    catch (Throwable th)
    {
      // Log exception and return without rethrowing
      AgentLogger.log(Level.WARNING, MessageFormat.format("Load plan step advancing has failed: {0} \n  " +
                                                          "Session={1}, LPInfo={2}, LP Advancing Thread={3}",
                                                          th.getLocalizedMessage(), String.valueOf(mSession.getSessNo().getLongValue()),
                                                          mLPInfo.toString(), Thread.currentThread().toString()),
                      th);
    }
    finally
    {
      // Runs whether advancing succeeded or failed, so the session's record of this running load
      // plan execution is removed either way.
      mSession.getSessionInformation().removeRunningLPExec(mLPInfo);

      if (AgentLogger.isLoggable(Level.FINE))
      {
        AgentLogger.fine(MessageFormat.format("{0}: \n  " +
                                              "Session={1}, LPInfo={2}, LP Advancing Thread={3}",
                                              "Finished load plan step advancing",
                                              String.valueOf(mSession.getSessNo().getLongValue()), mLPInfo.toString(), Thread.currentThread().toString()));
      }
    }
  }
}
