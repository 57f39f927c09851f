// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): credentials and address of the service.
package oracle.cloudstorage.ftm;

public class FileTransferAuth {
  private final String mUser;
  private final char[] mPassword;
  private final String mServiceName;
  private final String mServiceUrl;
  private final String mIdentityDomain;

  public FileTransferAuth(String pUser, char[] pPassword, String pServiceName, String pServiceUrl, String pIdentityDomain) {
    mUser = pUser;
    mPassword = pPassword;
    mServiceName = pServiceName;
    mServiceUrl = pServiceUrl;
    mIdentityDomain = pIdentityDomain;
  }

  public String getServiceUrl() { return mServiceUrl; }
}
