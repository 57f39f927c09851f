/*
 * Groups the enums and small persistable values that describe when a schedule recurs. The private
 * constructor makes the outer class a namespace only. DayOfWeek maps its constants to numbers 1 to
 * 7, while MonthOfYear depends on declaration order, because ExplicitDate converts calendar months
 * through its ordinal.
 */
package oracle.odi.domain.runtime.scheduling;

import oracle.odi.domain.support.PersistableValue;

/**
 * The values that a schedule recurrence is made of: frequency, days, months, years and times of day.
 */
public final class RecurrenceAttributes
{
	private RecurrenceAttributes()
	{
	}

	public static enum Frequency
	{
		SIMPLE, HOURLY, DAILY, WEEKLY, MONTHLY, MONTHLY_BY_WEEK_DAY, YEARLY, ON_AGENT_STARTUP
	}

	public static enum MonthOfYear
	{
		/**
		 * The order must stay January to December, because ExplicitDate maps Calendar months to
		 * and from these ordinals.
		 */
		JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER
	}

	public static enum DayOfWeekRank
	{
		FIRST, SECOND, THIRD, FOURTH, FIFTH, LAST, SECOND_LAST, THIRD_LAST
	}

	/**
	 * A day of the week, numbered from 1 (Monday) to 7 (Sunday).
	 */
	public static enum DayOfWeek
	{
		/**
		 * The order matters: getValue and valueOf(int) derive numbers from position, so reordering
		 * would renumber stored days.
		 */
		MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

		public int getValue()
		{
			// MONDAY has ordinal 0 and gives 1; SUNDAY has ordinal 6 and gives 7.
			return ordinal() + 1;
		}

		public static DayOfWeek valueOf(int pValue)
		{
			// The inverse of getValue: 3 gives values()[2], which is WEDNESDAY. Values outside 1
			// to 7 throw ArrayIndexOutOfBoundsException.
			return values()[pValue - 1];
		}
	}

	/**
	 * A day of the month, from 1 to 31.
	 */
	public static final class DayOfMonth extends PersistableValue
	{
		private int value;

		private DayOfMonth()
		{
		}

		/**
		 * The value is stored as given, with no range check.
		 */
		public DayOfMonth(int pValue)
		{
			this.value = pValue;
		}

		public int getValue()
		{
			return value;
		}
	}

	public static final class Year extends PersistableValue
	{
		private int value;

		private Year()
		{
		}

		public Year(int pValue)
		{
			this.value = pValue;
		}

		public int getValue()
		{
			return value;
		}
	}

	public static final class TimeOfDay extends PersistableValue
	{
		private int hour;
		private int minute;
		private int second;

		private TimeOfDay()
		{
		}

		public TimeOfDay(int pHour, int pMinute, int pSecond)
		{
			this.hour = pHour;
			this.minute = pMinute;
			this.second = pSecond;
		}

		public int getHour()
		{
			return hour;
		}

		public int getMinute()
		{
			return minute;
		}

		public int getSecond()
		{
			return second;
		}
	}
}
