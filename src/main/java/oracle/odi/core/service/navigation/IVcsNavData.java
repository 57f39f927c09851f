package oracle.odi.core.service.navigation;

/**
 * Read and write access to three flags: a merge conflict on the object itself, a merge conflict on
 * a child, and whether the object is versioned.
 */
public interface IVcsNavData {
    boolean hasMergeConflict();
    void setHasMergeConflict(boolean hasMergeConflict);

    boolean hasChildMergeConflict();
    void setHasChildMergeConflict(boolean hasChildMergeConflict);

    boolean isVcsVersioned();
    void setVcsVersioned(boolean vcsVersioned);
}
