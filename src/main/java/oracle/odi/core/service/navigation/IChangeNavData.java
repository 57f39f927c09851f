/*
 * Read and write access to an object's change marker as a string.
 */
package oracle.odi.core.service.navigation;

public interface IChangeNavData {
    String getChanged();
    void setChanged(String changed);
}
