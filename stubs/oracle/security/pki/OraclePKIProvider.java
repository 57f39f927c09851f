// Stand-in for the wallet security provider; it adds no services, PKCS12 wallets are read by the JDK's own providers.
package oracle.security.pki;

import java.security.Provider;

public class OraclePKIProvider extends Provider {
  public OraclePKIProvider() {
    super("OraclePKI", 1.0, "Wallet provider stand-in (PKCS12 served by the JDK)");
  }
}
