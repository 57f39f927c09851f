// Stand-in for the identity store user/role API: the identities found by a search.
package oracle.security.idm;

public interface SearchResponse {
  boolean hasNext() throws IMException;
  Identity next() throws IMException;
  void close() throws IMException;
}
