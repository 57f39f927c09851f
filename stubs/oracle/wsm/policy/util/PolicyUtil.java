// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): walks the assertions of a policy.
package oracle.wsm.policy.util;

import java.util.List;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;

public final class PolicyUtil {
  private PolicyUtil() {
  }

  public static List<ISimpleAssertion> getAllSimpleAndScenarioAssertions(IPolicy pPolicy) throws PolicyModelException {
    throw new PolicyModelException("The web-service policy manager is not available in this build");
  }
}
