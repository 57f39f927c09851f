/*
 * Exposes the IKM of an interface's target datastore through IInterfaceKMHolder, and each method
 * forwards to the datastore's IKM getter or setter. It mirrors KMHolderTargetCKM on the same
 * datastore and differs only in which KM slot is read and written and in the cast type.
 */
package oracle.odi.interfaces.interactive.support.km.holder;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.interfaces.interactive.support.km.IInterfaceKMHolder;

/**
 * Implementation of {@link IInterfaceKMHolder} for IKM on {@link OdiInterface.TargetDataStore}
 *
 */
public class KMHolderTargetIKM implements IInterfaceKMHolder {

    /**
     * This is the only state and nothing is cached, so results always reflect the datastore's
     * current IKM.
     */
    private OdiInterface.TargetDataStore mTargetDataStore;

    public KMHolderTargetIKM(OdiInterface.TargetDataStore pTargetDataStore) {
        mTargetDataStore = pTargetDataStore;
    }

    @Override
    public OdiKM getKM() {
        return mTargetDataStore.getIKM();
    }

    @Override
    public List<IOptionValue> getKMOptions() {
        return mTargetDataStore.getIKMOptions();
    }

    @Override
    public void setKM(OdiKM pOdiKM) {
        // Anything but an OdiIKM, for example an OdiCKM, throws ClassCastException from this cast.
        mTargetDataStore.setIKM((OdiIKM) pOdiKM);
    }
}
