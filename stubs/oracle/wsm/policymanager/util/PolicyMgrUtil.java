// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): reads a policy document.
package oracle.wsm.policymanager.util;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.PolicyModelException;

public final class PolicyMgrUtil {
  private PolicyMgrUtil() {
  }

  public static IPolicy convertStrToPolicy(String pDocument, boolean pReadOnly) throws PolicyModelException {
    throw new PolicyModelException("The web-service policy manager is not available in this build");
  }
}
