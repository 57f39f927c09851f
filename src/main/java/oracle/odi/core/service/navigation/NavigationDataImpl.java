/*
 * Holds the flags and extra values that a navigation node carries on top of its id and name:
 * change value, shortcut base, lock state, memo, encryption, markers, qualifying names, merge
 * conflicts, versioning and missing references. Every scalar field is a plain property with a
 * getter and setter, and each starts as null or false until a caller sets it. The two list
 * properties have no setters, so callers fill the lists returned by their getters.
 */
package oracle.odi.core.service.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation base data.
 */
class NavigationDataImpl extends NavigationData
{    
    private String changed = null;
    private boolean isShortcut = false;
    /**
     * Id and name of the base object for a shortcut; both stay null unless set, and nothing here
     * ties them to isShortcut.
     */
    private Number baseId = null;
    private String baseName = null;
    private boolean isLocked = false;
    /**
     * Stored separately from isLocked; setting one does not change the other.
     */
    private boolean isLockedByCurrentUser = false;
    private boolean hasMemo = false;
    private boolean encryptedInDes = false;
    /**
     * Created once per instance and never replaced, so getMarkerNavData hands out this same list
     * and additions made through it are seen by later readers.
     */
    private List<MarkerNavData> markers = new ArrayList<MarkerNavData>();
    private List<String> qualifyingNames = new ArrayList<String>();
    private boolean hasMergeConflict = false;
    private boolean hasChildMergeConflict = false;
    private boolean isVcsVersioned = false;
    private boolean hasDirectMissingRef = false;
    private boolean hasIndirectMissingRef = false;

    public String getChanged()
    {
        return changed;
    }

    public void setChanged(String changed)
    {
        this.changed = changed;
    }

    public boolean isShortcut()
    {
        return isShortcut;
    }

    public void setShortcut(boolean shortcut)
    {
        isShortcut = shortcut;
    }

    public Number getBaseId()
    {
        return baseId;
    }

    public void setBaseId(Number baseId)
    {
        this.baseId = baseId;
    }

    public String getBaseName()
    {
        return baseName;
    }

    public void setBaseName(String baseName)
    {
        this.baseName = baseName;
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    public void setLocked(boolean locked)
    {
        isLocked = locked;
    }

    public boolean isLockedByCurrentUser()
    {
        return isLockedByCurrentUser;
    }

    public void setLockedByCurrentUser(boolean lockedByCurrentUser)
    {
        isLockedByCurrentUser = lockedByCurrentUser;
    }

    public boolean hasMemo()
    {
        return hasMemo;
    }

    public void setHasMemo(boolean hasMemo)
    {
        this.hasMemo = hasMemo;
    }

    public boolean isEncryptedInDes()
    {
        return encryptedInDes;
    }

    public void setEncryptedInDes(boolean isEncrypted)
    {
        this.encryptedInDes = isEncrypted;
    }

    /**
     * Returns the held list, not a copy; it is never null because the field is initialised here
     * and has no setter.
     */
    public List<MarkerNavData> getMarkerNavData()
    {
        return markers;
    }

    /**
     * Returns the held list itself, which is empty until a caller adds names and is never null.
     */
    public List<String> getQualifyingNames()
    {
        return qualifyingNames;
    }

    public boolean hasMergeConflict()
    {
        return hasMergeConflict;
    }

    public void setHasMergeConflict(boolean hasMergeConflict)
    {
        this.hasMergeConflict = hasMergeConflict;
    }

    public boolean hasChildMergeConflict()
    {
        return hasChildMergeConflict;
    }

    public void setHasChildMergeConflict(boolean hasChildMergeConflict)
    {
        this.hasChildMergeConflict = hasChildMergeConflict;
    }
    
    public boolean isVcsVersioned() {
        return isVcsVersioned;
    }
    
    public void setVcsVersioned (boolean isVcsVersioned) {
        this.isVcsVersioned = isVcsVersioned;
    }
    
    public boolean hasDirectMissingRef () {
        return hasDirectMissingRef;
    }
    
    public void setHasDirectMissingRef (boolean hasDirectMissingRef) {
        this.hasDirectMissingRef = hasDirectMissingRef;
    }
    
    public boolean hasIndirectMissingRef () {
        return hasIndirectMissingRef;
    }
    
    public void setHasIndirectMissingRef (boolean hasIndirectMissingRef) {
        this.hasIndirectMissingRef = hasIndirectMissingRef;
    }
}
