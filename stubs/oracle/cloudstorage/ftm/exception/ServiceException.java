// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): error answered by the service, with its HTTP status.
package oracle.cloudstorage.ftm.exception;

public class ServiceException extends ClientException {
  private final int mHttpStatusCode;

  public ServiceException(String pMessage, int pHttpStatusCode) {
    super(pMessage);
    mHttpStatusCode = pHttpStatusCode;
  }

  public int getHttpStatusCode() { return mHttpStatusCode; }
}
