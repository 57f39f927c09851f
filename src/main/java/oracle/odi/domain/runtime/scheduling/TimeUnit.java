/*
 * Lists three time units: second, minute and hour.
 */
package oracle.odi.domain.runtime.scheduling;

public enum TimeUnit
{
	SECOND, MINUTE, HOUR
}
