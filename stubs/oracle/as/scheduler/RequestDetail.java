// Stand-in for the enterprise scheduler client API: details of a submitted request.
package oracle.as.scheduler;

public class RequestDetail implements java.io.Serializable {
  private final long mRequestId;

  public RequestDetail(long pRequestId) { mRequestId = pRequestId; }

  public long getRequestId() { return mRequestId; }
}
