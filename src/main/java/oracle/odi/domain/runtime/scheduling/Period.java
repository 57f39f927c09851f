package oracle.odi.domain.runtime.scheduling;

import oracle.odi.domain.support.PersistableValue;

/**
 * A length of time: a number of seconds, minutes or hours.
 */
public final class Period extends PersistableValue
{
	private int value;
	private TimeUnit timeUnit;

	private Period()
	{
	}

	public Period(final int pValue, final TimeUnit pTimeUnit)
	{
		// Stored as given with no range check, so zero or negative values are kept.
		this.value = pValue;
		this.timeUnit = pTimeUnit;
	}

	public int getValue()
	{
		return value;
	}

	public TimeUnit getTimeUnit()
	{
		return timeUnit;
	}
}
