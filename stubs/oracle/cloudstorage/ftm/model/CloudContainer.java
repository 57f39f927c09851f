// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): a container.
package oracle.cloudstorage.ftm.model;

public interface CloudContainer {
  String getStorageClass();
}
