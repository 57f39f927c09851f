package com.torrorix.dwg.smartie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.dbobj.ISnpShortcutable;
import com.torrorix.sql.DbInt;

import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.impexp.smartie.IOdiObject;

/**
 * A repository object in a dependency graph: the objects it references (out) and that reference
 * it (in), and its parents and children in the tree shown to the user. Maps are keyed by
 * {@link #getId()}.
 */
public class OdiDependencyObject implements IOdiDependencyObject {

    private final DwgObject mDwgObject;
    private String mIconType;
    private DbInt mPosition;
    private boolean mWithChildren = true;
    /**
     * These are LinkedHashMaps, so values come back in insertion order, and getParentObj and the
     * lists built from the maps depend on that order. They are declared as HashMap because the
     * getters return that type.
     */
    private HashMap<String, IOdiDependencyObject> mTreeParentObjects = new LinkedHashMap<String, IOdiDependencyObject>();
    private HashMap<String, IOdiDependencyObject> mTreeChildObjects = new LinkedHashMap<String, IOdiDependencyObject>();
    private HashMap<String, IOdiDependencyObject> mReferenceInObjects = new LinkedHashMap<String, IOdiDependencyObject>();
    private HashMap<String, IOdiDependencyObject> mReferenceOutObjects = new LinkedHashMap<String, IOdiDependencyObject>();

    public OdiDependencyObject(DwgObject pDwgObject) {
        mDwgObject = pDwgObject;
    }

    /** The key of an object in the dependency maps: its class and its id. */
    public static String getId(DwgObject pDwgObject) {
        // Example: name "X" with id 12 gives the key "X:12". Objects of different types that share
        // an id therefore get different keys.
        return pDwgObject.getObjectName() + ":" + pDwgObject.getObjectInstanceIdentifier();
    }

    public String getId() {
        return getId(mDwgObject);
    }

    public DwgObject getDwgObject() {
        return mDwgObject;
    }

    /** A copy holding the same object and copies of the maps. */
    public OdiDependencyObject duplicate() {
        // The copy's maps hold the same dependency objects as this one. Putting into or removing
        // from a map of the copy leaves this object's maps as they are.
        OdiDependencyObject res = new OdiDependencyObject(mDwgObject);
        res.mIconType = mIconType;
        res.mPosition = mPosition;
        res.mWithChildren = mWithChildren;
        res.mTreeParentObjects.putAll(mTreeParentObjects);
        res.mTreeChildObjects.putAll(mTreeChildObjects);
        res.mReferenceInObjects.putAll(mReferenceInObjects);
        res.mReferenceOutObjects.putAll(mReferenceOutObjects);
        return res;
    }

    /**
     * The getters return the live maps, so callers that put into them change this object, as the
     * dependency search does for references.
     */
    public HashMap<String, IOdiDependencyObject> getTreeParentObjects() {
        return mTreeParentObjects;
    }

    public HashMap<String, IOdiDependencyObject> getTreeChildObjects() {
        return mTreeChildObjects;
    }

    public HashMap<String, IOdiDependencyObject> getReferenceInObjects() {
        return mReferenceInObjects;
    }

    public HashMap<String, IOdiDependencyObject> getReferenceOutObjects() {
        return mReferenceOutObjects;
    }

    /**
     * Makes the object a tree parent of this one.
     * @param pParent the parent object
     * @param pParentDep its dependency object
     * @param pAlsoReference true to record it as referenced by this one as well
     */
    public void addTreeParentObject(DwgObject pParent, OdiDependencyObject pParentDep, boolean pAlsoReference) {
        // A second call with a parent of the same id replaces the entry rather than adding one.
        mTreeParentObjects.put(getId(pParent), pParentDep);
        if (pAlsoReference) {
            mReferenceOutObjects.put(getId(pParent), pParentDep);
        }
    }

    public void addTreeChildObject(OdiDependencyObject pChild) {
        mTreeChildObjects.put(pChild.getId(), pChild);
    }

    /** True for the objects that are tracked on their own (first-class objects). */
    public boolean isTracableObject() {
        return mDwgObject instanceof ISnpFCO;
    }

    public void setIconType(String pIconType) {
        mIconType = pIconType;
    }

    public String getIconType() {
        return mIconType;
    }

    public void setPosition(DbInt pPosition) {
        mPosition = pPosition;
    }

    public DbInt getPosition() {
        return mPosition;
    }

    /** True when the object is exported with its children; false for a container exported alone. */
    public boolean isWithChildren() {
        return mWithChildren;
    }

    public void setWithChildren(boolean pWithChildren) {
        mWithChildren = pWithChildren;
    }

    public List<IOdiDependencyObject> getDependentObjects() {
        // A new list is built on each call, so changing it does not change the map.
        return new ArrayList<IOdiDependencyObject>(mReferenceInObjects.values());
    }

    public List<IOdiDependencyObject> getDependentObjectsWithoutShortcut() {
        List<IOdiDependencyObject> res = new ArrayList<IOdiDependencyObject>();
        for (IOdiDependencyObject obj : mReferenceInObjects.values()) {
            if (!obj.isShortcutObject()) {
                res.add(obj);
            }
        }
        return res;
    }

    public List<IOdiDependencyObject> getShortcutDependentObjects() {
        List<IOdiDependencyObject> res = new ArrayList<IOdiDependencyObject>();
        for (IOdiDependencyObject obj : mReferenceInObjects.values()) {
            if (obj.isShortcutObject()) {
                res.add(obj);
            }
        }
        return res;
    }

    public List<IOdiDependencyObject> getObjectsDependedOn() {
        return new ArrayList<IOdiDependencyObject>(mReferenceOutObjects.values());
    }

    public String getObjectId() {
        return String.valueOf(mDwgObject.getObjectInstanceIdentifier());
    }

    public String getObjectType() {
        return mDwgObject.getObjectName();
    }

    public String getObjectInstanceName() {
        return mDwgObject.getObjectInstanceName();
    }

    public IOdiObject getParentObj() {
        // With several tree parents, the first one added is returned because the map keeps
        // insertion order. Returns null when there is no parent.
        return mTreeParentObjects.isEmpty() ? null : mTreeParentObjects.values().iterator().next();
    }

    public List<IOdiObject> getChildObjs() {
        return new ArrayList<IOdiObject>(mTreeChildObjects.values());
    }

    public List<IOdiObject> getChildObjFCOs() {
        List<IOdiObject> res = new ArrayList<IOdiObject>();
        for (IOdiDependencyObject obj : mTreeChildObjects.values()) {
            // Children of other IOdiDependencyObject types are never counted as first-class here.
            if (obj instanceof OdiDependencyObject && ((OdiDependencyObject) obj).isTracableObject()) {
                res.add(obj);
            }
        }
        return res;
    }

    public boolean isMasterReposObject() {
        // Returns false when the object has no repository connection.
        return mDwgObject.getRepositoryConnection() != null
            && mDwgObject.getRepositoryConnection().getConnectConnection().isMasterConnection();
    }

    public boolean isShortcutObject() {
        // Objects that cannot be shortcuts are never shortcut objects.
        return mDwgObject instanceof ISnpShortcutable && ((ISnpShortcutable) mDwgObject).isShortcut();
    }

    /** Release tags are not read here: null. */
    public String getReleaseTag() throws SecurityAccessException {
        return null;
    }

    public DbInt getObjectInstanceIdentifier() {
        return mDwgObject.getObjectInstanceIdentifier();
    }

    public String toString() {
        return getId();
    }
}
