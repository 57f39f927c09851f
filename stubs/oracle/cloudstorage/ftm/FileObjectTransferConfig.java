// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): a local file and its object name.
package oracle.cloudstorage.ftm;

import java.io.File;

public class FileObjectTransferConfig {
  private final File mFile;
  private final String mObjectName;

  public FileObjectTransferConfig(File pFile, String pObjectName) {
    mFile = pFile;
    mObjectName = pObjectName;
  }

  public File getFile() { return mFile; }
  public String getObjectName() { return mObjectName; }
}
