/*
 * Holds one schedule recurrence, built only through the static factory methods because the
 * constructor is private. Each factory sets the frequency and then just the fields that frequency
 * uses, leaving the rest null. The getters return those fields, and getDayOfMonth picks one of two
 * day fields depending on the frequency.
 */
package oracle.odi.domain.runtime.scheduling;

import static oracle.odi.domain.util.Assert.isTrue;
import static oracle.odi.domain.util.Assert.notNull;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.DayOfMonth;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.DayOfWeek;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.DayOfWeekRank;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.Frequency;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.MonthOfYear;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.TimeOfDay;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.Year;
import oracle.odi.domain.support.PersistableValue;

public final class Recurrence extends PersistableValue
{
	private Frequency		frequency;
	private DayOfWeekRank	dayOfWeekRank;
	private DayOfWeek[]		daysOfWeek;
	private Year			year;
	private MonthOfYear		month;
	/**
	 * Set only by createMonthlyRecurrence; yearly and simple recurrences keep their day in
	 * dayOfMonth instead, and getDayOfMonth chooses between the two.
	 */
	private DayOfMonth		dayOfMonthlyRecurrence;
	private DayOfMonth		dayOfMonth;
	private TimeOfDay		time;

	// Instances are created through the factory methods.
	private Recurrence()
	{
	}

	/**
	 * Month, day and time are each checked with notNull before any field is set; year stays null
	 * here.
	 */
	public static Recurrence createYearlyRecurrence(final MonthOfYear pMonth, final DayOfMonth pDay, final TimeOfDay pTime)
	{
		notNull(pMonth);
		notNull(pDay);
		notNull(pTime);

		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.YEARLY;
		recurrence.month = pMonth;
		recurrence.dayOfMonth = pDay;
		recurrence.time = pTime;
		return recurrence;
	}

	public static Recurrence createMonthlyRecurrence(final DayOfMonth pDayOfMonth, final TimeOfDay pTime)
	{
		notNull(pDayOfMonth);
		notNull(pTime);

		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.MONTHLY;
		recurrence.dayOfMonthlyRecurrence = pDayOfMonth;
		recurrence.time = pTime;
		return recurrence;
	}

	public static Recurrence createMonthlyByWeekDayRecurrence(final DayOfWeek pDayOfWeek,
			final DayOfWeekRank pDayOfWeekRank, final TimeOfDay pTime)
	{
		notNull(pDayOfWeek);
		notNull(pDayOfWeekRank);
		notNull(pTime);

		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.MONTHLY_BY_WEEK_DAY;
		recurrence.dayOfWeekRank = pDayOfWeekRank;
		// The single day is wrapped in a one-element array so getDaysOfWeek has the same shape for
		// this frequency as for weekly recurrences.
		recurrence.daysOfWeek = new DayOfWeek[] { pDayOfWeek };
		recurrence.time = pTime;
		return recurrence;
	}

	public static Recurrence createWeeklyRecurrence(final DayOfWeek[] pDaysOfWeek, final TimeOfDay pTime)
	{
		// The length is read before any check, so a null array fails here with a
		// NullPointerException rather than through the assertion. The caller's array is then
		// stored as given, so later changes to it show through getDaysOfWeek.
		isTrue(pDaysOfWeek.length > 0, Messages.ERR_GENERAL_ARRAY_MUST_NOT_BE_EMPTY, "pDaysOfWeek");
		notNull(pTime);

		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.WEEKLY;
		recurrence.time = pTime;
		recurrence.daysOfWeek = pDaysOfWeek;
		return recurrence;
	}

	public static Recurrence createDailyRecurrence(final TimeOfDay pTime)
	{
		notNull(pTime);

		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.DAILY;
		recurrence.time = pTime;
		return recurrence;
	}

	public static Recurrence createHourlyRecurrence(final int pMinute, final int pSecond)
	{
		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.HOURLY;
		// The hour is set to 0 so that the time is never null; only minute and second matter here.
		recurrence.time = new TimeOfDay(0, pMinute, pSecond);
		return recurrence;
	}

	/**
	 * No time or day is set, so getTime and getDayOfMonth return null for this frequency.
	 */
	public static Recurrence createOnAgentStartupRecurrence()
	{
		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.ON_AGENT_STARTUP;
		return recurrence;
	}

	/**
	 * This is the only factory that sets year; time, month and day are copied from the same date
	 * object.
	 */
	public static Recurrence createSimpleRecurrence(final ExplicitDate pDate)
	{
		notNull(pDate);

		final Recurrence recurrence = new Recurrence();
		recurrence.frequency = Frequency.SIMPLE;
		recurrence.time = pDate.getTime();
		recurrence.year = pDate.getYear();
		recurrence.month = pDate.getMonth();
		recurrence.dayOfMonth = pDate.getDay();

		return recurrence;
	}

	public Frequency getFrequency()
	{
		return this.frequency;
	}

	public TimeOfDay getTime()
	{
		return this.time;
	}

	public MonthOfYear getMonth()
	{
		return this.month;
	}

	public DayOfWeekRank getDayOfWeekRank()
	{
		return this.dayOfWeekRank;
	}

	public DayOfWeek[] getDaysOfWeek()
	{
		return this.daysOfWeek;
	}

	/**
	 * For example, createMonthlyRecurrence with day 15 returns 15 from dayOfMonthlyRecurrence,
	 * while weekly, daily or hourly recurrences return null here.
	 */
	public DayOfMonth getDayOfMonth()
	{
		if (getFrequency() == Frequency.MONTHLY)
		{
			return this.dayOfMonthlyRecurrence;
		}
		else
		{
			return this.dayOfMonth;
		}
	}

	public Year getYear()
	{
		return this.year;
	}
}
