package oracle.odi.core.service.navigation;

/**
 * Read and write access to a flag saying whether an object has a memo.
 */
public interface IMemoNavData {
    boolean hasMemo();
    void setHasMemo(boolean hasMemo);
}
