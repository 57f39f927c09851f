// Stand-in for the identity store user/role API: a role.
package oracle.security.idm;

public interface Role extends Identity {
}
