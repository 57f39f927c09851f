// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): a configuration of an assertion binding.
package oracle.wsm.policy.model;

import java.util.List;

public interface IConfig {
  enum CONFIG_TYPE_ENUM { declarative, programmatic }

  CONFIG_TYPE_ENUM getConfigType();
  List<IPropertySet> getPropertySets();
}
