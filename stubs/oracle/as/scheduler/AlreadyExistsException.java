// Stand-in for the enterprise scheduler client API: scheduler exception type.
package oracle.as.scheduler;

public class AlreadyExistsException extends SchedulerException {
  public AlreadyExistsException(String pMessage) { super(pMessage); }
  public AlreadyExistsException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
