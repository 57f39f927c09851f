// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): error in a policy model.
package oracle.wsm.policy.model;

public class PolicyModelException extends Exception {
  public PolicyModelException(String pMessage) { super(pMessage); }
}
