package oracle.odi.impexp.smartie;

import java.util.List;

/**
 * A dependency object
 */
public interface IOdiDependencyObject extends IOdiObject {
    
    /**
     * Returns the objects that depend on this object
     * @return the objects that depend on this object
     */
    List<IOdiDependencyObject> getDependentObjects();
    
    /**
     * Returns the objects that depend on this object but excluding
     * shortcuts.
     * @return the objects that depend on this object except shortcuts.
     */
    public List<IOdiDependencyObject> getDependentObjectsWithoutShortcut();
    
    /**
     * Returns the objects that depend on this object in terms of shortcuts only.
     * @return the objects that depend on this object for shortcuts only.
     */
    List<IOdiDependencyObject> getShortcutDependentObjects();
    
    /**
     * Returns the objects that this object depends on
     * @return the objects that this object depends on
     */
    List<IOdiDependencyObject> getObjectsDependedOn();
}
