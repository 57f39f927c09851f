// Stand-in for the platform security configuration types (jps-config.xml): a named context and the service instances it uses.
package oracle.security.jps.v11_1.config.jaxb;

import java.util.ArrayList;
import java.util.List;

public class JpsContextType {
  private final String mName;
  private final List<ServiceInstanceRefType> mServiceInstanceRef = new ArrayList<ServiceInstanceRefType>();

  public JpsContextType(String pName) {
    mName = pName;
  }

  public String getName() { return mName; }
  public List<ServiceInstanceRefType> getServiceInstanceRef() { return mServiceInstanceRef; }
}
