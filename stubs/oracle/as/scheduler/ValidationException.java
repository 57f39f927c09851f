// Stand-in for the enterprise scheduler client API: scheduler exception type.
package oracle.as.scheduler;

public class ValidationException extends SchedulerException {
  public ValidationException(String pMessage) { super(pMessage); }
  public ValidationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
