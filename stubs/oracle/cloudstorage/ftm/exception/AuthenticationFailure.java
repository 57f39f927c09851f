// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): authentication refused.
package oracle.cloudstorage.ftm.exception;

public class AuthenticationFailure extends ClientException {
  public AuthenticationFailure(String pMessage) { super(pMessage); }
}
