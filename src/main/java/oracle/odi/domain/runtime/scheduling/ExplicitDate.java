/*
 * Holds a calendar moment split into year, month, day and time-of-day values, to the second. It is
 * built from a Calendar and turned back into one by toCalendar. The month is stored as the
 * MonthOfYear enum, whose ordinal lines up with Calendar's month numbering counted from JANUARY.
 */
package oracle.odi.domain.runtime.scheduling;

import java.util.Calendar;

import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.DayOfMonth;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.MonthOfYear;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.TimeOfDay;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.Year;
import oracle.odi.domain.support.PersistableValue;

/**
 * A date and time of day, to the second.
 */
public final class ExplicitDate extends PersistableValue
{
	private Year year;
	private MonthOfYear month;
	private DayOfMonth day;
	private TimeOfDay time;

	private ExplicitDate()
	{
	}

	public ExplicitDate(final Calendar pCalendar)
	{
		this.year = new Year(pCalendar.get(Calendar.YEAR));
		// Calendar.MONTH for March is 2, and 2 minus Calendar.JANUARY (0) gives index 2, which is
		// MonthOfYear.MARCH. The time zone and milliseconds are not kept.
		this.month = MonthOfYear.values()[pCalendar.get(Calendar.MONTH) - Calendar.JANUARY];
		this.day = new DayOfMonth(pCalendar.get(Calendar.DAY_OF_MONTH));
		this.time = new TimeOfDay(pCalendar.get(Calendar.HOUR_OF_DAY), pCalendar.get(Calendar.MINUTE),
				pCalendar.get(Calendar.SECOND));
	}

	public Year getYear()
	{
		return year;
	}

	public MonthOfYear getMonth()
	{
		return month;
	}

	public DayOfMonth getDay()
	{
		return day;
	}

	public TimeOfDay getTime()
	{
		return time;
	}

	/**
	 * Gets this date as a calendar of the default time zone, with no milliseconds.
	 */
	public Calendar toCalendar()
	{
		Calendar c = Calendar.getInstance();
		// clear() resets every field, so the result carries no milliseconds from the current time.
		c.clear();
		// Reverses the constructor's mapping: MARCH has ordinal 2, and JANUARY + 2 gives Calendar
		// month 2.
		c.set(year.getValue(), Calendar.JANUARY + month.ordinal(), day.getValue(), time.getHour(), time.getMinute(),
				time.getSecond());
		return c;
	}
}
