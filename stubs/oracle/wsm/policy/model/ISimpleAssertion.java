// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): a simple assertion of a policy.
package oracle.wsm.policy.model;

public interface ISimpleAssertion {
  IAssertionBindings getBindings();
}
