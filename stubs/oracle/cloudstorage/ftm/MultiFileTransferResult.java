// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): the results of a multi-file transfer.
package oracle.cloudstorage.ftm;

import java.util.List;

public interface MultiFileTransferResult {
  List<TransferResult> getCompletedTransferResults();
  List<TransferResult> getFailedTransferResults();
  List<TransferResult> getSkippedTransferResults();
}
