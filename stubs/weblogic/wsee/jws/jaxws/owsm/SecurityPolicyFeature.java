// Stand-in for the application server's web-service security policy feature; only that server's runtime enforces it.
package weblogic.wsee.jws.jaxws.owsm;

import javax.xml.ws.WebServiceFeature;

public class SecurityPolicyFeature extends WebServiceFeature {
  private final String mPolicyUri;

  public SecurityPolicyFeature(String pPolicyUri) {
    mPolicyUri = pPolicyUri;
    enabled = true;
  }

  public String getPolicyURI() { return mPolicyUri; }

  @Override
  public String getID() { return SecurityPolicyFeature.class.getName(); }
}
