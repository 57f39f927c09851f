// Stand-in for the enterprise scheduler client API: scheduler exception type.
package oracle.as.scheduler;

public class ConcurrentUpdateException extends SchedulerException {
  public ConcurrentUpdateException(String pMessage) { super(pMessage); }
  public ConcurrentUpdateException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
