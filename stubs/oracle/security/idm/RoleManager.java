// Stand-in for the identity store user/role API: role queries.
package oracle.security.idm;

import java.security.Principal;

public interface RoleManager {
  SearchResponse getGrantedRoles(Principal pPrincipal, boolean pDirectOnly) throws IMException;
}
