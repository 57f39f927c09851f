// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): settings of a transfer manager.
package oracle.cloudstorage.ftm;

import java.security.KeyPair;

public class FileTransferManagerConfig {
  private int mReadTimeout;
  private int mConnectTimeout;
  private KeyPair mKeyPair;

  public void setReadTimeout(int pMillis) { mReadTimeout = pMillis; }
  public void setConnectTimeout(int pMillis) { mConnectTimeout = pMillis; }
  public void setKeyPair(KeyPair pKeyPair) { mKeyPair = pKeyPair; }
}
