// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): states of one transfer.
package oracle.cloudstorage.ftm;

public enum TransferState { Completed, Failed, RestoreInProgress }
