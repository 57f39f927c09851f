package oracle.odi.core.service.navigation;

/**
 * Read and write access to a flag marking a physical schema as the default.
 */
public interface IPhysicalSchemaNavData {
    boolean isDefault();
    void setDefault(boolean isDefault);
}
