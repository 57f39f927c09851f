package oracle.odi.core.service.navigation;

/**
 * Read and write access to a marker type's icon resource string.
 */
public interface IMarkerTypeNavData {
    String getIconResource();
    void setIconResource(String iconResource);
}
