// Stand-in for the platform security API (JPS): names of one principal of a subject.
package oracle.security.jps.util;

import java.security.Principal;

public class PrincipalHolder {
  private final Principal mPrincipal;

  public PrincipalHolder(Principal pPrincipal) {
    mPrincipal = pPrincipal;
  }

  public String getName() { return mPrincipal.getName(); }
  public String getUniqueName() { return mPrincipal.getName(); }
  public String getGUID() { return null; }
}
