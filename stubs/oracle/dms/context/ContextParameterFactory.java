// Stand-in for the monitoring (DMS) API: creates context parameter descriptors.
package oracle.dms.context;

public class ContextParameterFactory {
  public ContextParameterDescriptor createDescriptor(String pName, Class<?> pBundle, String pPrefix, int pMaxLength,
      int pEcidCardinality, boolean pUpdateable, ContextParameterDescriptor.Scope pScope, Object pDefault, int pFlags) {
    return new ContextParameterDescriptor(pName, pMaxLength, pScope);
  }
}
