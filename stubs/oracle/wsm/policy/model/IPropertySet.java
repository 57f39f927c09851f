// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): a set of configuration properties.
package oracle.wsm.policy.model;

import java.util.List;

public interface IPropertySet {
  List<IProperty> getProperties();
}
