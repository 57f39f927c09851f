// Stand-in for the identity store user/role API: a search filter.
package oracle.security.idm;

public interface SearchFilter {
}
