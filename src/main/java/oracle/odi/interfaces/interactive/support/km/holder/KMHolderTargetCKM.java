/*
 * Exposes the CKM of an interface's target datastore through IInterfaceKMHolder, mapping getKM,
 * getKMOptions and setKM onto the datastore's CKM getters and setter. KMHolderTargetIKM covers the
 * IKM of the same datastore, so one datastore can back two holders.
 */
package oracle.odi.interfaces.interactive.support.km.holder;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.interfaces.interactive.support.km.IInterfaceKMHolder;

/**
 * Implementation of {@link IInterfaceKMHolder} for CKM on {@link OdiInterface.TargetDataStore}
 *
 */
public class KMHolderTargetCKM implements IInterfaceKMHolder {

    /**
     * The holder keeps only this reference; reads and writes go straight to it.
     */
    private OdiInterface.TargetDataStore mTargetDataStore;

    public KMHolderTargetCKM(OdiInterface.TargetDataStore pTargetDataStore) {
        mTargetDataStore = pTargetDataStore;
    }

    @Override
    public OdiKM getKM() {
        return mTargetDataStore.getCKM();
    }

    @Override
    public List<IOptionValue> getKMOptions() {
        return mTargetDataStore.getCKMOptions();
    }

    @Override
    public void setKM(OdiKM pOdiKM) {
        // Passing anything other than an OdiCKM throws ClassCastException here, and the setter is
        // never reached.
        mTargetDataStore.setCKM((OdiCKM) pOdiKM);
    }
}
