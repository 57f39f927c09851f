package oracle.odi.runtime.agent.mbeans;

import java.util.Date;
import java.util.List;

/**
 * Provide access interface of core Agent runtime Metrics.
 *
 */
public interface IAgentMetrics {

	/**
	 * Get the number of running sessions
	 *
	 * @return number of running sessions
	 */
	public int getRunningSessionCount();

	/**
	 * Get the number of succeeded sessions
	 *
	 * @return number of succeeded sessions
	 */
	public int getSucceededSessionCount();

	/**
	 * Get the number of warning sessions
	 *
	 * @return number of warning sessions
	 */
	public int getWarningSessionCount();

	/**
	 * Get the number of failed sessions
	 *
	 * @return number of failed sessions
	 */
	public int getFailedSessionCount();


	/**
	 * Get average session preparation duration as a user-friendly String
	 *
	 * @return preparation duration as a String
	 */
	public String getAverageSessionPreparationDuration();

	/**
	 * Get average session execution duration as a user-friendly String
	 *
	 * @return execution duration as a String
	 */
	public String getAverageSessionExecutionDuration();

	/**
	 * Get average session preparation duration as number of ms as a number
	 *
	 * @return duration in ms
	 */
	public long getAverageSessionPreparationDurationInMilliseconds();

	/**
	 * Get average session execution duration as number of ms as a number
	 *
	 * @return duration in ms
	 */
	public long getAverageSessionExecutionDurationInMilliseconds();


	/**
	 * Retrieve the start time of the metrics in ms
	 *
	 * @return time in ms
	 */
	public long getMetricsStartTime();

	/**
	 *
	 * Retrieve the date when metrics got first computed
	 *
	 * @return the metrics start date
	 */
	public Date getMetricsStartDate();

	/**
	 * Reset the metrics
	 */
	public void resetMetrics();

	/**
	 * Triggers a thread dump of all threads
	 * @return a formatted string representation of the thread dump
	 */
	public String logThreadDump();

	/**
	 * Returns details of current running sessions.
	 * If supplied, 'sessionName' is used to filter sessions:
	 * if supplied a session is returned only if it matches sessionName.
	 *
	 * @param sessionName the session name filter. <code> null </code> if a
	 * filter is not specified
	 * @return a list of session ids
	 */
	public List<Long> logRunningSession(String sessionName);

}
