// Stand-in for the identity store user/role API: a filter on one attribute.
package oracle.security.idm;

public interface SimpleSearchFilter extends SearchFilter {
}
