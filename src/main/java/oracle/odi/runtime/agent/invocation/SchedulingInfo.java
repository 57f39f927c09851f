package oracle.odi.runtime.agent.invocation;

import com.torrorix.dwg.dbobj.SnpPlanAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The Class SchedulingInfo.
 */
public class SchedulingInfo {

	/** The Constant EMPTY_SCHEDULING. */
	public static final SchedulingInfo EMPTY_SCHEDULING = new SchedulingInfo(
			new Schedule[] {});
	
	/**
	 * The job type constants reuse the SnpPlanAgent values, so Schedule.jobType compares directly
	 * against them.
	 */
	public static final String JOB_TYPE_SCENARIO = 	SnpPlanAgent.SCENARIO_JOB;
	public static final String JOB_TYPE_LOADPLAN = 	SnpPlanAgent.LOAD_PLAN_JOB;

	/**
	 * The Class Schedule.
	 */
	public static class Schedule {

		/** The work repository.	 */
		private String workRep;

		/**
		 * The Constructor.
		 */
		Schedule() {
		}

		/**
		 * Gets the work repository.
		 * @return the work repository.
		 */
		public String getWorkRep() {
			return workRep;
		}
		/**
		 * Sets the work repository.
		 * @param workRep  - the work repository.
		 */
		public void setWorkRep(String workRep) {
			this.workRep = workRep;
		}

		/** The context. */
		private String context;

		/**
		 * Gets the context.
		 * @return the context.
		 */
		public String getContext() {
			return context;
		}

		/**
		 * Sets the context.
		 * @param pContext - the context.
		 */
		public void setContext(String pContext) {
			this.context = pContext;
		}

		/** The end min date. */
		private long endMinDate;

		/**
		 * Gets the end min date.
		 * @return the end min date.
		 */
		public long getEndMinDate() {
			return endMinDate;
		}

		/**
		 * Sets the end min date.
		 * @param pEndMinDate - the end min date.
		 */
		public void setEndMinDate(long pEndMinDate) {
			this.endMinDate = pEndMinDate;
		}

		/** The end avg date. */
		private long endAvgDate;

		/**
		 * Gets the end avg date.
		 * @return the end avg date.
		 */
		public long getEndAvgDate() {
			return endAvgDate;
		}

		/**
		 * Sets the end avg date.
		 * @param pEndAvgDate - the end avg date.
		 */
		public void setEndAvgDate(long pEndAvgDate) {
			this.endAvgDate = pEndAvgDate;
		}

		/** The loop max duration. */
		private long maxLoopDuration;

		/**
		 * Gets the max loop duration.
		 * @return the max loop duration.
		 */
		public long getMaxLoopDuration() {
			return maxLoopDuration;
		}

		/**
		 * Sets the max loop duration.
		 * @param pMaxLoopDuration - the max loop duration.
		 */
		public void setMaxLoopDuration(long pMaxLoopDuration) {
			this.maxLoopDuration = pMaxLoopDuration;
		}

		/** The loop count. */
		private int loopCount;

		/**
		 * Gets the loop count.
		 * @return the loop count.
		 */
		public int getLoopCount() {
			return loopCount;
		}

		/**
		 * Sets the loop count.
		 * @param pLoopCount - the loop count.
		 */
		public void setLoopCount(int pLoopCount) {
			this.loopCount = pLoopCount;
		}

		/** The loop delay. */
		private long loopDelay;

		/**
		 * Gets the loop delay.
		 * @return the loop delay.
		 */
		public long getLoopDelay() {
			return loopDelay;
		}

		/**
		 * Sets the loop delay.
		 * @param pLoopDelay - the loop delay.
		 */
		public void setLoopDelay(long pLoopDelay) {
			this.loopDelay = pLoopDelay;
		}

		/** The start date. */
		private long beginDate;

		/**
		 * Gets the begin date.
		 * @return the begin date.
		 */
		public long getBeginDate() {
			return beginDate;
		}

		/**
		 * Sets the begin date.
		 * @param pBeginDate - the begin date.
		 */
		public void setBeginDate(long pBeginDate) {
			this.beginDate = pBeginDate;
		}

		/** The end max date. */
		private long endMaxDate;

		/**
		 * Gets the end max date.
		 * @return the end max date.
		 */
		public long getEndMaxDate() {
			return endMaxDate;
		}

		/**
		 * Sets the end max date.
		 * @param pEndMaxDate - the end max date.
		 */
		public void setEndMaxDate(long pEndMaxDate) {
			this.endMaxDate = pEndMaxDate;
		}

		/** The username. */
		private String username;

		/**
		 * Gets the username.
		 * @return the username.
		 */
		public String getUsername() {
			return username;
		}

		/**
		 * Sets the username.
		 * @param pUsername - the username.
		 */
		public void setUsername(String pUsername) {
			this.username = pUsername;
		}

		/** The version. */
		private String version;

		/**
		 * Gets the version.
		 * @return the version.
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * Sets the version.
		 * @param pVersion - the version.
		 */
		public void setVersion(String pVersion) {
			this.version = pVersion;
		}
		
		/** The name. */
		private String name;
		
		/**
		 * Gets the name.
		 * @return the name.
		 */
		public String getName() {
			return name;
		}
		/**
		 * Sets the name.
		 * @param pName - the name.
		 */
		public void setName(String pName) {
			this.name = pName;
		}
		
		/** The jobtype. */
		private String jobType;
		
		/**
		 * Gets the jobtype.
		 * @return the jobtype.
		 */
		public String getJobType() {
			return jobType;
		}
		/**
		 * Sets the jobtype.
		 * @param pJobType - the jobtype.
		 */
		public void setJobType(String pJobType) {
			jobType = pJobType;
		}
	}

	/** The schedules. */
	private Collection<Schedule> mSchedules;

	/**
	 * The Constructor. 
	 * @param pSchedules the schedules
	 */
	SchedulingInfo(Schedule[] pSchedules) {
		// The array is copied into a new list, so later changes to the caller's array do not
		// affect this object.
		mSchedules = new ArrayList<Schedule>(Arrays.asList(pSchedules));
	}
	
	/**
	 * Gets the schedules.
	 * 
	 * @return the schedules as an unmodifyable collection.
	 */
	public Collection<Schedule> getSchedules() {

		// The view is read-only, but the Schedule objects inside it can still be changed through
		// their setters.
		return Collections.unmodifiableCollection(mSchedules);
	}

	/**
	 * Gets the list of scenario to schedule
	 *
	 * @return the scenario.
	 */
	public List<Scenario> getScenario() {
		// equals is not overridden, so this test is true only for the shared EMPTY_SCHEDULING
		// instance itself; an object built separately with no schedules falls through to the loop
		// and also gives an empty list.
		if (this.equals(SchedulingInfo.EMPTY_SCHEDULING))
			return new ArrayList<Scenario>();
		List<Scenario> res = new ArrayList<Scenario>();
		for (Schedule schedule : getSchedules()) {
			// Each Schedule is copied field by field into a new Scenario, so changing a returned
			// Scenario leaves the Schedule unchanged.
			Scenario sc = new Scenario();
			sc.setBeginDate(schedule.getBeginDate());
			sc.setContext(schedule.getContext());
			sc.setEndAvgDate(schedule.getEndAvgDate());
			sc.setEndMaxDate(schedule.getEndMaxDate());
			sc.setEndMinDate(schedule.getEndMinDate());
			sc.setLoopCount(schedule.getLoopCount());
			sc.setLoopDelay(schedule.getLoopDelay());
			sc.setMaxLoopDuration(schedule.getMaxLoopDuration());
			sc.setName(schedule.getName());
			// The schedule's username becomes the scenario's user field.
			sc.setUser(schedule.getUsername());
			sc.setVersion(schedule.getVersion());
			// The schedule's workRep becomes the scenario's workRepository field.
			sc.setWorkRepository(schedule.getWorkRep());
			// Any field added to both classes must also be copied here, or it is silently dropped.
			sc.setJobType(schedule.getJobType());
			res.add(sc);
		}
		return res;
	}
	
	/**
	 * The Class Scenario.
	 */
	public static class Scenario {

		/** The name. */
		private String name;

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the name.
		 * 
		 * @param name
		 *            the new name
		 */
		public void setName(String name) {
			this.name = name;
		}

		/** The version. */
		private String version;

		/**
		 * Gets the version.
		 * 
		 * @return the version
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * Sets the version.
		 * 
		 * @param version
		 *            the new version
		 */
		public void setVersion(String version) {
			this.version = version;
		}

		/** The context. */
		private String context;

		/**
		 * Gets the context.
		 * 
		 * @return the context
		 */
		public String getContext() {
			return context;
		}

		/**
		 * Sets the context.
		 * 
		 * @param context
		 *            the new context
		 */
		public void setContext(String context) {
			this.context = context;
		}

		/** The user. */
		private String user;

		/**
		 * Gets the user.
		 * 
		 * @return the user
		 */
		public String getUser() {
			return user;
		}

		/**
		 * Sets the user.
		 * 
		 * @param user
		 *            the new user
		 */
		public void setUser(String user) {
			this.user = user;
		}

		/** The begin date. */
		private long beginDate;

		/**
		 * Gets the begin date.
		 * 
		 * @return the begin date
		 */
		public long getBeginDate() {
			return beginDate;
		}

		/**
		 * Sets the begin date.
		 * 
		 * @param beginDate
		 *            the new begin date
		 */
		public void setBeginDate(long beginDate) {
			this.beginDate = beginDate;
		}

		/** The end max date. */
		private long endMaxDate;

		/**
		 * Gets the end max date.
		 * 
		 * @return the end max date
		 */
		public long getEndMaxDate() {
			return endMaxDate;
		}

		/**
		 * Sets the end max date.
		 * 
		 * @param endMaxDate
		 *            the new end max date
		 */
		public void setEndMaxDate(long endMaxDate) {
			this.endMaxDate = endMaxDate;
		}

		/** The end min date. */
		private long endMinDate;

		/**
		 * Gets the end min date.
		 * 
		 * @return the end min date
		 */
		public long getEndMinDate() {
			return endMinDate;
		}

		/**
		 * Sets the end min date.
		 * 
		 * @param endMinDate
		 *            the new end min date
		 */
		public void setEndMinDate(long endMinDate) {
			this.endMinDate = endMinDate;
		}

		/** The end avg date. */
		private long endAvgDate;

		/**
		 * Gets the end avg date.
		 * 
		 * @return the end avg date
		 */
		public long getEndAvgDate() {
			return endAvgDate;
		}

		/**
		 * Sets the end avg date.
		 * 
		 * @param endAvgDate
		 *            the new end avg date
		 */
		public void setEndAvgDate(long endAvgDate) {
			this.endAvgDate = endAvgDate;
		}

		/** The loop count. */
		private int loopCount;

		/**
		 * Gets the loop count.
		 * 
		 * @return the loop count
		 */
		public int getLoopCount() {
			return loopCount;
		}

		/**
		 * Sets the loop count.
		 * 
		 * @param loopCount
		 *            the new loop count
		 */
		public void setLoopCount(int loopCount) {
			this.loopCount = loopCount;
		}

		/** The loop delay. */
		private long loopDelay;

		/**
		 * Gets the loop delay.
		 * 
		 * @return the loop delay
		 */
		public long getLoopDelay() {
			return loopDelay;
		}

		/**
		 * Sets the loop delay.
		 * 
		 * @param loopDelay
		 *            the new loop delay
		 */
		public void setLoopDelay(long loopDelay) {
			this.loopDelay = loopDelay;
		}

		/** The max loop duration. */
		private long maxLoopDuration;

		/**
		 * Gets the max loop duration.
		 * 
		 * @return the max loop duration
		 */
		public long getMaxLoopDuration() {
			return maxLoopDuration;
		}

		/**
		 * Sets the max loop duration.
		 * 
		 * @param maxLoopDuration
		 *            the new max loop duration
		 */
		public void setMaxLoopDuration(long maxLoopDuration) {
			this.maxLoopDuration = maxLoopDuration;
		}

		/** The work repository. */
		private String workRepository;

		/**
		 * Gets the work repository.
		 * 
		 * @return the work repository
		 */
		public String getWorkRepository() {
			return workRepository;
		}

		/**
		 * Sets the work repository.
		 * 
		 * @param workRepository
		 *            the new work repository
		 */
		public void setWorkRepository(String workRepository) {
			this.workRepository = workRepository;
		}
		
		/** The jobType. */
		private String jobType;
		
		/**
		 * Gets the jobtype.
		 * 
		 * @return the jobtype
		 */
		public String getJobType() {
			return jobType;
		}

		/**
		 * Sets the jobtype.
		 * 
		 * @param pJobType
		 *            the new jobtype
		 */
		public void setJobType(String pJobType) {
			jobType = pJobType;
		}
	}
}
