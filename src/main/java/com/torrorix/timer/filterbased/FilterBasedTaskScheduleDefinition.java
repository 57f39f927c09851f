/*
 * Builds the dated task schedules of one job from a base schedule narrowed by filters.
 * computeTaskSchedules first adds an optional resume schedule from getResumeTaskSchedule, then
 * walks forward with getNextExecution, which asks the base for each next date and keeps it only
 * when every filter accepts it. The resume schedule is worked out once per instance and cached in
 * mResumeAlreadyComputed and mResumeSchedule. getPreviousExecution walks backward the same way to
 * find whether a cycle that started before the window is still running.
 */
package com.torrorix.timer.filterbased;

import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.ITaskFactory;
import com.torrorix.timer.ITaskScheduleDefinition;
import com.torrorix.timer.SnpsCyclicalTask;
import com.torrorix.timer.TaskSchedule;
import com.torrorix.timer.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.logging.OdiLevels;

public class FilterBasedTaskScheduleDefinition
	implements
		ITaskScheduleDefinition
	{


	
	private IBaseScheduleDefinition
		mScheduleBase;


	
	private List
		mFilterList;

	
	private ITaskFactory
		mTaskFactory;


	/**
	 * Set on the first call to getResumeTaskSchedule; from then on the cached mResumeSchedule,
	 * which may be null, is reused for every window.
	 */
	private boolean	mResumeAlreadyComputed;
	private TaskSchedule	mResumeSchedule;
	private String mLabel;

    
    public FilterBasedTaskScheduleDefinition(
            IBaseScheduleDefinition pBase, 
            Collection pFilters, ITaskFactory pTaskFactory)
        {
	
        super();
	    
	    mScheduleBase = pBase;
		// Copying into a new list keeps later addFilter calls from touching the caller's
		// collection.
		mFilterList = new ArrayList(pFilters);
		mTaskFactory = pTaskFactory;
		
		mLabel = "";
	}


	
	public void addFilter(IScheduleFilter pFilter)
	{
		mFilterList.add(pFilter);		
	}

	/**
	 * Equality covers the factory, the base and the filter list in order; the label and the cached
	 * resume schedule are ignored, and null gives false through instanceof.
	 */
	public boolean equals(Object pObject)
	{
		if (! (pObject instanceof FilterBasedTaskScheduleDefinition))
			return false;
		else
		{
			FilterBasedTaskScheduleDefinition	schedDef
			= (FilterBasedTaskScheduleDefinition) pObject;
			
			if (  mTaskFactory.equals(schedDef.mTaskFactory)
				&& mScheduleBase.equals(schedDef.mScheduleBase)
				&& mFilterList.equals(schedDef.mFilterList))
				return true;
			else
				return false;
		}
	}

	public String getID()
	{
		return mTaskFactory.getID(); 
	}


	public SortedSet computeTaskSchedules(Calendar pBeginDate, Calendar pEndDate)
	{
		SortedSet	taskScheduleSet = new TreeSet();
		
		TaskSchedule	resume = getResumeTaskSchedule(pBeginDate, pEndDate);
		
		if (resume != null)
			taskScheduleSet.add(resume);
			
		// Starting one millisecond before pBeginDate makes the first search begin before the
		// window instead of at it.
		Calendar	currentDate = (Calendar) pBeginDate.clone(); 
		currentDate.add(Calendar.MILLISECOND,-1);
		
				
		do
		{
			// Each accepted date becomes the next starting point, and every schedule gets its own
			// task from the factory; the loop ends when no date remains before pEndDate.
			Calendar execDate = getNextExecution(currentDate, pEndDate
												);
			if (execDate != null)
			{
				TaskSchedule schedule = new TaskSchedule(execDate, mTaskFactory.createTask());
				taskScheduleSet.add(schedule);
				currentDate = (Calendar) execDate.clone();
			}
			else
				currentDate = null;
		}
		while (currentDate != null);

	
		return taskScheduleSet;
	}


	protected Calendar getNextExecution(Calendar pBegin, Calendar pEnd
			)
	{
        Calendar ne = pBegin;
        boolean accept;
        do
        {
            ne = getScheduleBase().getNextExecution((Calendar) ne.clone());
            // A date equal to pEnd is rejected too, so only dates strictly before pEnd are
            // returned.
            if (ne == null || ne.after(pEnd) || ne.equals(pEnd))
                return null;
            accept = true;
            // The update part runs the filters in turn and the test stops at the first rejection,
            // so later filters are not consulted; with no filters accept stays true. Each filter
            // gets a clone, so it cannot move ne.
            for (Iterator i = getFilterList().iterator(); i.hasNext() && accept; accept = ((IScheduleFilter) i.next()).accept((Calendar) ne.clone()))
                ; 
        }
        while (! accept);
        return ne;
	}

	/**
	 * Only a cyclical task with an unbounded repetition count can yield a resume: when a filtered
	 * previous execution lies within the cycle duration before pBeginDate, the task is scheduled
	 * at pBeginDate with the time left in that cycle.
	 */
	protected TaskSchedule getResumeTaskSchedule(Calendar pBeginDate, Calendar pEndDate)
	{
		if (!mResumeAlreadyComputed)
		{
			mResumeAlreadyComputed = true;
			mResumeSchedule = null;
			ISnpsTask task = getTaskFactory().createTask();
			if (task instanceof SnpsCyclicalTask)
			{
				SnpsCyclicalTask cyclicalTask = (SnpsCyclicalTask) task;
				if (cyclicalTask.getMaxRepetitionCount() == Integer.MAX_VALUE)
				{
					// no resume when the previous executions may be unbounded and the cycle has no duration limit
					if (getScheduleBase().mayReturnInfinitePreviousExecutionCount() 
						&& cyclicalTask.getMaxCycleDuration() == Long.MAX_VALUE)
						return null;
							 					
	
					Calendar oldestAcceptableDate = null;
					if (cyclicalTask.getMaxCycleDuration() != Long.MAX_VALUE)
						oldestAcceptableDate = TimeUtils.getCalendarAddingMilliseconds(pBeginDate,-cyclicalTask.getMaxCycleDuration());
					
					Calendar previousExecDate = getPreviousExecution(pBeginDate, oldestAcceptableDate);
				
					if (previousExecDate != null)
					{
						Calendar resumeDate = (Calendar)pBeginDate.clone(); 
						if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
						    AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "{0} resume TaskSchedule created @ {1}", new Object[]{getID(), TimeUtils.getDefaultString(resumeDate)});
						
						
									
						if (cyclicalTask.getMaxCycleDuration() != Long.MAX_VALUE)
						{
							Calendar expectedCycleEndDate = TimeUtils.getCalendarAddingMilliseconds(
														previousExecDate, cyclicalTask.getMaxCycleDuration());
							// Example: duration 3600000 ms, previous execution 10:00, pBeginDate
							// 10:20; the expected end is 11:00, so the duration becomes 2400000
							// ms.
							cyclicalTask.setMaxCycleDuration(expectedCycleEndDate.getTime().getTime() - resumeDate.getTime().getTime()); 
						
							if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
							    AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "{0} resume TaskSchedule Cycle Duration reduced to {1} seconds", new Object[]{getID(), String.valueOf(cyclicalTask.getMaxCycleDuration() / 1000.0f
						) });
						}
						
						mResumeSchedule = new TaskSchedule(resumeDate, cyclicalTask);
		 			}
					
				}
			}
		}
		
        // The cached schedule is returned only while its date lies in [pBeginDate, pEndDate), so a
        // later window starting after it gets null.
        if (mResumeSchedule == null)
            return null;
        else if (mResumeSchedule.getScheduledDate().before(pEndDate)
			    && (   mResumeSchedule.getScheduledDate().after(pBeginDate)
				    || mResumeSchedule.getScheduledDate().equals(pBeginDate)) )
			return mResumeSchedule;
		else
			return null;
	}

	
    private Calendar getPreviousExecution(Calendar pStartingDate, Calendar pOldestAcceptableDate)
	{
		Calendar le = (Calendar) pStartingDate.clone();
		boolean accept;
		do
		{
			le = getScheduleBase().getPreviousExecution(le);
			// A date older than the oldest acceptable one ends the search with null; with no limit
			// the walk goes back until the base returns null.
			if (le == null || (pOldestAcceptableDate != null && pOldestAcceptableDate.after(le)))
			{
				le = null;
				break;
			}
			accept = true;
				for (Iterator i = getFilterList().iterator();
					 i.hasNext() && accept;
					 accept = ((IScheduleFilter) i.next()).accept(le))
					;
		}
		while (!accept);
		
		return le;
	}


	protected List getFilterList()
	{
		return mFilterList;
	}



	public IBaseScheduleDefinition getScheduleBase()
	{
		return mScheduleBase;
	}



	protected ITaskFactory getTaskFactory()
	{
		return mTaskFactory;
	}

	
	
	public String getLabel()
	{
		return mLabel;
	}
	
	public void setLabel(String pLabel)
	{
		mLabel = pLabel;
	}
}
