// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): an asynchronous transfer.
package oracle.cloudstorage.ftm;

public interface TransferTask<T> {
  T getResult();
}
