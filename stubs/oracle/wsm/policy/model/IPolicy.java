// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): a policy.
package oracle.wsm.policy.model;

public interface IPolicy {
  String getPolicyId();
  String getDescription();
  String getCategory();
  boolean isReadOnly();
}
