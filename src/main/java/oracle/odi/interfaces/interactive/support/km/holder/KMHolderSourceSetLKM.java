/*
 * Adapts a SourceSet to IInterfaceKMHolder, so code that inspects or swaps a KM can reach the
 * source set's LKM through the same three calls used for other holders. Every call reads or writes
 * the wrapped source set directly, and nothing is cached.
 */
package oracle.odi.interfaces.interactive.support.km.holder;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.support.km.IInterfaceKMHolder;

/**
 * Implementation of {@link IInterfaceKMHolder} for LKM on {@link SourceSet}
 *
 */
public class KMHolderSourceSetLKM implements IInterfaceKMHolder {

    /**
     * Set once in the constructor; the holder keeps no copy of the KM or its options.
     */
    private SourceSet mSourceSet;

    public KMHolderSourceSetLKM(SourceSet pSourceSet) {
        mSourceSet = pSourceSet;
    }

    @Override
    public OdiKM getKM() {
        return mSourceSet.getLKM();
    }

    @Override
    public List<IOptionValue> getKMOptions() {
        return mSourceSet.getLKMOptions();
    }

    @Override
    public void setKM(OdiKM pOdiKM) {
        // The cast throws ClassCastException if the KM passed is not an OdiLKM; null passes the
        // cast unchanged.
        mSourceSet.setLKM((OdiLKM) pOdiKM);
    }
}
