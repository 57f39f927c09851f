// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): client-side error.
package oracle.cloudstorage.ftm.exception;

public class ClientException extends RuntimeException {
  public ClientException(String pMessage) { super(pMessage); }
}
