// Stand-in for the platform security API (JPS): creates credentials.
package oracle.security.jps.service.credstore;

public final class CredentialFactory {
  private CredentialFactory() {
  }

  public static PasswordCredential newPasswordCredential(final String pName, char[] pPassword) {
    final char[] password = pPassword.clone();
    return new PasswordCredential() {
      @Override
      public String getName() { return pName; }

      @Override
      public char[] getPassword() { return password.clone(); }
    };
  }
}
