// Stand-in for the platform security configuration types (jps-config.xml): a reference from a context to a service instance.
package oracle.security.jps.v11_1.config.jaxb;

public class ServiceInstanceRefType {
  private final Object mRef;

  public ServiceInstanceRefType(Object pRef) {
    mRef = pRef;
  }

  public Object getRef() { return mRef; }
}
