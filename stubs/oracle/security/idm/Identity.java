// Stand-in for the identity store user/role API: a user or role of the identity store.
package oracle.security.idm;

import java.security.Principal;

public interface Identity {
  String getName() throws IMException;
  String getUniqueName() throws IMException;
  String getGUID() throws IMException;
  Principal getPrincipal() throws IMException;
}
