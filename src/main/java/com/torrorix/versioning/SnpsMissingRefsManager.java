package com.torrorix.versioning;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsArrayMapKey;

/**
 * Holds the missing references of the objects being edited, and those the user corrected, which
 * are to be deleted from the repository when the edit is saved.
 */
public class SnpsMissingRefsManager {

    /**
     * Missing references of the objects being edited. addMissingRefs appends without checking for
     * duplicates.
     */
    private final List<SnpsMissingRef> mMissingRefs = new ArrayList<SnpsMissingRef>();
    /**
     * Refs moved out of mMissingRefs by correctMissingRef and kept until
     * clearCorrectedMissingRefs. This is the list to pass to SnpsMissingRefsManager's deleter.
     */
    private final List<SnpsMissingRef> mCorrectedMissingRefs = new ArrayList<SnpsMissingRef>();

    public SnpsMissingRefsManager() {
    }

    public void addMissingRefs(Collection<SnpsMissingRef> pMissingRefs) {
        mMissingRefs.addAll(pMissingRefs);
    }

    public boolean hasMissingRefs() {
        return !mMissingRefs.isEmpty();
    }

    public SnpsMissingRef[] getAllMissingRefs() {
        // The returned array is a copy, so changing it does not change the manager.
        return mMissingRefs.toArray(new SnpsMissingRef[mMissingRefs.size()]);
    }

    /**
     * @param pIObjects the class (I_OBJECTS) of the referencing object
     * @param pSourceGuid the global id of the referencing object
     * @return the missing references this object makes
     */
    public SnpsMissingRef[] getMissingRefsFor(DbInt pIObjects, String pSourceGuid) {
        List<SnpsMissingRef> res = new ArrayList<SnpsMissingRef>();
        for (SnpsMissingRef ref : mMissingRefs) {
            // DbInt values are compared by their long value, not as objects. A null pSourceGuid
            // matches nothing. A ref with a null source guid throws here.
            if (ref.getFKIObjects().getLongValue() == pIObjects.getLongValue() && ref.getSourceGuid().equals(pSourceGuid)) {
                res.add(ref);
            }
        }
        return res.toArray(new SnpsMissingRef[res.size()]);
    }

    /**
     * @param pIObjects the class (I_OBJECTS) of the referencing object
     * @param pSourceKey the key made of the id of the referencing object
     * @return the missing references this object makes
     */
    public SnpsMissingRef[] getMissingRefsFor(DbInt pIObjects, SnpsArrayMapKey pSourceKey) {
        List<SnpsMissingRef> res = new ArrayList<SnpsMissingRef>();
        for (SnpsMissingRef ref : mMissingRefs) {
            if (ref.getFKIObjects().getLongValue() == pIObjects.getLongValue()
                && new SnpsArrayMapKey(ref.getSourceInstance()).equals(pSourceKey)) {
                res.add(ref);
            }
        }
        return res.toArray(new SnpsMissingRef[res.size()]);
    }

    /** Marks a missing reference as corrected. */
    public void correctMissingRef(SnpsMissingRef pMissingRef) {
        // List.remove goes by equals, which here is identity. Only an instance that is still in
        // the list moves, so correcting the same ref twice adds it only once.
        if (mMissingRefs.remove(pMissingRef)) {
            mCorrectedMissingRefs.add(pMissingRef);
        }
    }

    public SnpsMissingRef[] getCorrectedMissingRefs() {
        return mCorrectedMissingRefs.toArray(new SnpsMissingRef[mCorrectedMissingRefs.size()]);
    }

    public void clearCorrectedMissingRefs() {
        mCorrectedMissingRefs.clear();
    }
}
