/*
 * Runs extra consumer tasks next to a master executor and gathers their results.
 * createChildExecutors builds one ThreadedExecutor for each consumer beyond the master, and
 * startChildExecutors submits each one to the agent job manager or, if there is none, to a fixed
 * thread pool. On its worker thread, each child makes its own child executor from the master
 * executor and runs it against the shared record set, passing this controller. getChildSummary
 * marks the master finished, waits for every child, sums their row counts into m_ExtraRecords and
 * builds a text summary, and close then stops the thread pool. Children that throw are recorded in
 * mErroredExecutors, and a failed child that is not connected lowers the consumer count in the
 * shared TargetParallelConfiguration.
 */
package oracle.odi.runtime.agent.execution.sql.concurrent;

import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.Executor;
import oracle.odi.runtime.agent.execution.ExecutorResult;
import oracle.odi.runtime.agent.execution.ICommand;
import oracle.odi.runtime.agent.execution.IExecutionSummary;
import oracle.odi.runtime.agent.execution.IRecordSet;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.PerformanceStatistic;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.execution.job.IOdiJobEntry;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.execution.job.OdiJob;

/*
 * This class is responsible of spawning and controlling the consumer threads (ChildExecutors)
 * as well as the Master Executor
 */

public class ExecutorController {
  /**
   * Null when the requested degree of parallelism is 1 or less, so every method that uses it
   * checks for null first.
   */
  private ArrayList<ThreadedExecutor>   mChildExecutors = null;
  /**
   * Children add to this list from their own threads, so each add locks on the list itself.
   */
  private ArrayList<ThreadedExecutor>   mErroredExecutors = null;
  private Executor<ICommand>            mExecutor       = null;
  private ExecutorService               m_execService     = null;
  private IRecordSet                    mRecordSet;
  /**
   * Sum of child row counts, filled in by getChildSummary; it stays 0 until that call.
   */
  private long                          m_ExtraRecords  = 0;
  private IOdiJobSession                m_odiJobSession   = null;
  private boolean                       m_MasterHasFinished = false;
  /**
   * Volatile so that a failure flagged on one thread is seen by any thread calling okToStartChild.
   */
  private volatile boolean              m_HasFailed = false;
  private TargetParallelConfiguration   mTgtConfig   = null;
  /**
   * Keeps the consumer count as first requested, because later reductions report this original
   * value while lowering the live count.
   */
  private int                            mRequestedDOP = 1;
        
  public ExecutorController(Executor<ICommand> pExecutor, IRecordSet pRecordSet) {
  	mExecutor = pExecutor;
  	mRecordSet = pRecordSet;
  }
       
  /**
   * Example: with 4 consumers, three children are made, named with suffixes 1, 2 and 3, and number
   * 0 is left for the master. With 1 or fewer consumers the method returns early and leaves
   * mTgtConfig and the lists null.
   */
  public void createChildExecutors(TaskContext pTaskContext, TargetParallelConfiguration pTgtConfig) throws Exception {
  	  mRequestedDOP = pTgtConfig.getNConsumers();
  	  if (mRequestedDOP <= 1) {
  	  	return;
  	  }  	    	    	    
      mTgtConfig = pTgtConfig;
      int nChildExecutors = pTgtConfig.getNConsumers() - 1; //-1 for the master
      Vector<ThreadedExecutor> childExecutors = new Vector<ThreadedExecutor>();	
      for (int i=1; i<=nChildExecutors; i++) { //don't start at zero, thread 0 is allocated for the master thread
        ThreadedExecutor threadedExecutor = null;
        String threadName = getTargetThreadName(pTaskContext, i);          
        threadedExecutor = new ThreadedExecutor(threadName);
        childExecutors.add(threadedExecutor);
      }           
      mChildExecutors = new ArrayList<ThreadedExecutor>(childExecutors);
      mErroredExecutors = new ArrayList<ThreadedExecutor>();
  }
  
  /**
   * Runs on the failing child's thread. The decrement locks on the shared configuration so that
   * children failing at the same time each remove exactly one consumer; for example, 4 becomes 3,
   * with "4" passed as the requested value.
   */
  private void handleErroredExecutor(ThreadedExecutor pErroredExec) {
  	  synchronized(mErroredExecutors) {
         mErroredExecutors.add(pErroredExec);
  	  }
      // The child executor is never null here, because call assigns it before the block whose
      // exception leads to this method.
      if (!pErroredExec.isConnected()) {
      	  //synchronize other consumers that there are less data provider than expected.
      	  synchronized(mTgtConfig) {
      	     mTgtConfig.setNConsumers(TargetParallelConfiguration.ConfigType.REDUCED_PARALLELISM, 
      	    		                  mTgtConfig.getNConsumers() - 1, 
      	    		                  Integer.toString(mRequestedDOP));
      	  } //synch     	  
      }   
  }  

  /**
   * Each child is started with the number of children as its pool size, so a thread pool built on
   * the first submit can run all of them at once.
   */
  public void startChildExecutors(TaskContext pTaskContext) {
	if (mChildExecutors != null) {
      SnpSession theSession = pTaskContext.getSessionContext().getAttribute(SnpSession.class);  
      for (int i=0; i<mChildExecutors.size(); i++) {
        startExecutor(pTaskContext, mChildExecutors.get(i), mChildExecutors.size(), theSession.getSessNo().getLongValue());
      } 
	}    
  }  
      
  /**
   * Builds the name from the OdiDMTarget prefix and the current task log of the session task held
   * in the context.
   */
  public static String getTargetThreadName(TaskContext pTaskContext, int pThreadNumber) {
      ISessionTask sessTaskSql = pTaskContext.getAttribute(ISessionTask.class);
      return getThreadName("OdiDMTarget", sessTaskSql.getCurrentSessTaskLog(), pThreadNumber);      	
  }
  
  public static String getThreadName(String pPrefix, SnpSessTaskLog pTaskLog, int pThreadNumber) {
      //String := OdiDMTarget-<session>-<scenta>-<targetThreadNumber>
      //example :OdiDMTarget-50149901-24-1
      return pPrefix + "-" + Long.toString(pTaskLog.getSessNo().getLongValue()) + 
             "-" + Long.toString(pTaskLog.getScenTaskNo().getLongValue()) + "-" + Integer.toString(pThreadNumber);      	
  }  
    
  /**
   * Looked up from the session context on the first call and cached for all later submissions.
   */
  private IOdiJobSession getJobSession(TaskContext pTaskContext) {
  	  if (m_odiJobSession == null) {
  	  	 //get the session admin from the taskcontext
  	  	 ISessionContext theSessionContext =  pTaskContext.getSessionContext().getAttribute(ISessionContext.class);
  	  	 m_odiJobSession =  theSessionContext.getOdiJobSession();
  	  }
  	  return m_odiJobSession;  	 
  }
     
  /**
   * The returned future is stored on the ThreadedExecutor, because the wait methods find children
   * only through that future.
   */
  private ThreadedExecutor startExecutor(TaskContext pTaskContext, ThreadedExecutor pExec, int pNQueues, long pSessId) {
      Future<?> jobEntry = null;            
      IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
      if (jobMgr != null) {
      	  IOdiJobSession jobSession = getJobSession(pTaskContext);
   	      AgentLogger.log(Level.FINE, "Submit job to OdiJob Manager");
          jobEntry = jobMgr.submit(jobSession, new OdiJob(pExec));
      } else {
      	//no OdiJob Manager, open up an ExecService on top of a fixed thread pool
      	AgentLogger.log(Level.FINE, "Submit Job to an ExecService");
		// Only one pool is made per controller, reused by later children and shut down by close.
		if (m_execService == null) {
  	  	   m_execService = Executors.newFixedThreadPool(pNQueues);
		}
      	jobEntry =  m_execService.submit(pExec);  	  
      }
      pExec.setFuture(jobEntry);
      return pExec;
  }
         
  public boolean okToStartChild() {
  	return (!m_MasterHasFinished && !m_HasFailed);
  }
  
  private void setMasterHasFinished() {
  	m_MasterHasFinished = true;
  }  
    
  /**
   * The master is marked finished before any waiting, so okToStartChild returns false from this
   * point on. Errored children are left out of the per-child lines and listed after a blank line,
   * each with its stored exception.
   */
  public String getChildSummary() {
  	  StringBuilder result = new StringBuilder();
  	  setMasterHasFinished(); //break the loop of the iterator
      if (mChildExecutors != null) {
        // The pool exists only when no job manager was found, so its absence means the futures
        // came from the job manager and must be handled as job entries.
        if (m_execService != null) {
          m_ExtraRecords = joinOnExecService();    	
        } else {
          m_ExtraRecords = waitOnThreadPool();
        }	
        for (ThreadedExecutor childExec : mChildExecutors) {
          // getExecutor is null for a child whose call has not yet run, so such children add no
          // line.
          if ((childExec.getExecutor() != null) && 
        	  (childExec.getExecutor() instanceof IExecutionSummary) &&
        	  (!mErroredExecutors.contains(childExec))) {
        	  String summaryMsg = childExec.getExecutor().getExecutionSummary();
        	  if (summaryMsg == null) {
        		  // A null summary from an executor is replaced by the not-started message for
        		  // that thread.
        		  summaryMsg = PerformanceStatistic.getConsumerNotStarted(childExec.getThreadName());
        	  }
        	  result.append(summaryMsg).append("\n");
          }
        }
        if (mErroredExecutors.size() > 0) {
      	  result.append("\n");  	
      	  for (ThreadedExecutor errorExec : mErroredExecutors) {
      		  String errorMsg = PerformanceStatistic.getConsumerError(errorExec.getThreadName(), errorExec.getException());
      		  result.append(errorMsg).append("\n");
      	  }
      	}
      }      
      return result.toString();   	
  }
  
  /**
   * If the wait is interrupted, the interruption is logged at FINE and the result is 0, so any
   * rows counted before it are lost.
   */
  private long waitOnThreadPool() {
  	long result = 0;
	try {
      AgentLogger.log(Level.FINE, "Wait on the Children "+ mChildExecutors.size() + " from " + Thread.currentThread().getName());
	  result = waitAll();
	} catch (InterruptedException ex) {AgentLogger.log(Level.FINE, "ExecutionControler.waitOnThreadPool()", ex);}
	return result;
  }  
  
  /**
   * Same handling as waitOnThreadPool: if the join is interrupted, the count becomes 0.
   */
  private long joinOnExecService() {
	  long result = 0;
	  try {
	    AgentLogger.log(Level.FINE, "Join the Children "+ mChildExecutors.size() + " from " + Thread.currentThread().getName());
	    result = joinAll();	  	
	  } catch (InterruptedException ex) {AgentLogger.log(Level.FINE, "ExecutionControler.joinOnExecService()", ex);}
	  return result;
  }
  
  /**
   * Only the pool owned by this controller is shut down; jobs given to the job manager are not
   * touched.
   */
  public void close() {
	  if (m_execService != null) {
	  	m_execService.shutdown();
	  }
  }
  
  public long getNExtraRecords() {
      return m_ExtraRecords;
  }  
      
  /**
   * Blocks on each future in list order. A child whose result is null adds no rows, and an
   * ExecutionException is printed and skipped so the remaining children are still counted.
   */
  private long joinAll() throws InterruptedException {
  	  long nRecords = 0;
  	  if (mChildExecutors != null)
  	  for (ThreadedExecutor childExec : mChildExecutors) {
      	if (childExec.getFuture() != null) {
          try {
    		ExecutorResult result = (ExecutorResult)childExec.getFuture().get();
    		if (result != null) { //the child executor may return no result
    		  nRecords += result.getNRows();
    		}			
          } catch (ExecutionException e) {
    		e.printStackTrace();
          }
       }
    }
    return nRecords;
  }
  
  /**
   * Walks the children from last to first and casts each future to a job entry, which holds only
   * when the futures came from the job manager. A job not yet dispatched is cancelled if possible,
   * with interruption allowed. A job that was neither dispatched nor cancelled is logged and adds
   * no rows.
   */
  private long waitAll() throws InterruptedException {
	  long nRecords = 0;
	  if (mChildExecutors != null)
	    for (int i=mChildExecutors.size()-1; i>=0; i--) {
	    	ThreadedExecutor threadedExecutor = mChildExecutors.get(i);
	    	if (threadedExecutor.getFuture() != null) {
	    		IOdiJobEntry job = (IOdiJobEntry) threadedExecutor.getFuture();
	    		AgentLogger.log(Level.FINE, threadedExecutor.getThreadName()+" Job dispatched=" + job.isDispatched(0)+ " job done="  + job.isDone());
	    		boolean cancelled = false;
	    		try {
	    			//Cancel the job only if it is not yet dispatched
	    			if (!job.isDispatched(0)) {
	    				if (job.cancel(true)) {
	    		  		   cancelled = true;
	    		  		   AgentLogger.log(Level.FINE, "ChildJob " + threadedExecutor.getThreadName()+" has been cancelled");	
	    				}
	    			}
	    			//wait for the result if it has been dispatched or if we failed to cancel the job
	    			if (job.isDispatched(0)) {
			    		// Dispatch is checked again instead of reusing the first answer, so a job
			    		// dispatched while the cancel was tried is still awaited. The isCancelled
			    		// guard keeps get from being called on a cancelled future.
			    		if (!threadedExecutor.getFuture().isCancelled()) {
			    			ExecutorResult result = (ExecutorResult)threadedExecutor.getFuture().get(); 
			                if (result != null) { 
			    			   nRecords += result.getNRows();
			    		    }			
			    		}
	    			} else {
	    				if (!cancelled) AgentLogger.log(Level.FINE, "A JOB was not dispatched and was not cancelled " + threadedExecutor.getThreadName());
	    			}
	    				    		
	          } catch (ExecutionException e) {
	    		e.printStackTrace();
	          }
	    	}
	    }
	  return nRecords;
  }
      
  /**
   * Sets the flag that makes okToStartChild return false, then tells each child that already has
   * an executor about the failure without asking it to inform the others.
   */
  public void setHasFailed(Executor<?> pMasterExec) {
  	  m_HasFailed = true; 
  	  if (mChildExecutors != null) {
  	    for (ThreadedExecutor childEx : mChildExecutors) {
		  childEx.setHasFailed(false);
  	    }
  	  }
  }
       
  /**
   * Callable run once per child; its child executor is made on the worker thread so that state in
   * the master executor is not shared between threads.
   */
  private class ThreadedExecutor implements Callable<ExecutorResult> {
  	
	   private Executor<? extends ICommand>  m_ChildExecutor = null;
	   private Future<?> m_Future = null;
	   private String m_ThreadName;
	   private Exception m_ErrorException = null;
	   
       public ThreadedExecutor(String pThreadName) {
    	   m_ThreadName = pThreadName;
       }
       
       public Executor<? extends ICommand> getExecutor() {
    	   return m_ChildExecutor;
       } 
       
       public void setFuture(Future<?> pFuture) {
    	   m_Future = pFuture;
       }
       
       public Future<?> getFuture() {
    	   return m_Future;
       }
       
       public String getThreadName() {
    	   return m_ThreadName;
       }
       
       public Exception getException() {
    	   return m_ErrorException;
       }
       
       /**
        * Does nothing until call has created the child executor.
        */
       public void setHasFailed(boolean pInformOthers) {
    	   //forward to the executor
    	   if (getExecutor() != null) {
    		   getExecutor().setHasFailed(true, pInformOthers);  		   
    	   }
       }
       
       public boolean isConnected() {
    	   return m_ChildExecutor.isConnected();  
       }
              
       /**
        * The worker thread takes the child's name while it runs and gets its own name back in the
        * finally block, even on failure. A failed run returns a result of false with 0 rows, so
        * waiters count nothing for it.
        */
       @Override
       /** 
        * In a multi threaded environment, class member instance variables that are defined in Executor or its derivative will show
        * concurrency issues, a child executor is local to its thread */
       public ExecutorResult call() throws Exception {
    	   ExecutorResult result = new ExecutorResult(false, 0);    	  
    	   String origName = Thread.currentThread().getName();    	               
           // This call is outside the try, so an exception here reaches the waiter as an
           // ExecutionException and is not added to mErroredExecutors.
           m_ChildExecutor = mExecutor.createChildExecutor(); 
           try {
        	   Thread.currentThread().setName(m_ThreadName);
               result = m_ChildExecutor.invokeOnThread(ExecutorController.this, mRecordSet, m_ThreadName);
               
           } catch (Exception ex) {
        	   m_ErrorException = ex; //do not log the exception here, client might be expecting result
        	   // The exception is stored first so that the summary can report it for this thread.
        	   handleErroredExecutor(this);
        	   return result;
           } finally {
        	   Thread.currentThread().setName(origName);
           }           
           return result;
       }
    } 
}
