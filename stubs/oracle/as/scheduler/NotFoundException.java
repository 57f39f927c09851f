// Stand-in for the enterprise scheduler client API: scheduler exception type.
package oracle.as.scheduler;

public class NotFoundException extends SchedulerException {
  public NotFoundException(String pMessage) { super(pMessage); }
  public NotFoundException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
