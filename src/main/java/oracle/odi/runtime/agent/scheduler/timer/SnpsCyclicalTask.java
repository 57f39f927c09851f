/*
 * Runs a job repeatedly on a timer, acting as a cyclical ISnpsTask that wraps the single tasks
 * made by an ITaskFactory. startTask first makes sure the thread is authenticated, then creates or
 * resumes a persisted schedule-execution record. It then loops over repetitions, each with its own
 * retry loop that starts a subtask, polls its status and maybe kills it on timeout. After every
 * attempt and repetition, updateScheduleExecution writes the counters and current job ids back to
 * that record. Between repetitions it sleeps in slices of at most 30 seconds so that requestStop
 * or kill, which set mStopRequested, take effect quickly.
 */
package oracle.odi.runtime.agent.scheduler.timer;

import com.torrorix.dwg.dbobj.SnpPlanAgent;
import com.torrorix.dwg.dbobj.SnpScheduleExec;
import com.torrorix.sql.DbInt;
import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.ITaskFactory;
import com.torrorix.timer.SnpsTaskException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.BadCredentialsException;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.scheduler.repeatable.OdiRepeatableScheduleExecutionState;

/**
 * SnpsTask of type Cyclical
 *
 */
public class SnpsCyclicalTask
    implements ISnpsTask
{
  /**
   * Source of the schedule id and job type that startTask stores in the execution record.
   */
  private SnpPlanAgent mPlanAgent = null;

  /**
   * Zero makes startTask create a new execution record; any other value is the id of a stored
   * record to resume.
   */
  private DbInt mScheduleExecId = null;

  /**
   * Creates a fresh subtask for every attempt; its ID also serves as this task's ID.
   */
  private ITaskFactory mTaskFactory = null;

  /**
   * Number of repetitions to run in this call of startTask.
   */
  private int MaxRepetitionCount = 1;

  /**
   * Upper bound in milliseconds on the wall-clock time since startTask began; the default is
   * effectively unlimited.
   */
  private long MaxCycleDuration = Long.MAX_VALUE;

  /**
   * Milliseconds to wait after a repetition's job ends before the next one starts; zero or less
   * skips the wait.
   */
  private long RepetitionInterval = 0;

  /**
   * Retries allowed after the first attempt, since the retry loop runs while run <= MaxRetry; the
   * default 0 gives a single attempt.
   */
  private int MaxRetry = 0;

  /**
   * Milliseconds to wait for a subtask before killing it; zero means wait as long as its status is
   * R or W.
   */
  private long TimeOut = 0;

  /**
   * Set by requestStop and kill from another thread; every loop in startTask checks it before
   * going on.
   */
  private boolean mStopRequested;

  private OdiInstance mOdiInstance;

  private IAgentCredentialProvider mCredProvider;

  /**
   * Subtask of the repetition in progress; reset to null at the end of each repetition, so kill
   * only reaches a running one.
   */
  private ISnpsTask mCurrentTask;

  // The time in milliseconds after which we will check if
  // the task has been requested to stop.
  private static final long SLEEPING_TASK_REACTIVITY_TIME = 30000l;

  /**
   * Leaves every reference null, so the setters must supply the factory, plan agent, instance,
   * credential provider and exec id before startTask uses them.
   */
  SnpsCyclicalTask()
  {
  }

  public SnpsCyclicalTask(
    OdiInstance pOdiInstance, IAgentCredentialProvider pCredProvider,
    DbInt pScheduleExecId, SnpPlanAgent pPlanAgent,
    ITaskFactory pTaskFactory, int pMaxRepetitionCount,
    long pMaxCycleDuration, long pRepetitionInterval,
    int pMaxRetryCount, long pTimeOut)
  {
    MaxRepetitionCount = pMaxRepetitionCount;
    MaxCycleDuration = pMaxCycleDuration;
    RepetitionInterval = pRepetitionInterval;
    MaxRetry = pMaxRetryCount;
    TimeOut = pTimeOut;
    setTaskFactory(pTaskFactory);
    setPlanAgent(pPlanAgent);
    mOdiInstance = pOdiInstance;
    mCredProvider = pCredProvider;
    mScheduleExecId = pScheduleExecId;
  }

  public int getMaxRepetitionCount()
  {
    return MaxRepetitionCount;
  }

  public long getMaxCycleDuration()
  {
    return MaxCycleDuration;
  }

  public int getMaxRetry()
  {
    return MaxRetry;
  }

  public long getRepetitionInterval()
  {
    return RepetitionInterval;
  }

  public ITaskFactory getTaskFactory()
  {
    return mTaskFactory;
  }

  public SnpPlanAgent getPlanAgent()
  {
    return mPlanAgent;
  }

  public DbInt getScheduleExecId()
  {
    return mScheduleExecId;
  }

  public OdiInstance getOdiInstance()
  {
    return mOdiInstance;
  }

  public IAgentCredentialProvider getAgentCredentialProvider()
  {
    return mCredProvider;
  }

  public long getTimeOut()
  {
    return TimeOut;
  }

  public void setMaxRepetitionCount(int newMaxRepetitionCount)
  {
    this.MaxRepetitionCount = newMaxRepetitionCount;
  }

  public void setMaxCycleDuration(long newMaxRepetitionCycle)
  {
    this.MaxCycleDuration = newMaxRepetitionCycle;
  }

  public void setMaxRetry(int newMaxRetry)
  {
    this.MaxRetry = newMaxRetry;
  }

  public void setRepetitionInterval(long newRepetitionInterval)
  {
    this.RepetitionInterval = newRepetitionInterval;
  }

  public void setTaskFactory(ITaskFactory pTaskFactory)
  {
    this.mTaskFactory = pTaskFactory;
  }

  public void setPlanAgent(SnpPlanAgent pPlanAgent)
  {
    this.mPlanAgent = pPlanAgent;
  }

  public void setScheduleExecId(DbInt pScheduleExecId)
  {
    this.mScheduleExecId = pScheduleExecId;
  }

  public void setOdiInstance(OdiInstance pOdiInstance)
  {
    this.mOdiInstance = pOdiInstance;
  }

  public void setAgentCredentialProvider(IAgentCredentialProvider pCredProvider)
  {
    this.mCredProvider = pCredProvider;
  }

  public void setTimeOut(long newTimeOut)
  {
    this.TimeOut = newTimeOut;
  }

  /**
   * Authenticates the current thread with the provider's ODI user and password, but only if the
   * thread has no authentication yet. A BadCredentialsException becomes an OdiRuntimeException, so
   * startTask fails before running any job. Called at start and again before each interval wait.
   */
  private void updateOdiInstanceAuthentication()
  {
    oracle.odi.core.security.SecurityManager securityManager = mOdiInstance.getSecurityManager();
    try
    {
      Authentication auth = null;
      if (securityManager.getCurrentAuthentication() == null)
      {
        IAgentCredential cred = mCredProvider.getCredential();
        auth =
            securityManager.createAuthentication(cred.getOdiUser(),
                cred.getOdiPassword());
        securityManager.setCurrentThreadAuthentication(auth);
      }
    }
    catch (BadCredentialsException e)
    {
      throw new OdiRuntimeException("Credentials not set for the current thread", e);
    }
  }

  @Override
  public synchronized void startTask()
  {
    if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
    {
      AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
          "Start SnpsCyclicalTask for {0}", getTaskFactory());
    }

    updateOdiInstanceAuthentication();
    int execCount = 0;
    long currTaskTime = 0;
    long curTime = System.currentTimeMillis();
    long beginTime = curTime;
    int alreadyExecRep = 0;
    int alreadyFailedAttempt = 0;
    DbInt mCurrentSessionId = null;
    DbInt mCurrentLpInstId= null;
    DbInt mCurrentLpRunId= null;

    // Ids whose text has 19 or more characters are cut to their last five digits, so the value
    // fits the five-digit slot used below.
    String mScheduleIdStr = mPlanAgent.getIPlanAgent().toString();
    DbInt mScheduleId;
    if(mScheduleIdStr.length() < 19)
	    mScheduleId = mPlanAgent.getIPlanAgent();
    else{
        mScheduleIdStr= mScheduleIdStr.substring(mScheduleIdStr.length() - 5);
        mScheduleId = new DbInt(Long.valueOf(mScheduleIdStr).longValue());
    }    
	String mJobType =  new String(mPlanAgent.getIndJobType()); 
	String ScheduleExecId = mScheduleId.toString();	
	Timestamp mExeBeginDate;
	String timeformat;
	mExeBeginDate = new Timestamp(beginTime);
	// The execution id is the start time as twelve digits followed by the schedule id padded to
	// five digits; for schedule id 42 the suffix is 00042. Ids longer than six digits keep only
	// their last six first.
	timeformat = (new SimpleDateFormat("yyMMddHHmmss")).format(mExeBeginDate);
	if(ScheduleExecId.length() > 6)
		ScheduleExecId = ScheduleExecId.substring(ScheduleExecId.length() - 6);
	DbInt mIScheduleExec = new DbInt(Long.valueOf(timeformat+ String.format("%05d", new Long(ScheduleExecId))).longValue());
	DbInt lCurrentFailedAttempt = new DbInt(0);
	DbInt lCurrentRep = new DbInt(0);;
	Timestamp mRepBeginDate = new Timestamp(curTime);
    // Persists a record with zero repetition and failed-attempt counters and no job ids; both
    // offsets start at zero.
    if (mScheduleExecId.getValue() == 0) { // New Cyclic task
    		OdiRepeatableScheduleExecutionState schExecState = new OdiRepeatableScheduleExecutionState(lCurrentFailedAttempt, mCurrentLpInstId, mCurrentLpRunId,
																										lCurrentRep, mCurrentSessionId, mExeBeginDate,
																										mIScheduleExec, mJobType, mRepBeginDate, mScheduleId);

           schExecState.addExecutionState(mIScheduleExec, schExecState, mOdiInstance);
           alreadyExecRep = 0;
           alreadyFailedAttempt = 0;
    } else {  // Imported/Resumed cyclictask
    	// Reuses the stored record: its repetition and failed-attempt counts become offsets, and
    	// only the repetition begin date is refreshed.
    	mIScheduleExec = new DbInt(mScheduleExecId);
        SnpScheduleExec schExec = OdiRepeatableScheduleExecutionState.readScheduleExec(mIScheduleExec, mOdiInstance);
    	lCurrentRep = schExec.getCurrentRep();
        lCurrentFailedAttempt = schExec.getCurrentFailedAttempt();
   		alreadyExecRep = schExec.getCurrentRep().getValue();
   		alreadyFailedAttempt = schExec.getCurrentFailedAttempt().getValue();
        OdiRepeatableScheduleExecutionState schExecUpdState = new OdiRepeatableScheduleExecutionState(schExec.getCurrentFailedAttempt(), schExec.getCurrentLpInstId(), schExec.getCurrentLpRunId(),
																										schExec.getCurrentRep(), schExec.getCurrentSessionId(), schExec.getExeBeginDate(),
																										schExec.getIScheduleExec(), schExec.getJobType(), mRepBeginDate, mScheduleId );
 		schExecUpdState.setRepBeginDate(mRepBeginDate);
        schExecUpdState.updateExecutionState(mIScheduleExec, schExecUpdState, mOdiInstance);	
    }

   

    // alreadyExecRep is on both sides, so this bounds execCount by MaxRepetitionCount. For
    // example, with 2 stored repetitions and a maximum of 5, five more repetitions run, and the
    // record holds 7 at the end.
    while (!mStopRequested
           && execCount + alreadyExecRep < MaxRepetitionCount + alreadyExecRep
           && (curTime - beginTime) < MaxCycleDuration)
    {
      // res stays non-zero until an attempt ends in D, M or A; run counts attempts in this
      // repetition.
      int res = 1;
      int run = 0;

      // Task Execution Retry Loop
      while (!mStopRequested && res != 0
             && run + alreadyFailedAttempt <= MaxRetry + alreadyFailedAttempt)
      {
        try
        {
          if (!mStopRequested)
          {
            run++;
            if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
            {
              AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "Starting SubTask {0}", getID());
              AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "RepetitionCount: {0}/{1}",
                  new Object[] { String.valueOf(execCount + alreadyExecRep), String.valueOf(MaxRepetitionCount + alreadyExecRep) });
              AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
                  "RepetitionCycleTime: {0}/{1} seconds", 
                  new Object[] {String.valueOf((curTime - beginTime) / 1000.0), String.valueOf(MaxCycleDuration / 1000.0) });
              AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "Retry: {0}/{1}",
                             new Object[] { String.valueOf(run+alreadyFailedAttempt), String.valueOf(MaxRetry+alreadyFailedAttempt) });
            }

            // A new subtask per attempt; a SnpsTaskException from startTask marks the attempt
            // failed and jumps straight to the retry check without recording it.
            mCurrentTask = mTaskFactory.createTask();
            try {
              currTaskTime = System.currentTimeMillis();
              mCurrentTask.startTask();
            }
            catch (SnpsTaskException ex) {
              res = Integer.MAX_VALUE;
              continue;
            }
            // ODI Task for Retry or Undefined Wait for completion


            if (run + alreadyFailedAttempt <= MaxRetry + alreadyFailedAttempt // ODI Task for Retry
                || TimeOut > 0)  // Timed wait
            {
              // D, E, M and A end the polling at once. Otherwise each pass sleeps 30 seconds,
              // clipped to the remaining timeout. With TimeOut 70000 the sleeps are 30000, 30000
              // and 10000, which drive tempTimeout to -20000. With TimeOut 0, polling goes on
              // while the status is R or W; any other status exits after one sleep.
              long tempTimeout = TimeOut;
              long waitInterval = SLEEPING_TASK_REACTIVITY_TIME;
              ISnpsTask.JobStatus currJobStatus;   // GET CURR_STATUS
              String taskStatus;
              do
              {
                currJobStatus = mCurrentTask.getStatus(mOdiInstance);
                taskStatus = currJobStatus.status;
                if (taskStatus.equalsIgnoreCase("D") || taskStatus.equalsIgnoreCase("E") 
                    || taskStatus.equalsIgnoreCase("M") || taskStatus.equalsIgnoreCase("A"))
                {
                  break;
                }
                else
                {
                  if (TimeOut > 0)
                  {
                    if ( tempTimeout < waitInterval ) 
                    {
                      waitInterval = tempTimeout;
                    }
                    tempTimeout -= SLEEPING_TASK_REACTIVITY_TIME;
                  }
                  Thread.sleep(waitInterval);
                }
              } 
              while (tempTimeout > 0 || (TimeOut == 0 && 
                                        (taskStatus.equalsIgnoreCase("R") || taskStatus.equalsIgnoreCase("W")) ) );
                          // Status is read again after the wait, since the last sleep may have
                          // ended without a fresh reading.
                          currJobStatus = mCurrentTask.getStatus(mOdiInstance);   // GET CURR_STATUS
            taskStatus = currJobStatus.status;

  				mRepBeginDate = new Timestamp(currTaskTime);
  			
  				// Scenario jobs record the job id as the session id; load-plan jobs record it as
  				// instance id plus run id. The other ids are cleared so that the record shows only
  				// the current job.
  				if(currJobStatus.jobId == null) {
  					mCurrentSessionId = null;
  					mCurrentLpInstId= null;
  					mCurrentLpRunId= null;
  				} else {
  					if(mJobType.equalsIgnoreCase(SnpPlanAgent.SCENARIO_JOB)) {
  						mCurrentSessionId = new DbInt(currJobStatus.jobId.longValue());
           				mCurrentLpInstId = null;
           				mCurrentLpRunId = null;
  					}
  					if(mJobType.equalsIgnoreCase(SnpPlanAgent.LOAD_PLAN_JOB)) {
  						mCurrentSessionId = null;
  						mCurrentLpInstId = new DbInt(currJobStatus.jobId.longValue());
           				mCurrentLpRunId = new DbInt(currJobStatus.runId.longValue());
  					}
  				}


              // D, M and A count as success and end the retry loop; E counts as failure and the
              // attempt is retried.
              if (taskStatus.equalsIgnoreCase("D") || taskStatus.equalsIgnoreCase("M") || taskStatus.equalsIgnoreCase("A"))
              {
                res = 0;
              }
              else if (taskStatus.equalsIgnoreCase("E")) 
              {            	  
                res = Integer.MAX_VALUE;
              }
              else
              {
                // ODI Task for Retry or timed wait - Check if a TIMEOUT is reached
                if (TimeOut > 0)
                {
                  if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
                    AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "Timeout expired for task {0}. Kill the task", getID());
                  mCurrentTask.kill();
                  res = 1;
                }
              }
            }
          // Records a failed attempt. The repetition count is unchanged, so while it is still zero
          // nothing is written.
          if (res != 0)  // Update failed attempt
            updateScheduleExecution(false,true,  mIScheduleExec,  mOdiInstance, mCurrentLpInstId,  mCurrentLpRunId,
			              					       	    mCurrentSessionId,  mExeBeginDate,  mJobType,  mRepBeginDate, mScheduleId,
      						 				  		    MaxRepetitionCount+alreadyExecRep
								                       );
		  }
        }
        catch (Exception ex) {
        	// Any other exception, including an InterruptedException from the polling sleep,
        	// counts as a failed attempt and is retried while attempts remain.
        	res = 1; // Exception Occurred, and will retry
        }
      }

      // A repetition counts as done whether or not any attempt succeeded.
      curTime = System.currentTimeMillis();
      ++execCount;
      
      // Updates the value of LoadplanID/runID and session task in the ScheduleExecReg table
        
      if(mCurrentTask != null) {
        // Captures the ids of the last subtask started in this repetition so the record points at
        // it.
        ISnpsTask.JobStatus currJobStatus = mCurrentTask.getStatus(mOdiInstance);   // GET CURR_STATUS
        String taskStatus = currJobStatus.status;
        mRepBeginDate = new Timestamp(currTaskTime);
			
		if(currJobStatus.jobId == null) {
			mCurrentSessionId = null;
			mCurrentLpInstId= null;
			mCurrentLpRunId= null;
			} else {
						if(mJobType.equalsIgnoreCase(SnpPlanAgent.SCENARIO_JOB)) {
							mCurrentSessionId = new DbInt(currJobStatus.jobId.longValue());
       						mCurrentLpInstId = null;
       						mCurrentLpRunId = null;
						}
			if(mJobType.equalsIgnoreCase(SnpPlanAgent.LOAD_PLAN_JOB)) {
				mCurrentSessionId = null;
				mCurrentLpInstId = new DbInt(currJobStatus.jobId.longValue());
       			mCurrentLpRunId = new DbInt(currJobStatus.runId.longValue());
			   }
		}
      }
      
        // Increments the stored repetition count and resets its failed attempts; reaching the
        // limit deletes the record instead.
        updateScheduleExecution(true,false, mIScheduleExec,  mOdiInstance, mCurrentLpInstId,  mCurrentLpRunId,
						  					 mCurrentSessionId,  mExeBeginDate,  mJobType,  mRepBeginDate, mScheduleId,
										  	 MaxRepetitionCount+alreadyExecRep
								               );
      // No wait follows the final repetition or a stop request.
      if( !mStopRequested
          && RepetitionInterval > 0
          && execCount + alreadyExecRep < MaxRepetitionCount + alreadyExecRep ) 
      {
        updateOdiInstanceAuthentication();

        // Interval submission has been reached (only activated if necessary)
        // Breaking the sleep between tasks into parts to react quickly if
        // the agent becomes requested to stop.
        try
        {

          // Wait for the current job to complete.
          ISnpsTask.JobStatus jobStatus = getStatus(mOdiInstance);
          // getStatus delegates to mCurrentTask, which is still set here. While the job is R, W or
          // Q, it polls every 30 seconds or every RepetitionInterval, whichever is shorter.
          while( mCurrentTask != null && (jobStatus.status.equalsIgnoreCase("R")
              || jobStatus.status.equalsIgnoreCase("W")
              || jobStatus.status.equalsIgnoreCase("Q")))
          {
            if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
            {
              AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
                        "Waiting for job {0} completion. Going to sleep for {1} seconds before checking back the status.",
                        new Object[] {
                          getTaskFactory().getID(),
                          String.valueOf(
                            Math.min(SLEEPING_TASK_REACTIVITY_TIME, 
                                             RepetitionInterval)/1000.0)
                          }
              );
            }
            Thread.sleep(Math.min(SLEEPING_TASK_REACTIVITY_TIME, 
                                  RepetitionInterval));
            jobStatus = mCurrentTask.getStatus(mOdiInstance);
          }

          // The interval is counted from the job's end time when it is known, else from now. With
          // a 90000 ms interval and a job that ended 20000 ms ago, the wait is 30000, 30000 and
          // 10000.
          long startSleepingTime = (jobStatus.endTime > 0) ? jobStatus.endTime : System.currentTimeMillis();
          while (
                !mStopRequested 
              && RepetitionInterval > (System.currentTimeMillis() - startSleepingTime)
              )
          {
            long timeAlreadySlept = (System.currentTimeMillis() - startSleepingTime);
            long timeRemainingToSleep = RepetitionInterval - timeAlreadySlept;
            Thread.sleep(Math.min(SLEEPING_TASK_REACTIVITY_TIME,  
                                  timeRemainingToSleep));
          }
          // Still inside the interval after the loop can only mean a stop request broke the sleep.
          if (RepetitionInterval > (System.currentTimeMillis() - startSleepingTime) && 
              AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
            AgentSchedulerLogger.LOGGER.log(
              OdiLevels.FINER, "{0} requested to stop while sleeping", getTaskFactory().getID());
          }
        }
        catch (InterruptedException ex)
        {
          // An interruption ends only the wait; the outer loop then checks the stop flag, count
          // and duration as usual.
          if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINE)) {
            AgentSchedulerLogger.LOGGER.log(OdiLevels.FINE, "Unexpected {0} thread interruption", 
                                                          getTaskFactory().getID());
            AgentSchedulerLogger.LOGGER.log(OdiLevels.FINE, 
                     LoggerUtils.getNonNullExceptionMessage(ex), ex);
          }
        }
      }

      // Cleared so that kill and getStatus see no subtask between repetitions.
      mCurrentTask = null;
      curTime = System.currentTimeMillis();
    }
  }


	/**
	 * Reads the stored counters and adds to them rather than using local counts, treating missing
	 * values as zero. The increments are applied in order. Ending a repetition raises the
	 * repetition count and resets failed attempts to zero; a retry adds one failed attempt.
	 * Example: stored 3 repetitions and 1 failure, with a limit of 7, becomes 4 and 0 after a
	 * repetition. The record is deleted once the repetition count reaches pMaxRepetitionCount. It
	 * is rewritten only when the count is positive, so a failure in the first repetition of a new
	 * record is not stored.
	 */
	private void updateScheduleExecution(boolean p_incr_execution, boolean p_incr_retry, DbInt pIScheduleExec, OdiInstance pOdiInstance,
											DbInt pCurrentLpInstId, DbInt pCurrentLpRunId, DbInt pCurrentSessionId, Timestamp pExeBeginDate,
																	  	 String pJobType, Timestamp pRepBeginDate, DbInt pScheduleId, int pMaxRepetitionCount) {
		SnpScheduleExec schExec = OdiRepeatableScheduleExecutionState.readScheduleExec(pIScheduleExec, pOdiInstance);
		DbInt lpCurrentRep = new DbInt(0L);
		DbInt lpCurrentFailedAttempt = new DbInt(0L);

		if((schExec != null) && (schExec.getCurrentRep() != null) )
			lpCurrentRep = new DbInt(schExec.getCurrentRep().getLongValue());
		if((schExec != null) && (schExec.getCurrentFailedAttempt() != null) )
			lpCurrentFailedAttempt = new DbInt(schExec.getCurrentFailedAttempt().getLongValue());
		if (p_incr_execution)
			{
				lpCurrentRep = new DbInt(lpCurrentRep.getLongValue() + 1);
				lpCurrentFailedAttempt = new DbInt(0);
			}
		if (p_incr_retry)
			lpCurrentFailedAttempt = new DbInt(lpCurrentFailedAttempt.getLongValue() + 1);
	    OdiRepeatableScheduleExecutionState schExecUpdState = new OdiRepeatableScheduleExecutionState(
	    																						lpCurrentFailedAttempt, pCurrentLpInstId, pCurrentLpRunId,
																									lpCurrentRep, pCurrentSessionId, pExeBeginDate,
																									pIScheduleExec, pJobType, pRepBeginDate, pScheduleId );
		if(lpCurrentRep.getValue() >= pMaxRepetitionCount)
			schExecUpdState.deleteExecutionState(pIScheduleExec, pOdiInstance);
		else
			if(lpCurrentRep.getValue() > 0)
			  {
					schExecUpdState.setCurrentFailedAttempt(lpCurrentFailedAttempt);
					schExecUpdState.setCurrentLpInstId(pCurrentLpInstId);
					schExecUpdState.setCurrentLpRunId(pCurrentLpRunId);
					schExecUpdState.setCurrentRep(lpCurrentRep);
					schExecUpdState.setCurrentSessionId(pCurrentSessionId);
		  			schExecUpdState.setExeBeginDate(pExeBeginDate);
		  			schExecUpdState.setIScheduleExec(pIScheduleExec);
		  			schExecUpdState.setJobType(pJobType);
		  			schExecUpdState.setRepBeginDate(pRepBeginDate);
		  			schExecUpdState.setScheduleId(pScheduleId);
			        schExecUpdState.updateExecutionState(pIScheduleExec, schExecUpdState, pOdiInstance);
			 }
		}

  /**
   * Request immediate async stop of the task.
   */
  @Override
  public void requestStop()
  {
    // Only sets the flag; a running subtask keeps going until the loops next check it, up to 30
    // seconds later.
    mStopRequested = true;
  }

  @Override
  public String getID()
  {
    // Two cyclical tasks share an ID when their factories do.
    return getTaskFactory().getID();
  }

  @Override
  public boolean equals(Object pObj)
  {
    if (this == pObj)
    {
      return true;
    }

    if (pObj instanceof SnpsCyclicalTask)
    {
      SnpsCyclicalTask other = (SnpsCyclicalTask) pObj;
      // Equal when the factory IDs and all five schedule limits match; plan agent, credentials and
      // exec id are not compared.
      return getID().equals(other.getID())
          && getMaxRepetitionCount() == other.getMaxRepetitionCount()
          && getMaxCycleDuration() == other.getMaxCycleDuration()
          && getMaxRetry() == other.getMaxRetry()
          && getRepetitionInterval() == other.getRepetitionInterval()
          && getTimeOut() == other.getTimeOut();
    }
    return false;
  }

  @Override
  public void kill()
  {
    // The stop flag is set first so that no new subtask or repetition starts. The subtask is read
    // into a local once, so the null check and the kill use the same reference even if startTask
    // clears the field meanwhile.
    requestStop();
    ISnpsTask currentTask = mCurrentTask;
    if (currentTask != null)
    {
      currentTask.kill();
    }
  }

  @Override
  public String toString()
  {
    return "SnpsCyclicalTask for " + getTaskFactory();
  }

  @Override
  public ISnpsTask.JobStatus getStatus()
  {
    // With no subtask running, for example between repetitions, this returns a default JobStatus.
    return mCurrentTask != null ? mCurrentTask.getStatus() : new ISnpsTask.JobStatus();
  }

  @Override
  public ISnpsTask.JobStatus getStatus(Object connectInstance)
  {
    return mCurrentTask != null
           ? mCurrentTask.getStatus(connectInstance)
           : new ISnpsTask.JobStatus();
  }
}
