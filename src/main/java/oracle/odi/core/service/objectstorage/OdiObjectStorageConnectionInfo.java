/*
 * Holds the settings for connecting to an object storage: tenant and user identifiers and names, a
 * key fingerprint, the private key as both a file path and its contents, a pass phrase, and a
 * region. The constructor sets every field. Only the private key path can be changed afterwards,
 * through its setter; the other getters return the values as stored.
 */
package oracle.odi.core.service.objectstorage;

/**
 * The connection to an object storage: the tenant and user (OCID and name), the API key
 * (fingerprint, private key file and contents, pass phrase) and the region.
 */
public class OdiObjectStorageConnectionInfo {

  private final String mTenantOCID;
  private final String mTenantName;
  private final String mUserOCID;
  private final String mUserName;
  private final String mFingerPrint;
  /**
   * This is the only field that is not final, so setPrivateKeyFilePath can replace it after
   * construction.
   */
  private String mPrivateKeyFilePath;
  private final String mPrivateKeyFileContents;
  /**
   * The pass phrase is kept as the char array passed in, and getPassPhrase returns that same
   * array. A caller that clears the array therefore clears the value held here.
   */
  private final char[] mPassPhrase;
  private final String mRegionID;

  public OdiObjectStorageConnectionInfo(String pTenantOCID, String pTenantName, String pUserOCID,
                                        String pUserName, String pFingerPrint, String pPrivateKeyFilePath,
                                        String pPrivateKeyFileContents, char[] pPassPhrase, String pRegionID) {
    mTenantOCID = pTenantOCID;
    mTenantName = pTenantName;
    mUserOCID = pUserOCID;
    mUserName = pUserName;
    mFingerPrint = pFingerPrint;
    mPrivateKeyFilePath = pPrivateKeyFilePath;
    mPrivateKeyFileContents = pPrivateKeyFileContents;
    mPassPhrase = pPassPhrase;
    mRegionID = pRegionID;
  }

  public String getTenantOCID() {
    return mTenantOCID;
  }

  public String getTenantName() {
    return mTenantName;
  }

  public String getUserOCID() {
    return mUserOCID;
  }

  public String getUserName() {
    return mUserName;
  }

  public String getFingerPrint() {
    return mFingerPrint;
  }

  public String getPrivateKeyFilePath() {
    return mPrivateKeyFilePath;
  }

  public void setPrivateKeyFilePath(String pPrivateKeyFilePath) {
    mPrivateKeyFilePath = pPrivateKeyFilePath;
  }

  public String getPrivateKeyFileContents() {
    return mPrivateKeyFileContents;
  }

  public char[] getPassPhrase() {
    return mPassPhrase;
  }

  public String getRegionID() {
    return mRegionID;
  }
}
