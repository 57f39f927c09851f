// Stand-in for the wallet secret store API: error reading or writing a secret store.
package oracle.security.pki;

public class OracleSecretStoreException extends Exception {
  public OracleSecretStoreException(String pMessage) { super(pMessage); }
  public OracleSecretStoreException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
