// Stand-in for the identity store user/role API: a user.
package oracle.security.idm;

public interface User extends Identity {
}
