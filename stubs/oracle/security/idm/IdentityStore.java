// Stand-in for the identity store user/role API: an identity store (a directory server, not built in here).
package oracle.security.idm;

public interface IdentityStore {
  User searchUser(String pName) throws IMException;
  Role searchRole(int pSearchType, String pName) throws IMException;
  SimpleSearchFilter getSimpleSearchFilter(String pAttribute, int pType, Object pValue) throws IMException;
  ComplexSearchFilter getComplexSearchFilter(SearchFilter[] pFilters, int pOperator) throws IMException;
  SearchResponse search(SearchParameters pParameters) throws IMException;
  RoleManager getRoleManager() throws IMException;
}
