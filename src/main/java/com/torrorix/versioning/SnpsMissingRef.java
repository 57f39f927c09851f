package com.torrorix.versioning;

import com.torrorix.sql.DbInt;

/**
 * A missing reference: one row of SNP_MISSING_REF, an object (the source, by global id) whose
 * foreign key points at an object that is not in the repository (the missing one, by global id).
 */
public class SnpsMissingRef {

    /**
     * Every field is final and set only by the constructor. The class overrides neither equals nor
     * hashCode, so two refs are equal only if they are the same instance.
     * SnpsMissingRefsManager.correctMissingRef depends on that.
     */
    private final String mSourceGuid;
    private final DbInt mFKIObjects;
    private final String mFKName;
    private final String mMissingGuid;
    private final DbInt mPKIObjects;
    private final String mPKObjectDesc;
    /**
     * This names the same referencing object as mSourceGuid, by id instead of global id. The
     * manager's lookup by SnpsArrayMapKey matches on it.
     */
    private final DbInt mSourceInstance;

    /**
     * @param pSourceGuid global id of the referencing object
     * @param pFKIObjects I_OBJECTS of the referencing object's class
     * @param pFKName name of the foreign key
     * @param pMissingGuid global id of the missing object
     * @param pPKIObjects I_OBJECTS of the missing object's class
     * @param pPKObjectDesc description of the missing object
     * @param pSourceInstance id of the referencing object
     */
    public SnpsMissingRef(String pSourceGuid, DbInt pFKIObjects, String pFKName, String pMissingGuid,
                          DbInt pPKIObjects, String pPKObjectDesc, DbInt pSourceInstance) {
        mSourceGuid = pSourceGuid;
        mFKIObjects = pFKIObjects;
        mFKName = pFKName;
        mMissingGuid = pMissingGuid;
        mPKIObjects = pPKIObjects;
        mPKObjectDesc = pPKObjectDesc;
        mSourceInstance = pSourceInstance;
    }

    public DbInt getSourceInstance() {
        return mSourceInstance;
    }

    public String getSourceGuid() {
        return mSourceGuid;
    }

    public DbInt getFKIObjects() {
        return mFKIObjects;
    }

    public String getFKName() {
        return mFKName;
    }

    public String getMissingGuid() {
        return mMissingGuid;
    }

    public DbInt getPKIObjects() {
        return mPKIObjects;
    }

    public String getPKObjectDesc() {
        return mPKObjectDesc;
    }

    public String toString() {
        // For example, source "g1", key "FK_A", missing "g2" and description "Cust 7" give "g1
        // FK_A -> g2 (Cust 7)". A null field prints as "null".
        return mSourceGuid + " " + mFKName + " -> " + mMissingGuid + " (" + mPKObjectDesc + ")";
    }
}
