// Stand-in for the platform security API (JPS): base checked exception.
package oracle.security.jps;

public class JpsException extends Exception {
  public JpsException(String pMessage) { super(pMessage); }
  public JpsException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
