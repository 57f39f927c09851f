package oracle.odi.core.service.navigation;

/**
 * Read and write access to two flags that separate direct from indirect missing references.
 */
public interface IMissingReferenceNavData {
    boolean hasDirectMissingRef();
    void setHasDirectMissingRef(boolean hasDirectMissingRef);

    boolean hasIndirectMissingRef();
    void setHasIndirectMissingRef(boolean hasIndirectMissingRef);
}
