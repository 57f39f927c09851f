// Stand-in for the identity store user/role API: no such user or role.
package oracle.security.idm;

public class ObjectNotFoundException extends IMException {
  public ObjectNotFoundException(String pMessage) { super(pMessage); }
}
