package oracle.odi.runtime.agent.scheduler.timer;

import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.ITaskFactory;
import com.torrorix.timer.ITaskScheduleDefinition;
import com.torrorix.timer.TaskSchedule;
import com.torrorix.timer.TimeUtils;
import com.torrorix.timer.filterbased.IBaseScheduleDefinition;
import com.torrorix.timer.filterbased.IScheduleFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.logging.OdiLevels;

// class FilterBasedTaskScheduleDefinition
public class FilterBasedTaskScheduleDefinition implements ITaskScheduleDefinition
{
  
  /**
   * Constructor
   * @param pBase the base definition of what should be accepted
   * @param pFilters the list of filter to apply on base calculation.
   * @param pTaskFactory Factory responsible for creating an ISnpsTask when needed
   */
  public FilterBasedTaskScheduleDefinition(IBaseScheduleDefinition pBase, Collection pFilters, ITaskFactory pTaskFactory)
  {
    // class constructor
    mScheduleBase = pBase;
    // The filters are copied into a new list, so addFilter never touches the caller's collection.
    // Their iteration order is kept, and that order is both the order filters are applied in and
    // part of equals. A null collection fails here.
    mFilterList = new ArrayList(pFilters);
    // The factory supplies getID and a fresh task for every computed schedule, so each
    // TaskSchedule owns its own task instance.
    mTaskFactory = pTaskFactory;
    // The label starts empty rather than null. It is descriptive only and plays no part in equals
    // or scheduling.
    mLabel = "";
    
  } // class constructor
  
  /**
   * Adds the filter to the end of the current list of filter
   * @param pFilter Schedule Filter to add to this object
   */
  public void addFilter(IScheduleFilter pFilter)
  {
    // method addFilter
    mFilterList.add(pFilter);

  } // method addFilter
  
  /**
   * Compare two FilterBasedTaskScheduleDefinition in order to know if two
   * object represent the same schedule or not
   * @param pObject the object to compare with "this"
   * @return true if as schedule they are the same false otherwise
   */
  public boolean equals(Object pObject)
  {
    // method equals
    // it is not true to compare two different objects
    if (pObject instanceof FilterBasedTaskScheduleDefinition)
    {
      // we compare it to this
      FilterBasedTaskScheduleDefinition schedDef = (FilterBasedTaskScheduleDefinition) pObject;
      // we first compare the task factory (note that the IDs are not sufficient since
      // we can have many different factories with the same ID...)
      return (mTaskFactory.equals(schedDef.mTaskFactory) 
          // we now compare both base definition
          && mScheduleBase.equals(schedDef.mScheduleBase) 
          // then we compare the filter
          && mFilterList.equals(schedDef.mFilterList));
    }
    else
    {
      // Anything that is not this class or a subclass is unequal, and that includes null. For
      // matching types, equality needs an equal factory, an equal base and an equal filter list in
      // the same order. The label and the cached resume state are not compared.
      return false;
    }

  } // method equals
  
  /**
   * Returns the identifier of this task
   * @return String
   */
  public String getID()
  {
    // method getID
    return mTaskFactory.getID();

  } // method getID

  /**
   * Computes the list of times this ITaskSchedule will be executed between pBeginDate and pEndDate.
   * NOTE: If a task has been created, it has the external responsibility to take into account 
   * that MaxRepetitionCount has not been reached when the execution happen.
   * @param pBeginDate see above
   * @param pEndDate see above
   * @return SortedSet containing TaskSchedule objects (exactly one per execution).
   */
  public SortedSet computeTaskSchedules(Calendar pBeginDate, Calendar pEndDate)
  {
    // method computeTaskSchedules
    SortedSet taskScheduleSet = new TreeSet();
    // we first compute the resume schedule in the interval (if there is one)
    TaskSchedule resume = getResumeTaskSchedule(pBeginDate, pEndDate);
    // if there is a resume to add
    if (resume != null)
    {
      // we add the resume
      taskScheduleSet.add(resume);
    } // if there is a resume to add
    // we use a reference date to calculate the schedules
    Calendar currentDate = (Calendar) pBeginDate.clone();
    // we set the pBeginDate to the valid range
    currentDate.add(Calendar.MILLISECOND, -1);
    // we start the enumeation of available executions
    do
    {
      // we get the next execution date
      Calendar execDate = getNextExecution(currentDate, pEndDate);
      // check if there is another execution
      if (execDate != null)
      {
        // there is another execution so we create the object
        TaskSchedule schedule = new TaskSchedule(execDate, mTaskFactory.createTask());
        // we add this schedule to the set of schedules to return
        taskScheduleSet.add(schedule);
        // we change the reference date
        currentDate = (Calendar) execDate.clone();
        
      } // there is another execution
      else
      {
        // there are no more executions so we null the currentDate
        currentDate = null;
        
      } // there are no more executions
        // so as soon as the currentDate is null, we must stop the loop
    } while (currentDate != null);
    // we return the SortedSet containing all TaskSchedules
    return taskScheduleSet;

  } // method computeTaskSchedules
  
  /**
   * Looks for the next acceptable date between pBegin (exclusive) and pEnd (exclusive)
   * @param pBegin The lower bound for next execution date.
   * @param pEnd The higher bound for next execution date.
   * @return The first acceptable next occurence of this scheduler or null if there is none.
   */
  protected Calendar getNextExecution(Calendar pBegin, Calendar pEnd)
  {
    // method getNextExecution
    // we first set the ne to the initial one
    Calendar ne = pBegin;
    // this is the top level loop that will stop when there is no more next executions
    do
    {
      // we look for the next spot in the base schedule
      ne = getScheduleBase().getNextExecution((Calendar) ne.clone());
      // if there is no more next execution or if the next execution is after the end
      if ((ne == null) || ne.after(pEnd) || ne.equals(pEnd))
      {
        // there are no more executions we return null
        return null;
        
      } // if there is no more next execution
        // there is a ne and this ne is not after the end date
      else
      {
        // this is the inner loop calling filter, we assume the date is accepted
        boolean accept = true;
        // we enumerate each of the filters
        Iterator i = getFilterList().iterator();
        // Filters are asked in list order, and the loop stops at the first one that rejects the
        // date. Each filter gets a clone, so a filter that changes its argument cannot shift ne or
        // the date that is returned. The outer loop always ends: either the base schedule runs
        // out, or ne reaches pEnd, which is excluded.
        while (i.hasNext() && accept)
        {
          // we get the filter
          IScheduleFilter filter = (IScheduleFilter) i.next();
          // we ask this filter if this next execution is accepted
          accept = filter.accept((Calendar) ne.clone());
          
        } // we enumerate each of the filters
        // if the date passed accept
        if (accept)
        {
          // we return the next execution
          return ne;
        }
        // it didn't accept so for now we reject this execution
        
      } // there is a ne and this ne is not after the end date
        // so we loop into for the next executions spot
    } while (true);

  } // method getNextExecution
  
  /**
   * Compute if we were to resume the interval pBeginDate -> pEndDate, is there
   * an execution still missing that should be resumed to cover the full task duration
   * @param pBeginDate see above
   * @param pEndDate see above
   * @return The taskSchedule that should be added to cover the full duration of the task or null if none should be created
   */
  protected TaskSchedule getResumeTaskSchedule(Calendar pBeginDate, Calendar pEndDate)
  {
    // method getResumeTaskSchedule
    // we do the resume calculation only the first time the function is called
    if (!mResumeAlreadyComputed)
    {
      // we flag that we already calculated to avoid calculating twice
      mResumeAlreadyComputed = true;
      // we reset the resume schedule to null in case it was already set
      mResumeSchedule = null;
      // first we create the cyclical task
      ISnpsTask task = getTaskFactory().createTask();
      // we test the type of task we created
      if (task instanceof SnpsCyclicalTask)
      {
        // this task was a cyclical task
        SnpsCyclicalTask cyclicalTask = (SnpsCyclicalTask) task;
        // we check if according to the base definition we should look for a previous execution
        // or if it will be too time consuming
        if (cyclicalTask.getMaxRepetitionCount() == Integer.MAX_VALUE
            // the task has no max number of repetition
            && (!(getScheduleBase().mayReturnInfinitePreviousExecutionCount())
                // the filter do not return an infinite number of previous occurence
                || (cyclicalTask.getMaxCycleDuration() != Long.MAX_VALUE) // the task has a max cycle duration
            ))
        {
          // the task cycle duration is at most the max cycle duration specified by the scheduling
          // so in any case it will be limited.
          Calendar oldestAcceptableDate = null;
          
          // we check if there is a max cycle duration
          if (cyclicalTask.getMaxCycleDuration() != Long.MAX_VALUE)
          {
            // there is a max cycle duration so we use it to limit the search
            oldestAcceptableDate = TimeUtils.getCalendarAddingMilliseconds(pBeginDate, - cyclicalTask
                .getMaxCycleDuration());
            
          } // there is a max cycle duration
          // we calculate the previous execution
          Calendar previousExecDate = getPreviousExecution(pBeginDate, oldestAcceptableDate);
          // if there is a previous execution before the current date
          if (previousExecDate != null)
          {
            // we calculate the resume date
            Calendar resumeDate = (Calendar) pBeginDate.clone();
            
            // The resume runs at the begin date of the first computed interval, not at the
            // previous execution date. The previous execution only proves that a cycle was still
            // in progress when the interval started.
            if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
            {
                  // The guard avoids building the argument array and formatting the date when
                  // FINER logging is off.
                  AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "{0} resume TaskSchedule created @ {1}",
                          new Object[] { getID(), TimeUtils.getDefaultString(resumeDate) });
            }
            
            // we reduce the max cycle duration to account for the lost time
            // there is a cycle duration
            if (cyclicalTask.getMaxCycleDuration() != Long.MAX_VALUE)
            {
              // we calculate the end time calculated from the original cycle
              Calendar expectedCycleEndDate = TimeUtils.getCalendarAddingMilliseconds(previousExecDate, cyclicalTask
                  .getMaxCycleDuration());
              // we set the MaxCycleDuration to account for this
              cyclicalTask.setMaxCycleDuration(expectedCycleEndDate.getTime().getTime()
                  - resumeDate.getTime().getTime());
              
              // Example: the previous execution was at 10:00 with a max cycle duration of
              // 7,200,000 ms (2 h), and the resume date is 11:30. The expected cycle end is 12:00,
              // so the duration becomes 1,800,000 ms, logged as 1800.0 seconds. This keeps the
              // resumed run from extending past the end of the original cycle. The task was
              // created once for the resume and is mutated here, so the reduced duration only
              // affects the cached resume schedule.
              if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
              {
                  AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
                          "{0} resume TaskSchedule Cycle Duration reduced to {1} seconds",
                          new Object[] { getID(), String.valueOf(cyclicalTask.getMaxCycleDuration() / 1000.0F) });
              }

            } // there is a cycle duration
              // we now recreate the schedule with the right amount of cycle duration
            mResumeSchedule = new TaskSchedule(resumeDate, cyclicalTask);
            
          } // if there is a previous execution before the current date
            // there is no previous execution we return null
            
        } // we check if according to the base definition we should look for a previous execution
            // or if it will be too time consuming
            
      } // this task was a cyclical task
        // it was not a cyclical task so we return null
    } // we do the resume calculation only the first time the function is called
    
    // The resume is computed only on the first call and cached, so it is always anchored on the
    // pBeginDate of that first call. Later calls only re-check the cached schedule against their
    // own interval: it is returned when its date is at or after pBeginDate and strictly before
    // pEndDate, otherwise null. An interval that does not contain the first begin date therefore
    // never gets a resume.
    if (mResumeSchedule == null)
    {
      // there is no resume schedule so we return null
      return null;
    }
    else
    {
      // we check if it is before the end and after the begin
      if (mResumeSchedule.getScheduledDate().before(pEndDate)
          && (mResumeSchedule.getScheduledDate().after(pBeginDate) || mResumeSchedule.getScheduledDate().equals(
              pBeginDate)))
      {
        // there is a resume schedule and it is not before the begin date
        // so we return it
        return mResumeSchedule;
      }
      else
      {
        // the resume is out of range so we return null
        return null;
        
      } // the resume is out of range so we return null
      
    } // there is a resume schedule so we test if it is in the interval
    
  } // method getResumeTaskSchedule
  
  /**
   * Finds the previous execution of the schedule starting at pStartingDate 
   * and not older than pOldestAcceptableDate
   * @param pStartingDate The reference date to find the previous execution
   * @param pOldestAcceptableDate The date beyond which the previous execution date is not valid
   * @return the previous execution date or null if there is none
   */
  private Calendar getPreviousExecution(Calendar pStartingDate, Calendar pOldestAcceptableDate)
  {
    // method getPreviousExecution
    // we start the research at pStartingDate
    Calendar le = (Calendar) pStartingDate.clone();
    // this is the top level loop that will stop when there is no more previous executions
    do
    {
      // We look for the previous possible value for a execution according to *base schedule*
      le = getScheduleBase().getPreviousExecution(le);
      // If there is no more previous execution according to the *base schedule*
      if (le == null)
      {
        // We return null to signify that there is no more previous execution
        return null;
        
      } // If there is no more previous execution according to the *base schedule*
      else
      {
        // If we pass under the lower bound defined to find the previous execution
        // then we return null signifying that there is no more previous execution to be found
        if ((pOldestAcceptableDate != null) && (pOldestAcceptableDate.after(le)))
        {
          // We have passed under the acceptable lower bound signifying that there
          // is no more previous execution to be found
          return null;
          
        } // we have passed under the acceptable lower bound signifying that there
          // is no more previous execution to be found
        // we have yet to go through the filters to apply on this potential date
        // we assume the date is accepted and test to see if a filter disagree
        boolean accept = true;
        // we enumerate each of the filters
        Iterator i = getFilterList().iterator();
        // Unlike getNextExecution, the filter receives le itself rather than a clone. Any change a
        // filter makes to it carries into the returned date and into the next base lookup. The
        // search is bounded only by pOldestAcceptableDate, or by the base schedule returning null.
        while (i.hasNext() && accept)
        {
          // we get the filter
          IScheduleFilter filter = (IScheduleFilter) i.next();
          // we ask this filter if this previous execution is accepted
          accept = filter.accept(le);
          
        } // we enumerate each of the filters
        // if the date passed accept
        if (accept)
        {
          // We return the accepted date
          return le;
        }
        // the date did not pass the filter, it is rejected so we continue looking
        
      } // there is still a previous execution according to the *base schedule*
        // we will loop back to find the next possible value for the next previous
        // execution
    } while (true);

  } // method getPreviousExecution
  
  /**
   * Getter for the FilterList Property
   * @return List
   */
  protected List getFilterList()
  {
    // method getFilterList
    return mFilterList;

  } // method getFilterList
  
  /**
   * Getter for the ScheduleBase Property
   * @return IBaseScheduleDefinition
   */
  public IBaseScheduleDefinition getScheduleBase()
  {
    // method getScheduleBase
    return mScheduleBase;

  } // method getScheduleBase

  /**
   * Getter for the TaskFactory Property
   * @return ITaskFactory
   */
  protected ITaskFactory getTaskFactory()
  {
    // method getTaskFactory
    return mTaskFactory;

  } // method getTaskFactory

  /**
   * Returns the Label.
   * @return String
   */
  public String getLabel()
  {
    return mLabel;
  }

  /**
   * Sets the Label.
   * @param pLabel The label to set
   */
  public void setLabel(String pLabel)
  {
    // Changing the label does not affect equality or any computed schedule.
    mLabel = pLabel;

  }

  /** The definition of the basic elements of this schedule definition */
  private IBaseScheduleDefinition mScheduleBase;

  /** the ordered list of filters */
  private List mFilterList;

  /** the task to create */
  private ITaskFactory mTaskFactory;

  /** The transient resume task schedule */
  private TaskSchedule mResumeSchedule;

  /** Flag telling if we calculated already the resume or not */
  private boolean mResumeAlreadyComputed;
  
  /**
   * Some description for this object
   */
  private String mLabel;

} // class FilterBasedTaskScheduleDefinition
