package oracle.odi.runtime.agent.execution.interpreter.pig;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;

import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.JobID;
import org.apache.hadoop.mapred.RunningJob;
import org.apache.pig.backend.BackendException;
import org.apache.pig.backend.hadoop.executionengine.mapReduceLayer.plans.MROperPlan;
import org.apache.pig.impl.plan.OperatorPlan;
import org.apache.pig.tools.pigstats.JobStats;
import org.apache.pig.tools.pigstats.OutputStats;
import org.apache.pig.tools.pigstats.PigProgressNotificationListener;
import org.apache.pig.tools.pigstats.PigStats;

/**
 * Pig progress listener that tracks, per session task, the Hadoop job ids a Pig run launches so
 * they can be killed if the session is stopped. A static map holds one listener per
 * ISessionTaskContext; getInstance creates or returns it. jobStartedNotification records each job
 * id and captures a JobClient from PigStats, and the finished and failed notifications remove ids
 * from the running list, failed ones also going to failedJobLst. Both kill methods walk the
 * running list through a JobClient, and every removal path drops the registry entry only once no
 * job is left running, so a later getInstance for that context may return a fresh, empty listener.
 */
public class OdiPigJobListener implements PigProgressNotificationListener {

  private JobClient mJobClient;
  /**
   * Keyed by the context object itself, so lookups rely on the context's equals and hashCode.
   */
  private static Map<ISessionTaskContext, OdiPigJobListener> instances = new ConcurrentHashMap<ISessionTaskContext, OdiPigJobListener>();

  private ISessionTaskContext mSessionTaskContext = null;
  private String mSessNo = null;
  /**
   * Copy-on-write lists let the kill loops iterate over a snapshot while notification callbacks on
   * other threads add or remove ids.
   */
  private List<String> runningJobLst= new CopyOnWriteArrayList<String>();
  private List<String> failedJobLst = new CopyOnWriteArrayList<String>();

  private OdiPigJobListener(ISessionTaskContext pSessionTaskContext) {

    mSessionTaskContext = pSessionTaskContext;
    // Needs a context whose session context and session number are not null, or construction
    // fails.
    mSessNo = mSessionTaskContext.getSessionContext().getSessNo().toString();

  }

  /**
   * Double-checked lookup: the lock on the class and the second get keep two threads from creating
   * two listeners for the same context.
   */
  public static OdiPigJobListener getInstance(ISessionTaskContext pSessionTaskContext) {

    OdiPigJobListener instance = instances.get(pSessionTaskContext);

    if (instance == null) {
      synchronized (OdiPigJobListener.class) {
        instance = instances.get(pSessionTaskContext);
        if (instance == null) {
          instance = new OdiPigJobListener(pSessionTaskContext);
          instances.put(pSessionTaskContext, instance);
        }
      }
    }

    return instance;
  }

  // removes the instance from the map if no jobs running for that particular session.
  protected void removeInstance(ISessionTaskContext pSessionTaskContext){
	 // A later getInstance for this context then builds a new listener with empty job lists and no
	 // JobClient.
	 if(getRunningJobsforCurrentSession().size()==0)
	    instances.remove(pSessionTaskContext);

  }
  /**
   * The MapReduce-plan overload only delegates to the generic one, which logs the plan's node
   * count.
   */
  public void initialPlanNotification(String scriptId, MROperPlan plan) {
    initialPlanNotification(scriptId, (OperatorPlan<?>) plan);
  }

  public void initialPlanNotification(String scriptId,
                                      OperatorPlan<?> plan) {
    AgentLogger.log(Level.FINE,
                    "OdiPigProgressNotification: id: " + scriptId +
                                    " planNodes: " +
                                    plan.getKeys().size());
  }

  public void launchStartedNotification(String scriptId,
                                        int numJobsToLaunch) {
    AgentLogger.log(Level.FINE,
                    "PigNotification Message - ScriptId: " + scriptId +
                                    " number of Jobs to Launch: " +
                                    numJobsToLaunch);
  }

  /**
   * The id is moved from running to failed, and the finally block still tries to unregister the
   * listener if the list update throws.
   */
  public void jobFailedNotification(String scriptId, JobStats jobStats) {
    AgentLogger.log(Level.FINE,
                    "PigNotification Message - ScriptId: " + scriptId +
                                    " job failed: " +
                                    jobStats.getJobId());
    try {
    	runningJobLst.remove(jobStats.getJobId());
    	failedJobLst.add(jobStats.getJobId());
    }finally{
    	removeInstance(mSessionTaskContext);
    }
    
  }

  /**
   * Finished jobs only leave the running list; they are not recorded elsewhere.
   */
  public void jobFinishedNotification(String scriptId, JobStats jobStats) {
    AgentLogger.log(Level.FINE,
                    "PigNotification Message - ScriptId: " + scriptId +
                                    " job finished: " +
                                    jobStats.getJobId());
    try {
    	runningJobLst.remove(jobStats.getJobId());
    }finally{
    	removeInstance(mSessionTaskContext);
    }
   
  }

  public void jobStartedNotification(String scriptId,
                                     String assignedJobId) {
	    AgentLogger.log(Level.FINE,
	                    "PigNotification Message - ScriptId: " + scriptId +
	                                    " job started: " +
	                                    assignedJobId);
	    // The JobClient is taken from the current PigStats on the first started job and reused for
	    // later jobs and by the no-argument kill method.
	    if (getJobClient() == null) {
	      mJobClient = PigStats.get().getJobClient();
	      setJobClient(mJobClient);
	    }
	    //add the created job to the lst which is associated with the session
	    //This lst helps to kill the jobs forcibly if the session is killed 
	    //by the user.
	    runningJobLst.add(assignedJobId);
	    AgentLogger.log(Level.FINE,
	                    "OdiPigProgressNotification forTheSession id: " + scriptId +
	                                    " job started: " +
	                                    assignedJobId + "    sessionNo: " + mSessNo);
	    

  }

  public void jobsSubmittedNotification(String scriptId,
                                        int numJobsSubmitted) {
    AgentLogger.log(Level.FINE,
                    "PigNotification Message - ScriptId: " + scriptId +
                                    " jobs submitted: " + numJobsSubmitted);
  }

  public void launchCompletedNotification(String scriptId,
                                          int numJobsSucceeded) {
    AgentLogger.log(Level.FINE,
                    "PigNotification Message - ScriptId: " + scriptId +
                                    " Number of Jobs Succeeded: " +
                                    numJobsSucceeded);
  }

  public void outputCompletedNotification(String scriptId,
                                          OutputStats outputStats) {
    AgentLogger.log(Level.FINE,
                    "PigNotification Message - ScriptId: " + scriptId +
                                    " output done: " +
                                    outputStats.getLocation());
  }

  public void progressUpdatedNotification(String scriptId,
                                          int progress) {
    AgentLogger.log(Level.FINE,
                    "PigNotification Message - ScriptId: " + scriptId +
                                    " progress: " + progress + "%");
  }

  /**
   * Returns the live list, not a copy, so callers see later additions and removals.
   */
  public List<String> getRunningJobsforCurrentSession() {
    return runningJobLst;
  }

  /**
   * This returns failed jobs if any
   */
  public List<String> getFailedJobs(){
    return failedJobLst;
  }
  
  /**
   * Kills every recorded job with a client built from the given JobConf; the ids stay in the
   * running list, so the listener stays registered unless finished or failed notifications have
   * emptied it.
   */
  public void killRunningJobsforCurrentSession(JobConf pJobConf) {

    try {
      List<String> RunningJobsInStr = getRunningJobsforCurrentSession();
      if (RunningJobsInStr.size() > 0) {
        for (String item : RunningJobsInStr) {
          AgentLogger.log(Level.FINE,
                          "Retrieved Job for kill - for session: " + mSessNo +
                                          " = " + item);
          killJob(pJobConf, item);
        }

      }
      else {
        AgentLogger.log(Level.FINE,
                        "No job identified for the session: " + mSessNo);
      }
    }
    finally {
      removeInstance(mSessionTaskContext);
    }
  }

  /**
   * Does nothing for a null JobConf; IOExceptions from creating the client, looking up the job or
   * killing it are printed and not rethrown.
   */
  public void killJob(JobConf pJobConf,String mJobName) {
    if (pJobConf != null) {
      JobClient jc = null;

      try {

        jc = new JobClient(pJobConf);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      // JobID.forName parses the Hadoop job id string and throws IllegalArgumentException when it
      // is not in that format.
      JobID id = JobID.forName(mJobName);
      RunningJob job = null;

      try {
        job = jc.getJob(id);
      }
      catch (IOException e) {
        e.printStackTrace();
      }

      // A null result means the cluster has no such job, which is logged as not active.
      if (job == null) {
        AgentLogger.log(Level.FINE,"Job with id " + mJobName + " is not active");
      }
      else {

        try {
          job.killJob();
        }
        catch (IOException e) {
          e.printStackTrace();
        }

        AgentLogger.log(Level.FINE,"Kill " + id + " submitted.");
      }
    }

  }
  
  /**
   * Uses the JobClient captured at job start, so it needs jobStartedNotification to have run; a
   * BackendException for one job is printed and the loop goes on to the next id.
   */
  public void killRunningJobsforCurrentSession() {

    try {
      List<String> RunningJobsInStr = getRunningJobsforCurrentSession();
      if (RunningJobsInStr.size() > 0) {
        for (String item : RunningJobsInStr) {
          AgentLogger.log(Level.FINE,
                          "Retrieved Job for kill - for session: " + mSessNo +
                                          " = " + item);
          try {
			killJobfromClient(getJobClient(), item);
          } catch (BackendException e) {
			e.printStackTrace();
		}
        }

      }
      else {
        AgentLogger.log(Level.FINE,
                        "No job identified for the session: " + mSessNo);
      }
    }
    finally {
      removeInstance(mSessionTaskContext);
    }
  }

  /**
   * Same lookup-and-kill steps as killJob but with a supplied client, and an IOException is
   * rethrown as BackendException instead of printed.
   */
  public void killJobfromClient(JobClient pJobClient,String jobID) throws BackendException {

	    try {
	      JobID id = JobID.forName(jobID);
	      RunningJob job = pJobClient.getJob(id);
	      
	      if (job == null) {
	        AgentLogger.log(Level.FINE,"Job with id " + jobID + " is not active");
	      } else {
	            job.killJob();
	            AgentLogger.log(Level.FINE,"Kill " + id + " submitted.");
	          
	      }
	      
	    }
	     catch (IOException e) {
	        throw new BackendException(e);
	      }
	}
  
  public JobClient getJobClient() {
    return mJobClient;
  }

  public void setJobClient(JobClient pJobClient) {
    mJobClient = pJobClient;
  }
 
}
