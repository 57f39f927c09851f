// Stand-in for the enterprise scheduler client API: base checked exception of the scheduler services.
package oracle.as.scheduler;

public class SchedulerException extends Exception {
  public SchedulerException(String pMessage) { super(pMessage); }
  public SchedulerException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
