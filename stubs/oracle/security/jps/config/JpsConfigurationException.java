// Stand-in for the platform security API (JPS): error in the security configuration.
package oracle.security.jps.config;

import oracle.security.jps.JpsException;

public class JpsConfigurationException extends JpsException {
  public JpsConfigurationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
