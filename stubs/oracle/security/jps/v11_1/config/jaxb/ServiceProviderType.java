// Stand-in for the platform security configuration types (jps-config.xml): a service provider of a given type.
package oracle.security.jps.v11_1.config.jaxb;

public class ServiceProviderType {
  private final String mName;
  private final ServiceType mType;

  public ServiceProviderType(String pName, ServiceType pType) {
    mName = pName;
    mType = pType;
  }

  public String getName() { return mName; }
  public ServiceType getType() { return mType; }
}
