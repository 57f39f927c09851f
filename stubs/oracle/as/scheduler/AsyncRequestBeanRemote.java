// Stand-in for the enterprise scheduler client API: remote bean through which an asynchronous job reports its status (served by the scheduler server, not rebuilt).
package oracle.as.scheduler;

public interface AsyncRequestBeanRemote {
  void setRequestStatus(String pRequestExecutionContext, String pStatus, String pStatusMessage) throws SchedulerException;
}
