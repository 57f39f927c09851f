package oracle.odi.core.service.navigation;

/**
 * Holds two names, a count and a merge-conflict flag, readable only through getters; the
 * package-private fields are filled by code in the same package. The boxed count and flag may be
 * null.
 */
public class DynamicFolder {
    String name;
    String name2;
    Integer count;
    Boolean labelNodeHasMergeConflict;

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public Integer getCount() {
        return count;
    }

    public Boolean labelNodeHasMergeConflict() {
        return labelNodeHasMergeConflict;
    }
}
