// Stand-in for the identity store user/role API: filters joined by an operator.
package oracle.security.idm;

public interface ComplexSearchFilter extends SearchFilter {
}
