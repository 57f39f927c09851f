// Stand-in for the identity store user/role API: base checked exception.
package oracle.security.idm;

public class IMException extends Exception {
  public IMException(String pMessage) { super(pMessage); }
}
