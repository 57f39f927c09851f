// Stand-in for the enterprise scheduler client API: scheduler exception type.
package oracle.as.scheduler;

public class MetadataServiceException extends SchedulerException {
  public MetadataServiceException(String pMessage) { super(pMessage); }
  public MetadataServiceException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
