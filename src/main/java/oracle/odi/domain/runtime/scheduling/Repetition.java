/*
 * Holds the repetition settings of a schedule: a maximum number of repetitions, a maximum cycle
 * duration and the interval between repetitions. Only the count is validated.
 */
package oracle.odi.domain.runtime.scheduling;

import static oracle.odi.domain.util.Assert.isTrue;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.PersistableValue;

public final class Repetition extends PersistableValue
{
	private int		maxNumberOfRepetition;
	private Period	maxCycleDuration;
	private Period	repetitionInterval;

	private Repetition()
	{
	}

	/**
	 * The count must be zero or more, and zero is accepted; both periods are stored without a null
	 * check.
	 */
	public Repetition(final int pMaxNumberOfRepetition, final Period pMaxCycleDuration, final Period pRepetitionInterval)
	{
		isTrue(pMaxNumberOfRepetition >= 0, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_BE_NEGATICE,
				"pMaxNumberOfRepetition");

		this.maxNumberOfRepetition = pMaxNumberOfRepetition;
		this.maxCycleDuration = pMaxCycleDuration;
		this.repetitionInterval = pRepetitionInterval;
	}

	public int getMaxNumberOfRepetition()
	{
		return this.maxNumberOfRepetition;
	}

	public Period getMaxCycleDuration()
	{
		return this.maxCycleDuration;
	}

	public Period getRepetitionInterval()
	{
		return this.repetitionInterval;
	}
}
