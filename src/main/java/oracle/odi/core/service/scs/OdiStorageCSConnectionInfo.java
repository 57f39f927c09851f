/*
 * Holds the URL, service name, identity domain, user name and password for a storage cloud
 * service. All are fixed at construction and returned as stored.
 */
package oracle.odi.core.service.scs;

/**
 * The connection to a storage cloud service: its URL and service name, the identity domain and
 * the credentials.
 */
public class OdiStorageCSConnectionInfo {

    private final String mServiceURL;
    private final String mServiceName;
    private final String mIdentityDomain;
    private final String mUserName;
    /**
     * The password is kept as the char array passed in, and getPassword returns that same array,
     * so changes to it by any holder show here too.
     */
    private final char[] mPassword;

    public OdiStorageCSConnectionInfo(String pServiceURL, String pServiceName, String pIdentityDomain,
                                      String pUserName, char[] pPassword) {
        mServiceURL = pServiceURL;
        mServiceName = pServiceName;
        mIdentityDomain = pIdentityDomain;
        mUserName = pUserName;
        mPassword = pPassword;
    }

    public String getServiceURL() {
        return mServiceURL;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getIdentityDomain() {
        return mIdentityDomain;
    }

    public String getUserName() {
        return mUserName;
    }

    public char[] getPassword() {
        return mPassword;
    }
}
