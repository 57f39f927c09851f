// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): the result of one transfer.
package oracle.cloudstorage.ftm;

public interface TransferResult {
  String getObjectName();
  String getMessage();
  TransferState getState();
  int getRestoreCompletedPercentage();
  String getAbsoluteFilePath();
}
