package com.torrorix.dwg.smartie;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.ISnpShortcutable;
import com.torrorix.sql.DbInt;

import oracle.odi.impexp.smartie.IOdiImportObject;
import oracle.odi.impexp.smartie.IOdiObject;
import oracle.odi.impexp.smartie.ISmartImportInstance;
import oracle.odi.impexp.smartie.Issue;
import oracle.odi.impexp.smartie.MatchObj;

/**
 * An object of a smart export file in the smart import hierarchy: the object read from the file
 * (its fields by name), the objects of the target repository it matches, the import action chosen
 * and the issues found. The root of the hierarchy holds no object.
 */
public class OdiImportObjectImpl implements IOdiImportObject {

    private final DwgObject mDwgObject;
    private final Map<String, String> mFields;
    private OdiImportObjectImpl mParent;
    private final List<IOdiObject> mChildren = new ArrayList<IOdiObject>();
    /**
     * A new object defaults to create-copy, which getValidImportActions always lists.
     */
    private int mImportAction = ISmartImportInstance.SMART_IMPORT_ACTION_CREATE_COPY;
    /**
     * Only setLockedImportAction sets this. setImportAction changes the action but never clears
     * the lock.
     */
    private boolean mActionLocked;
    private List mMatchList = new ArrayList();
    private MatchObj mMatchToUse;
    private final List<Issue> mIssueList = new ArrayList<Issue>();

    /**
     * @param pDwgObject the object read from the file, or null for the root of the hierarchy
     * @param pFields its fields by name, as written in the file (null for a null value)
     */
    public OdiImportObjectImpl(DwgObject pDwgObject, Map<String, String> pFields) {
        mDwgObject = pDwgObject;
        // A null map becomes an empty one, so field lookups on the root return null instead of
        // throwing. A map that is given is kept, not copied, so later changes to it show here.
        mFields = pFields == null ? new LinkedHashMap<String, String>() : pFields;
    }

    public DwgObject getDwgObject() {
        return mDwgObject;
    }

    /** The value of a field as written in the file, or null. */
    public String getFieldValue(String pFieldName) {
        return mFields.get(pFieldName);
    }

    /** The names of the fields of the object, in the order of the file. */
    public java.util.Set<String> getFieldNames() {
        return mFields.keySet();
    }

    public String getGlobalId() {
        return mFields.get("GlobalId");
    }

    public void addChild(OdiImportObjectImpl pChild) {
        // Sets this object as the child's parent and appends the child. The child's position is
        // its index in this list.
        pChild.mParent = this;
        mChildren.add(pChild);
    }

    public String getObjectId() {
        // Null for the root and for an object without an id. Otherwise the id is given as a
        // decimal long: 42 gives "42".
        return mDwgObject == null || mDwgObject.getObjectInstanceIdentifier() == null ? null
            : String.valueOf(mDwgObject.getObjectInstanceIdentifier().getLongValue());
    }

    public String getObjectType() {
        return mDwgObject == null ? null : mDwgObject.getObjectName();
    }

    public String getObjectInstanceName() {
        return mDwgObject == null ? null : mDwgObject.getObjectInstanceName();
    }

    public IOdiObject getParentObj() {
        return mParent;
    }

    public List<IOdiObject> getChildObjs() {
        // This is the live list. The move methods reorder it in place, and getPosition reads from
        // it.
        return mChildren;
    }

    public List<IOdiObject> getChildObjFCOs() {
        List<IOdiObject> res = new ArrayList<IOdiObject>();
        for (IOdiObject child : mChildren) {
            if (DwgImportObjectNames.isFCOObjectName(child.getObjectType())) {
                res.add(child);
            }
        }
        return res;
    }

    public String getIconType() {
        return getObjectType();
    }

    public boolean isMasterReposObject() {
        // Only objects whose location is "M" count. The root never does.
        return mDwgObject != null && "M".equals(mDwgObject.getObjectLocation());
    }

    public boolean isShortcutObject() {
        return mDwgObject instanceof ISnpShortcutable && ((ISnpShortcutable) mDwgObject).isShortcut();
    }

    public String getReleaseTag() {
        return mFields.get("ReleaseTag");
    }

    public DbInt getObjectInstanceIdentifier() {
        return mDwgObject == null ? null : mDwgObject.getObjectInstanceIdentifier();
    }

    public DbInt getPosition() {
        // The position is the index among the parent's children, found with indexOf; the third
        // child gives 2. The root gives 0.
        return new DbInt(mParent == null ? 0 : mParent.mChildren.indexOf(this));
    }

    public int getImportAction() {
        return mImportAction;
    }

    public void setImportAction(int pImportAction) {
        mImportAction = pImportAction;
    }

    /** Sets the action chosen in a response file; it is then locked. */
    public void setLockedImportAction(int pImportAction) {
        mImportAction = pImportAction;
        mActionLocked = true;
    }

    public List getMatchList() {
        return mMatchList;
    }

    public void setMatchList(List pMatchList) {
        mMatchList = pMatchList;
    }

    public MatchObj getMatchToUse() {
        return mMatchToUse;
    }

    public void setMatchToUse(MatchObj pMatchToUse) {
        mMatchToUse = pMatchToUse;
    }

    public List getIssueList() {
        return mIssueList;
    }

    public boolean isActionLocked() {
        return mActionLocked;
    }

    public List getIssueListWithChildSCOIssues() {
        // Starts from a copy, so the result can be changed without touching this object's list.
        // The recursion goes only into non-FCO children, so an FCO child stops the descent for its
        // whole subtree.
        List<Issue> res = new ArrayList<Issue>(mIssueList);
        for (IOdiObject child : mChildren) {
            if (!DwgImportObjectNames.isFCOObjectName(child.getObjectType())) {
                res.addAll(((OdiImportObjectImpl) child).getIssueListWithChildSCOIssues());
            }
        }
        return res;
    }

    public int getCriticalIssueCount(boolean pIncludeAllChildFCOs, boolean pIncludeSCOChild) {
        return getIssueCount(ISmartImportInstance.SMART_IMPORT_ISSUE_CRITICAL, pIncludeAllChildFCOs, pIncludeSCOChild);
    }

    public int getWarningIssueCount(boolean pIncludeAllChildFCOs, boolean pIncludeSCOChild) {
        return getIssueCount(ISmartImportInstance.SMART_IMPORT_ISSUE_WARNING, pIncludeAllChildFCOs, pIncludeSCOChild);
    }

    private int getIssueCount(int pSeverity, boolean pIncludeAllChildFCOs, boolean pIncludeSCOChild) {
        int res = 0;
        for (Issue issue : mIssueList) {
            // Fixed issues are never counted, whatever their severity.
            if (issue.getIssueSeverity() == pSeverity && issue.getIssueStatus() != ISmartImportInstance.FIXED_ISSUE_STATUS) {
                res++;
            }
        }
        for (IOdiObject child : mChildren) {
            // Under the root, which holds no object, every child counts as first-class, so
            // pIncludeAllChildFCOs alone decides whether top-level objects are counted. Example: a
            // root with two children holding one critical issue each gives 2 for (true, false) and
            // 0 for (false, true).
            boolean fco = mDwgObject == null || DwgImportObjectNames.isFCOObjectName(child.getObjectType());
            if (fco ? pIncludeAllChildFCOs : pIncludeSCOChild) {
                // The same flags apply at every level. An SCO under an FCO child is counted only
                // when both flags are true.
                res += ((OdiImportObjectImpl) child).getIssueCount(pSeverity, pIncludeAllChildFCOs, pIncludeSCOChild);
            }
        }
        return res;
    }

    public void moveToNextPosition() {
        if (isMoveableDown()) {
            // Swaps this object with the next sibling. Example: moving b down in [a, b, c] gives
            // [a, c, b]. Does nothing for the last child or the root.
            int i = mParent.mChildren.indexOf(this);
            mParent.mChildren.set(i, mParent.mChildren.get(i + 1));
            mParent.mChildren.set(i + 1, this);
        }
    }

    public void moveToPreviousPosition() {
        if (isMoveableUp()) {
            // Swaps this object with the previous sibling. Does nothing for the first child or the
            // root.
            int i = mParent.mChildren.indexOf(this);
            mParent.mChildren.set(i, mParent.mChildren.get(i - 1));
            mParent.mChildren.set(i - 1, this);
        }
    }

    /** Only target objects left unmatched by a merge can be deleted; the file holds none. */
    public boolean isDeleteable() {
        return isUnmatchedTargetObjectFromMerge();
    }

    /** Unmatched objects can be created or ignored; matched ones can also be reused, merged or overwritten. */
    public List<Integer> getValidImportActions() {
        List<Integer> res = new ArrayList<Integer>();
        // Create-copy always comes first and ignore always comes last. Reuse, merge and overwrite
        // appear only when a match has been chosen.
        res.add(ISmartImportInstance.SMART_IMPORT_ACTION_CREATE_COPY);
        if (mMatchToUse != null) {
            res.add(ISmartImportInstance.SMART_IMPORT_ACTION_REUSE);
            res.add(ISmartImportInstance.SMART_IMPORT_ACTION_MERGE);
            res.add(ISmartImportInstance.SMART_IMPORT_ACTION_OVERWRITE);
        }
        res.add(ISmartImportInstance.SMART_IMPORT_ACTION_IGNORE);
        return res;
    }

    /** The objects of the hierarchy all come from the file, not from the target: false. */
    public boolean isUnmatchedTargetObjectFromMerge() {
        return false;
    }

    public boolean isReorderable() {
        return mParent != null && mParent.mChildren.size() > 1;
    }

    public boolean isMoveableUp() {
        return mParent != null && mParent.mChildren.indexOf(this) > 0;
    }

    public boolean isMoveableDown() {
        return mParent != null && mParent.mChildren.indexOf(this) < mParent.mChildren.size() - 1;
    }

    public String toString() {
        return getObjectType() + " " + getObjectInstanceName();
    }
}
