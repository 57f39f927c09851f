// Stand-in for the enterprise scheduler client API: scheduler exception type.
package oracle.as.scheduler;

public class RuntimeServiceException extends SchedulerException {
  public RuntimeServiceException(String pMessage) { super(pMessage); }
  public RuntimeServiceException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
