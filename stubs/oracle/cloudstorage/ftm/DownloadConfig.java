// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): settings of a download.
package oracle.cloudstorage.ftm;

public class DownloadConfig {
}
