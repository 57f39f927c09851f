// Stand-in for the identity store user/role API: a filter and the kind of identity searched for.
package oracle.security.idm;

public class SearchParameters {
  private final SearchFilter mFilter;
  private final int mIdentityType;

  public SearchParameters(SearchFilter pFilter, int pIdentityType) {
    mFilter = pFilter;
    mIdentityType = pIdentityType;
  }

  public SearchFilter getFilter() { return mFilter; }
  public int getIdentityType() { return mIdentityType; }
}
