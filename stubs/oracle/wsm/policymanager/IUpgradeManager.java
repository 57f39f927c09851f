// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): seeds a policy repository.
package oracle.wsm.policymanager;

import java.util.Map;

public interface IUpgradeManager {
  boolean isSeeded() throws Exception;
  void seedWSMPolicyRepository(Map<String, byte[]> pArtifacts) throws Exception;
}
