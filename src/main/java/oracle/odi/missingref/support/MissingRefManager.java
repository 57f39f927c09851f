/*
 * Keeps an in-memory list of outstanding missing references and a second list of references marked
 * as fixed, and tells registered listeners when the outstanding list changes. Adding skips any
 * reference already in the corrected list (by equals), so a fixed reference that is reported again
 * stays hidden until clearCorrectedMissingRefs or clearAll empties that list. markAsFixed moves a
 * reference from the outstanding list to the corrected one. The getters return new arrays, so
 * callers cannot change either internal list through them.
 */
package oracle.odi.missingref.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.missingref.IMissingRef;
import oracle.odi.missingref.MissingRefsListener;

public class MissingRefManager {
  /**
   * Outstanding references, in insertion order; duplicates are not filtered, so an equal reference
   * added twice appears twice.
   */
  Collection<IMissingRef> mMissingRefs = new ArrayList<IMissingRef>();
  /**
   * References the caller has marked as fixed; addMissingRef consults it to reject re-reported
   * ones.
   */
  Collection<IMissingRef> mCorrectedMissingRefs = new ArrayList<IMissingRef>();

  /**
   * Listeners are notified synchronously, in registration order, by propagateEvent.
   */
  private Collection<MissingRefsListener> mMissingRefsListeners = new ArrayList<MissingRefsListener>();

 
    /**
     * Fires one listener event per element, even for elements addMissingRef skips; adding three
     * references calls each listener three times.
     */
    public void addMissingRefs(Collection<IMissingRef> pMissingRefs) {
        Iterator iter = pMissingRefs.iterator();
        while (iter.hasNext()) {
            IMissingRef missingRef = (IMissingRef) iter.next();            
            addMissingRef(missingRef);
            propagateEvent();
        }
    }

    /**
     * The corrected-list check comes before the null check, so a null is dropped either way.
     */
    private void addMissingRef(IMissingRef pMissingRef) {
        if (mCorrectedMissingRefs.contains(pMissingRef)) {
            return;
        }
        if (pMissingRef != null) {
            mMissingRefs.add(pMissingRef);
        }
    }

    public void addMissingRefsListener(MissingRefsListener pListener) {
        mMissingRefsListeners.add(pListener);
    }

    public void removeMissingRefsListener(MissingRefsListener pListener) {
        mMissingRefsListeners.remove(pListener);
    }

    /**
     * Both lists are emptied, so references fixed earlier will be accepted again by later adds.
     */
    public void clearAll() {
        mCorrectedMissingRefs.clear();
        mMissingRefs.clear();
        propagateEvent();
    }

    /**
     * A listener that adds or removes listeners from inside eventOccurred changes the ArrayList
     * during iteration and makes the iterator throw ConcurrentModificationException.
     */
    private void propagateEvent() {
        Iterator it = mMissingRefsListeners.iterator();
        while (it.hasNext()) {
            MissingRefsListener mrListener = (MissingRefsListener) it.next();
            mrListener.eventOccurred();
        }
    }

    /**
     * After this, references fixed earlier are accepted again by addMissingRefs.
     */
    public void clearCorrectedMissingRefs() {
        mCorrectedMissingRefs.clear();
        // we do not fire an event

    }

    /**
     * The reference is recorded as corrected even when it was not outstanding, so it blocks future
     * adds either way.
     */
    public void markAsFixed(IMissingRef pMissingRef) {
        removeMissingRef(pMissingRef);
        mCorrectedMissingRefs.add(pMissingRef);
    }

    /**
     * Removes every equal entry and fires one event per removal; nothing is fired when no entry
     * matches.
     */
    private void removeMissingRef(IMissingRef pMissingRef) {
        Iterator iter = mMissingRefs.iterator();
        while (iter.hasNext()) {
            IMissingRef mref = (IMissingRef) iter.next();
            if (mref.equals(pMissingRef)) {
                iter.remove();
                propagateEvent();
            }
        }
    }

    public IMissingRef[] getAllMissingRefs() {
        Collection<IMissingRef> rez = new ArrayList<IMissingRef>();
        rez.addAll(mMissingRefs);
        return rez.toArray(new IMissingRef[]{});
    }

    /**
     * 
     * @return the collection of missing refs that are corrected
     */
    public IMissingRef[] getCorrectedMissingRefs() {
        Collection rez = new ArrayList();
        rez.addAll(mCorrectedMissingRefs);
        return (IMissingRef[]) rez.toArray(new IMissingRef[]{});
    }



    /**
     * 
     * @param pRepositoryEntity 
     * @return array of IMissingRef
     */
    public IMissingRef[] getMissingRefsForObject(IRepositoryEntity pRepositoryEntity) {
        return getMissingRefsFor(pRepositoryEntity.getClass(), pRepositoryEntity.getGlobalId());
    }

    /**
     * Linear scan that matches on exact class equality, so a subclass of sourceEntityClass does
     * not match; returns an empty array when nothing matches.
     */
    public IMissingRef[] getMissingRefsFor(Class sourceEntityClass, String pSourceEntityGlobalId) {
        Collection rez = new ArrayList();
        Iterator iter = this.mMissingRefs.iterator();
        while (iter.hasNext()) {
            IMissingRef missingRef = (IMissingRef) iter.next();
            if (missingRef.getSourceEntityClass().equals(sourceEntityClass)
                && missingRef.getSourceEntityGlobalId().equals(pSourceEntityGlobalId)) {
                rez.add(missingRef);
            }
        }
        return (IMissingRef[]) rez.toArray(new IMissingRef[]{});

    }



    /**
     * True when at least one outstanding reference remains; corrected references are not counted.
     */
    public boolean hasMissingRefs() {
        return this.mMissingRefs.isEmpty() ? false : true;
    }
}
