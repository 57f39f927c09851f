// Stand-in for the platform security configuration types (jps-config.xml): a service instance: its provider and properties.
package oracle.security.jps.v11_1.config.jaxb;

import java.util.ArrayList;
import java.util.List;

public class ServiceInstanceType {
  private final String mName;
  private final Object mProvider;
  private final List<PropertyType> mProperty = new ArrayList<PropertyType>();

  public ServiceInstanceType(String pName, Object pProvider) {
    mName = pName;
    mProvider = pProvider;
  }

  public String getName() { return mName; }
  public Object getProvider() { return mProvider; }
  public List<PropertyType> getProperty() { return mProperty; }
}
