// Stand-in for the platform security API (JPS): credential store error.
package oracle.security.jps.service.credstore;

import oracle.security.jps.JpsException;

public class CredStoreException extends JpsException {
  public CredStoreException(String pMessage) { super(pMessage); }
}
