// Stand-in for the platform security API (JPS): reads the user and role principals of a JAAS subject (a principal class named *Role* or *Group* is a role).
package oracle.security.jps.util;

import java.security.AccessController;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

public final class SubjectUtil {
  private SubjectUtil() {
  }

  private static boolean isRole(Principal pPrincipal) {
    String name = pPrincipal.getClass().getSimpleName();
    return name.contains("Role") || name.contains("Group");
  }

  public static Subject getCurrentSubject() {
    return Subject.getSubject(AccessController.getContext());
  }

  public static PrincipalHolder getUserPrincipalHolder(Subject pSubject) {
    for (Principal p : pSubject.getPrincipals()) {
      if (!isRole(p)) {
        return new PrincipalHolder(p);
      }
    }
    return null;
  }

  public static Set<PrincipalHolder> getRolePrincipalHolder(Subject pSubject) {
    Set<PrincipalHolder> roles = new HashSet<PrincipalHolder>();
    for (Principal p : pSubject.getPrincipals()) {
      if (isRole(p)) {
        roles.add(new PrincipalHolder(p));
      }
    }
    return roles;
  }

  public static String getUserName(Subject pSubject) {
    PrincipalHolder user = getUserPrincipalHolder(pSubject);
    return user == null ? null : user.getName();
  }

  public static String getAuthenticatedUserUniqueID(Subject pSubject) {
    PrincipalHolder user = getUserPrincipalHolder(pSubject);
    return user == null ? null : user.getUniqueName();
  }
}
