// Stand-in for the platform security API (JPS): a user name and password credential.
package oracle.security.jps.service.credstore;

public interface PasswordCredential extends Credential {
  String getName();
  char[] getPassword();
}
