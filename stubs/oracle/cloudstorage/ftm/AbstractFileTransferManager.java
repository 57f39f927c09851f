// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): operations of a transfer manager.
package oracle.cloudstorage.ftm;

import java.io.File;
import java.util.List;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.ftm.model.CloudContainer;
import oracle.cloudstorage.ftm.model.DeleteObjectsResult;

public abstract class AbstractFileTransferManager {
  public abstract ISession getSession();
  public abstract boolean containerExists(String pContainer);
  public abstract CloudContainer getContainer(String pContainer);
  public abstract void createContainer(String pContainer, CloudStorageClass pStorageClass);
  public abstract void deleteContainer(String pContainer);
  public abstract void forceDeleteContainer(String pContainer);
  public abstract List<String> listContainers();
  public abstract List<String> listObjects(String pContainer);
  public abstract DeleteObjectsResult deleteObjects(String pContainer, List<String> pObjects);
  public abstract TransferTask<MultiFileTransferResult> uploadMultipleFilesAsync(UploadConfig pConfig, String pContainer, List<FileObjectTransferConfig> pFiles);
  public abstract TransferTask<MultiFileTransferResult> downloadMultipleFilesAsync(DownloadConfig pConfig, String pContainer, List<FileObjectTransferConfig> pFiles);
  public abstract TransferResult download(DownloadConfig pConfig, String pContainer, String pObject, File pFile);
  public abstract void shutdown();
}
