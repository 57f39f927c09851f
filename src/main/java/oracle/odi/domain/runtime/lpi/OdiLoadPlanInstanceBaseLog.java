/*
 * Timing, status and outcome getters shared by load plan instance log entries, such as exception
 * variable logs.
 */
package oracle.odi.domain.runtime.lpi;

import java.util.Date;

public interface OdiLoadPlanInstanceBaseLog {
	Date getStartTime();

	Date getEndTime();

	Number getDuration();

	OdiLoadPlanInstanceRun.Status getStatus();

	String getErrorMessage();

	String getReturnCode();
}
