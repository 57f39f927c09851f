package oracle.odi.core.service.navigation;

/**
 * Read and write access to a shortcut flag plus the numeric id and name of the base object.
 */
public interface IShortcutNavData {
    boolean isShortcut();
    void setShortcut(boolean isShortcut);

    Number getBaseId();
    void setBaseId(Number baseId);

    String getBaseName();
    void setBaseName(String baseName);
}
