/*
 * Lists the activation states that a schedule status can take.
 */
package oracle.odi.domain.runtime.scheduling;

public enum ScheduleStatus
{
	INACTIVE, ACTIVE, ACTIVE_FOR_PERIOD
}
