// Stand-in for the enterprise scheduler client API: repeat rule of a schedule (frequency, interval, start, end, count).
package oracle.as.scheduler;

import java.util.Calendar;

public class Recurrence implements java.io.Serializable {
  private final RecurrenceFields.FREQUENCY mFrequency;
  private final int mInterval;
  private final Calendar mStart;
  private final Calendar mEnd;
  private int mCount;

  public Recurrence(RecurrenceFields.FREQUENCY pFrequency, int pInterval) {
    this(pFrequency, pInterval, null, null);
  }

  public Recurrence(RecurrenceFields.FREQUENCY pFrequency, int pInterval, Calendar pStart, Calendar pEnd) {
    mFrequency = pFrequency;
    mInterval = pInterval;
    mStart = pStart;
    mEnd = pEnd;
  }

  public RecurrenceFields.FREQUENCY getFrequency() { return mFrequency; }
  public int getInterval() { return mInterval; }
  public Calendar getStartDate() { return mStart; }
  public Calendar getEndDate() { return mEnd; }
  public int getCount() { return mCount; }
  public void setCount(int pCount) { mCount = pCount; }
}
