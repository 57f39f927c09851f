// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): the bindings of an assertion.
package oracle.wsm.policy.model;

import java.util.List;

public interface IAssertionBindings {
  List<IConfig> getConfigs();
}
