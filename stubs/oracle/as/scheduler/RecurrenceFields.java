// Stand-in for the enterprise scheduler client API: field values of a recurrence.
package oracle.as.scheduler;

public final class RecurrenceFields {
  public enum FREQUENCY { SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY }

  private RecurrenceFields() {
  }
}
