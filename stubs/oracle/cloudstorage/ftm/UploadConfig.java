// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): settings of an upload.
package oracle.cloudstorage.ftm;

public class UploadConfig {
  private boolean mOverwrite;
  private CloudStorageClass mStorageClass;
  private String mSegmentsContainer;

  public void setOverwrite(boolean pOverwrite) { mOverwrite = pOverwrite; }
  public void setStorageClass(CloudStorageClass pStorageClass) { mStorageClass = pStorageClass; }
  public void setSegmentsContainer(String pContainer) { mSegmentsContainer = pContainer; }
}
