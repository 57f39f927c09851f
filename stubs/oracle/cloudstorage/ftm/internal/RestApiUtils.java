// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): account call of the REST API.
package oracle.cloudstorage.ftm.internal;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.exception.ClientException;

public final class RestApiUtils {
  private RestApiUtils() {
  }

  public static Object getAccount(FileTransferManagerConfig pConfig, ISession pSession) {
    throw new ClientException("The storage cloud file-transfer client is not available in this build");
  }
}
