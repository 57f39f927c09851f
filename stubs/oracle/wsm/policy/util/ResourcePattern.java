// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): kinds of policy subject.
package oracle.wsm.policy.util;

import oracle.wsm.identifier.type.SubjectResourceType;

public final class ResourcePattern {
  public enum SubjectType {
    WS_CLIENT, WS_SERVICE;

    public Object getResourceType() { return new SubjectResourceType(name()); }
  }

  private ResourcePattern() {
  }
}
