package oracle.odi.core.service.navigation;

/**
 * Read and write access to a flag marking a context as the default.
 */
public interface IContextNavData {
    boolean isDefault();
    void setDefault(boolean isDefault);
}
