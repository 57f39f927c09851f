// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): the transfer manager.
package oracle.cloudstorage.ftm;

import oracle.cloudstorage.ftm.exception.ClientException;

public abstract class FileTransferManager extends AbstractFileTransferManager {
  /**
   * Always throws in this stub, where the real client returns a manager.
   */
  public static FileTransferManager getDefaultFileTransferManager(FileTransferAuth pAuth, FileTransferManagerConfig pConfig) {
    throw new ClientException("The storage cloud file-transfer client is not available in this build" + ": " + pAuth.getServiceUrl());
  }
}
