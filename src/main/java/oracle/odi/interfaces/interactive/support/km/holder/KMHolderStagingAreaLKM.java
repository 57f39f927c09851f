/*
 * Wraps an OdiInterface.StagingArea as an IInterfaceKMHolder. KM reads, option reads and KM
 * replacement all go to the staging area's LKM accessors, so callers can handle it like any other
 * holder. All state lives in the staging area itself.
 */
package oracle.odi.interfaces.interactive.support.km.holder;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.interfaces.interactive.support.km.IInterfaceKMHolder;

/**
 * Implementation of {@link IInterfaceKMHolder} for LKM on {@link OdiInterface.StagingArea}
 *
 */
public class KMHolderStagingAreaLKM implements IInterfaceKMHolder {
    
    /**
     * Every method delegates to this object, so changes made through the holder show on the
     * staging area at once.
     */
    private OdiInterface.StagingArea mStagingArea;

    public KMHolderStagingAreaLKM(OdiInterface.StagingArea pStagingArea) {
        mStagingArea = pStagingArea;
    }

    @Override
    public OdiKM getKM() {
        return mStagingArea.getLKM();
    }

    @Override
    public List<IOptionValue> getKMOptions() {
        return mStagingArea.getLKMOptions();
    }

    @Override
    public void setKM(OdiKM pOdiKM) {
        // Only an OdiLKM is accepted here; any other KM kind fails the cast with
        // ClassCastException before the setter runs.
        mStagingArea.setLKM((OdiLKM) pOdiKM);
    }
}
