package oracle.odi.domain.runtime.scheduling;

import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.TimeOfDay;
import oracle.odi.domain.support.PersistableValue;

/**
 * A range of the day, from a start time to an end time.
 */
public final class TimeRange extends PersistableValue
{
	private TimeOfDay startTime;
	private TimeOfDay endTime;

	private TimeRange()
	{
	}

	public TimeRange(final TimeOfDay pStartTime, final TimeOfDay pEndTime)
	{
		// Either end may be null, and no order is checked, so the end may come before the start.
		this.startTime = pStartTime;
		this.endTime = pEndTime;
	}

	public TimeOfDay getStartTime()
	{
		return startTime;
	}

	public TimeOfDay getEndTime()
	{
		return endTime;
	}
}
